/*
 * Holds an ordered fragment list in which identification fragments alternate with the other kind,
 * a map from fragments to primitive curves, per-fragment skill data and per-primitive snapping
 * data. create enforces the ordering rule and rejects nulls in the fragment list and primitive
 * values before the unchecked constructor stores the collections. The accessors walk the fragment
 * list in order and look up the maps, so the primitive, snapping and skill lists follow fragment
 * order. invert rebuilds a reversed shape through create, and equality depends only on the
 * fragments and primitives.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.garbevo.jflib.learning.DrawingData;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.snapper.SnappingTargetData;

/**
 * フラグメントのリストと、同定フラグメントに対応するプリミティブ、スキルデータ、
 * スナッピング対象データをまとめた図形を表す。<br>
 * equalsとhashCodeはフラグメントとプリミティブによって判定する。<br>
 */
public class Shape {

	/**
	 * シェイプを生成する。<br>
	 * フラグメントリストとプリミティブマップを検証してからインスタンスを生成する。<br>
	 * <p>
	 * @param _fragments フラグメントのリスト<br>
	 * @param _primitives フラグメントとプリミティブのマップ<br>
	 * @param _skillData フラグメントとスキルデータのマップ<br>
	 * @param _snappingTargetData プリミティブとスナッピング対象データのマップ<br>
	 * @throws IllegalArgumentException
	 *             フラグメントが同定フラグメント以外の1つのみの場合<br>
	 *             同定フラグメントとそれ以外のフラグメントが交互に並んでいない場合
	 */
	public static Shape create(List<Fragment> _fragments, Map<Fragment, PrimitiveCurve> _primitives, Map<Fragment, DrawingData> _skillData, Map<PrimitiveCurve, SnappingTargetData> _snappingTargetData){
		// Only the fragment list and the primitive map are null-checked; the skill and snapping
		// maps pass through unchecked.
		ValidateUtils.throwExceptionIfNull(_fragments, "_fragments");
		ValidateUtils.throwExceptionIfIncludeNull(_fragments, "_fragments");

		ValidateUtils.throwExceptionIfNull(_primitives, "_primitives");
		ValidateUtils.throwExceptionIfIncludeNull(_primitives.values(), "_primitives");
		
		// フラグメントが1つのみでそれが同定フラグメントでない場合はエラー
		if (_fragments.size() == 1 && _fragments.get(0).getClass() != IdentificationFragment.class) {
			throw new IllegalArgumentException("only partition fragment.");
		}

		// フラグメントの種類が交互にないとならない
		if (_fragments.size() > 0) {
			// Classes are compared exactly, so a subclass of IdentificationFragment counts as the
			// other kind. The expected kind flips at each step: [I, P, I] passes, while [I, I]
			// fails at the second element. An empty list skips this check and is accepted.
			boolean stateFlag = (_fragments.get(0).getClass() == IdentificationFragment.class);
			for (Fragment fragment : _fragments) {
				if ((fragment.getClass() == IdentificationFragment.class) != stateFlag) {
					throw new IllegalArgumentException("fragment is stored in bad order.");
				}
				stateFlag = !stateFlag;
			}
		}
		//スキルデータについてはチェックを行わない

		return new Shape(_fragments, _primitives, _skillData, _snappingTargetData);
	}

	/**
	 * フラグメントのリストを返す<br>
	 * 
	 * @return フラグメントのリスト<br>
	 */
	public List<Fragment> fragments() {
		return Collections.unmodifiableList(m_fragments);
	}

	/**
	 * プリミティブカーブのリストを返す<br>
	 * 
	 * @return プリミティブカーブのリスト<br>
	 */
	public List<PrimitiveCurve> primitives() {
		// A primitive is looked up for each identification fragment in list order, and a fragment
		// missing from the map adds null.
		List<PrimitiveCurve> primitives = new ArrayList<>();
		for(Fragment fragment : m_fragments){
			if(fragment.getClass() == IdentificationFragment.class){
				primitives.add(m_primitives.get(fragment));
			}
		}
		return Collections.unmodifiableList(primitives);
	}

	/**
	 * プリミティブ順のスナッピング対象データのリストを返す<br>
	 * 
	 * @return スナッピング対象データのリスト<br>
	 */
	public List<SnappingTargetData> snappingTargetData(){
		
		// Each entry matches the primitive at the same index, and a primitive without snapping
		// data yields null at that index.
		List<PrimitiveCurve> primitives = primitives();
		List<SnappingTargetData> snappingTargetData = new ArrayList<>();
		for(PrimitiveCurve primitive : primitives){
			snappingTargetData.add(m_snappingTargetData.get(primitive));
		}
		
		return Collections.unmodifiableList(snappingTargetData);
	}
	
	public Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap(){
		// The current mappings are copied into a new map, so later changes to the stored map do
		// not show in the result.
		Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap = new HashMap<>();
		
		Set<PrimitiveCurve> primitives = m_snappingTargetData.keySet();
		for(PrimitiveCurve primitive : primitives){
			snappingTargetDataMap.put(primitive, m_snappingTargetData.get(primitive));
		}
		
		return Collections.unmodifiableMap(snappingTargetDataMap);
	}
	
	/**
	 * 特徴点の配列を返す<br>
	 * 開いた曲線の端点、楕円・円の中心、バウンディングボックスの特徴点を集める。<br>
	 * 
	 * @return 特徴点の配列<br>
	 */
	public Point[] featurePoints(){

		// The set drops points that compare equal, so shared endpoints or centres appear once, and
		// the order of the returned array is unspecified.
		Set<Point> features = new HashSet<Point>();
	
		// Only primitives that have snapping data contribute points, because this walks the
		// snapping map rather than the fragments.
		for(Map.Entry<PrimitiveCurve, SnappingTargetData> entry : m_snappingTargetData.entrySet()) {
			PrimitiveCurve curve = entry.getKey();
			BoundingBox box = entry.getValue().getBoundingBox();
	
			if(!curve.isClosed()){
				Range r = curve.range();
				features.add(curve.locus(r.start()));
				features.add(curve.locus(r.end()));
			}
			
			if (curve instanceof Ellipse) {
				features.add(((Ellipse)curve).center());
			} else if (curve instanceof Circle) {
				features.add(((Circle)curve).center());
			}

			if(box != null){
				features.addAll(Arrays.asList(box.getDiametralFeaturePoints()));
			}
		}

		return features.toArray(new Point[features.size()]);
	}

	/**
	 * 図形の逆順の図形を返す<br>
	 * 
	 * @return 渡された図形が逆向きになった図形<br>
	 */
	public Shape invert() {
		int size = m_fragments.size();

		List<Fragment> fragments = new ArrayList<Fragment>(size);
		Map<Fragment, PrimitiveCurve> primitives = new HashMap<Fragment, PrimitiveCurve>(m_primitives.size());
		Map<Fragment, DrawingData> skillData = new HashMap<Fragment, DrawingData>(m_skillData.size());

		Map<PrimitiveCurve, SnappingTargetData> snappingTargetData = new HashMap<>(m_snappingTargetData.size());

		// Fragments are taken from last to first and each is inverted, so [I0, P1, I2] becomes
		// [I2', P1', I0']. Reversing an alternating list keeps it alternating, so the create call
		// below passes its order check.
		for (int i = 0; i < size; i++) {
			Fragment fragment = m_fragments.get(size - i - 1);

			Fragment invertedFragment = fragment.invert();
			fragments.add(invertedFragment);

			if (fragment.getClass() == IdentificationFragment.class) {
				PrimitiveCurve primitive = m_primitives.get(fragment);
				PrimitiveCurve invertedPrimitive = (PrimitiveCurve)primitive.invert();

				primitives.put(invertedFragment, invertedPrimitive);
				
				// The snapping data is re-keyed by the inverted primitive, and the same data
				// object is shared with this shape; a primitive without it stays without it.
				SnappingTargetData std = m_snappingTargetData.get(primitive);
				if (std != null) {
					snappingTargetData.put(invertedPrimitive, std);
				}

				// Skill data is carried over only for identification fragments; entries keyed by
				// other fragments are not copied to the inverted shape.
				DrawingData dd = m_skillData.get(fragment);
				if (dd != null) {
					skillData.put(invertedFragment, dd);
				}
			}
		}

		// Going through create runs the validation again on the rebuilt collections.
		return Shape.create(fragments, primitives, skillData, snappingTargetData);
	}

	/**
	 * フラグメントとプリミティブが等しいかどうかで判定する。
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Shape other = (Shape)obj;
		// create never stores null collections, so these null tests matter only for instances
		// built through the protected constructor. Skill and snapping data are ignored, so shapes
		// that differ only there are equal, which matches hashCode.
		if (this.m_fragments != other.m_fragments && (this.m_fragments == null || !this.m_fragments.equals(other.m_fragments))) {
			return false;
		}
		if (this.m_primitives != other.m_primitives && (this.m_primitives == null || !this.m_primitives.equals(other.m_primitives))) {
			return false;
		}
		return true;
	}

	/**
	 * フラグメントとプリミティブからハッシュコードを求める。
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 43 * hash + (m_fragments != null ? m_fragments.hashCode() : 0);
		hash = 43 * hash + (m_primitives != null ? m_primitives.hashCode() : 0);
		return hash;
	}

	/**
	 * フラグメントとプリミティブのマップを返す。<br>
	 * 
	 * @return フラグメントとプリミティブの変更不可能なマップ<br>
	 */
	Map<Fragment, PrimitiveCurve> primitiveMap() {
		// This is a read-only view over the stored map, not a copy, so it reflects any later
		// change made through the map that was passed to create.
		return Collections.unmodifiableMap(m_primitives);
	}

	/**
	 * 同定フラグメントに対応したスキルデータのリストを返す。<br>
	 * 
	 * @return 同定フラグメントに対応したスキルデータのリスト<br>
	 */
	List<DrawingData> skillData() {
		List<DrawingData> skillData = new ArrayList<DrawingData>();
		for(Fragment fragment : m_fragments){
			if(fragment.getClass() == IdentificationFragment.class){
				DrawingData dd = m_skillData.get(fragment);
				if (dd != null) {
					skillData.add(dd);
				}
			}
		}
		return Collections.unmodifiableList(skillData);
	}

	/**
	 * フラグメントに対応したスキルデータのマップを返す。<br>
	 * 
	 * @return フラグメントに対応したスキルデータのマップ<br>
	 */
	Map<Fragment, DrawingData> skillDataMap() {
		return Collections.unmodifiableMap(m_skillData);
	}

	/**
	 * フラグメントのリスト<br>
	 */
	private final List<Fragment> m_fragments; 

	/**
	 * フラグメントとプリミティブのマップ<br>
	 */
	private final Map<Fragment, PrimitiveCurve> m_primitives; 
	
	/**
	 * フラグメントとスキルデータのマップ<br>
	 */
	private final Map<Fragment, DrawingData> m_skillData; 
	
	/**
	 * Keyed by the primitive curve instances stored in m_primitives, which is how the results of
	 * primitives() are matched to their snapping data.
	 */
	private final Map<PrimitiveCurve, SnappingTargetData> m_snappingTargetData;

	/**
	 * コンストラクタ<br>
	 * データの検証はcreateの方で行っているので、その前提で処理を行う。<br>
	 * 
	 * @param _fragments フラグメントのリスト<br>
	 * @param _primitives フラグメントとプリミティブのマップ<br>
	 * @param _skillData フラグメントとスキルデータのマップ<br>
	 * @param _snappingTargetData プリミティブとスナッピング対象データのマップ<br>
	 */
	protected Shape(List<Fragment> _fragments, Map<Fragment, PrimitiveCurve> _primitives, Map<Fragment, DrawingData> _skillData, Map<PrimitiveCurve, SnappingTargetData> _snappingTargetData) {
		// The collections are kept by reference and not copied, so a caller that later changes the
		// list or maps it passed in also changes this shape.
		m_fragments = _fragments;
		m_primitives = _primitives;
		m_snappingTargetData = _snappingTargetData;
		
		synchronized (this) {
			m_skillData = _skillData;
		}
	}
}
