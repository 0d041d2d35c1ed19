/*
 * Turns fuzzy spline curves (FSCs) drawn by the user into edits on existing shapes. The static
 * separate, invert and remove methods sample the input curve and score existing fragments against
 * the samples. Each returns an UpdatingDataSet of added and removed shapes. An instance, built by
 * a create factory, holds a fixed chain of components: createFsc, then fragmentation or isDrawing,
 * then recognize and snap for one fragment. identify runs that chain over a whole fragment list.
 * overSketching merges a new stroke into existing fragments, cuts the touched shapes apart,
 * reconnects the pieces and identifies each one again.
 */
package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.garbevo.jflib.learning.DrawingData;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.blend.FSCBlender;
import jp.garbevo.jftk.blend.OverlappingRange;
import jp.garbevo.jftk.blend.OverlappingRangeFinder;
import jp.garbevo.jftk.blend.Reconnector;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.FuzzyFragmentation;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;
import jp.garbevo.jftk.recognition.FuzzyRule;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.recognition.Recognizable;
import jp.garbevo.jftk.recognition.SingleReferenceModelRecognizer;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.snapper.FuzzyObjectSnapper;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.SnappingTargetData;

/**
 * FSCI　の任意の描画データを扱うための FSCI タスククラス.
 */
public class FSCITask {

	/**
	 * 更新データセット.
	 */
	public static class UpdatingDataSet {

		/**
		 * Both lists are stored as passed, so the accessors return the very lists the caller
		 * built: added holds the replacement shapes and removed the shapes they replace.
		 */
		private final List<Shape> added;
		private final List<Shape> removed;

		/**
		 * 更新データセットを生成します.
		 *
		 * @param _added 追加オブジェクトリスト
		 * @param _removed 削除オブジェクトリスト
		 * @return 更新データセット
		 */
		public static UpdatingDataSet create(List<Shape> _added, List<Shape> _removed) {
			// Null lists are rejected, so every static operation below hands back two non-null
			// lists, which are empty when nothing matched.
			if(_added == null) {
				throw new IllegalArgumentException("_added is null");
			}
			if(_removed == null) {
				throw new IllegalArgumentException("_removed is null");
			}
			if(Arrays.asList(_added).indexOf(null) > -1) {
				throw new IllegalArgumentException("_added contained in null");
			}
			if(Arrays.asList(_removed).indexOf(null) > -1) {
				throw new IllegalArgumentException("_removed contained in null");
			}
			return new UpdatingDataSet(_added, _removed);
		}

		public List<Shape> addedShapes() { return added; }

		public List<Shape> removedShapes() { return removed; }

		/**
		 * Package-private constructor that takes the lists without the checks done in create.
		 */
		UpdatingDataSet(List<Shape> _added, List<Shape> _removed) {
			added = _added;
			removed = _removed;
		}
	}

	/**
	 * タスクを生成します.<br>
	 * 各フェーズの実装は、指定パラメータに基づいて行います.
	 *
	 * @param _parameter パラメータ
	 * @return FSCIタスク
	 */
	public static FSCITask create(FSCIParameter _parameter) {
		if(_parameter == null) {
			throw new IllegalArgumentException("_parameter is null");
		}
		// Each component is built from its own section of the parameter; the FSC creater also
		// reads the time-stretch section, and the blender also reads the FSC-create section.
		FSCCreater fscCreater = FSCIConductUtils.createControlPointsFSCCreater(_parameter.getTimeStretchParameter(), _parameter.getFSCCreateParameter());
		FuzzyFragmentation fuzzyFragmentation = FSCIConductUtils.createControlPointFragmentation(_parameter.getFragmentationParameter());
		SingleReferenceModelRecognizer recognize = FSCIConductUtils.createSingleReferenceModelRecognizer(_parameter.fmpsNum());
		FuzzyObjectSnapper snapper = FSCIConductUtils.createSingleModelIFGSSnapper(_parameter.getSnappingParameter());
		Reconnector reconnector = Reconnector.create(0.5, 0.999);
		FSCBlender blender = FSCIConductUtils.createSplineCurveBlender(_parameter.getBlendParameter(), _parameter.getFSCCreateParameter());
		FuzzySplineCurveReshaper reshaper = FSCIConductUtils.createFreeCurveReshaper(_parameter);

		// The reshaper built here is passed on as is; identify skips its reshaping pass whenever
		// the reshaper is null.
		return new FSCITask(_parameter, fuzzyFragmentation, fscCreater, recognize, snapper, reconnector, blender, reshaper);
	}

	/**
	 * タスクを生成します.
	 *
	 * @param _parameter パラメータ
	 * @param _fuzzyFragmentation ファジーフラグメンテーション
	 * @param _fscCreater FSC 生成クラス
	 * @param _recognize 認識処理クラス
	 * @param _objectSnapper スナッピング処理クラス
	 * @param _reconnector 再接続クラス
	 * @param _blender ブレンドクラス
	 * @param _reshaper 自由曲線の整形クラス（null 可）
	 * @return FSCIタスク
	 */
	public static FSCITask create(FSCIParameter _parameter,
									FuzzyFragmentation _fuzzyFragmentation,
									FSCCreater _fscCreater,
									Recognizable _recognize,
									FuzzyObjectSnapper _objectSnapper,
									Reconnector _reconnector,
									FSCBlender _blender,
									FuzzySplineCurveReshaper _reshaper) {
		// Every component except the reshaper must be non-null; a null reshaper is accepted and
		// only turns off the interior free-curve pass in identify.
		if(_parameter == null) {
			throw new IllegalArgumentException("_parameter is null");
		}
		if(_fuzzyFragmentation == null) {
			throw new IllegalArgumentException("_fuzzyFragmentation is null");
		}
		if(_fscCreater == null) {
			throw new IllegalArgumentException("_fsc is null");
		}
		if(_recognize == null) {
			throw new IllegalArgumentException("_recognize is null");
		}
		if(_objectSnapper == null) {
			throw new IllegalArgumentException("_objectSnapper is null");
		}
		if(_reconnector == null) {
			throw new IllegalArgumentException("_reconnector is null");
		}
		if(_blender == null) {
			throw new IllegalArgumentException("_blender is null");
		}
		return new FSCITask(_parameter, _fuzzyFragmentation, _fscCreater, _recognize, _objectSnapper, _reconnector, _blender, _reshaper);
	}

	/**
	 * 切断処理です.<br>
	 * 指定オブジェクトリストに含まれるオブジェクトを、指定FSCに基づき切断した際の、削除オブジェクトリストと、その代替となるオブジェクトリストを表す更新データセットを返します.
	 *
	 * @param _shapes 対象のオブジェクトリスト
	 * @param _inputFSC 切断に利用される FSC
	 * @param _threshold 処理対象を特定するための閾値
	 * @return 切断処理の更新データセット
	 */
	public static UpdatingDataSet separate(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
		// Both lists start empty, so when no partition passes the threshold the result is an empty
		// update.
		List<Shape> added = new ArrayList<>();
		List<Shape> removed = new ArrayList<>();

		// オブジェクトの選定
		// FSCを複数分割して，可能制を求める
		int num = (int)Math.max(2, _inputFSC.range().length() / 0.02);
		Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
		// A single best partition is kept across all shapes; because the comparison below is
		// strict, on a tie the first partition met in list order wins.
		double globalMaxPos = Double.NEGATIVE_INFINITY;
		Shape target = null;
		int fragmentIndex = 0;
		for(Shape shape : _shapes) {
			List<Fragment> fragments = shape.fragments();
			int size = fragments.size();
			for(int i = 0; i < size; i++) {
				Fragment fragment = fragments.get(i);
				// Exact class match, so only plain PartitionFragment objects are candidate cut
				// points, not subclasses.
				if(fragment.getClass() == PartitionFragment.class) {
					PartitionFragment partition = (PartitionFragment)fragment;
					Point focus = partition.body();
					double localMaxPos = Double.NEGATIVE_INFINITY;
					for(Point over : overlapped) {
						// A partition's score is the highest possibility that its body point lies
						// within any sampled point of the input curve.
						double pos = focus.includedIn(over).possibility();
						localMaxPos = Math.max(pos, localMaxPos);
					}
					// 交差評価値(最大値)がより大きい場合に更新
					if(localMaxPos > globalMaxPos) {
						globalMaxPos = localMaxPos;
						target = shape;
						fragmentIndex = i;
					}
				}
			}
		}

		// 切断するオブジェクトの決定
		// 交差評価値が閾値を越えている場合のみ，切断する
		if(globalMaxPos > _threshold) {
			// At most one shape is split per call, and only when the best score strictly exceeds
			// the threshold.
			List<Fragment> fragments = target.fragments();
			// The partition at fragmentIndex appears in both halves. For [I0,P1,I2,P3,I4] and
			// index 3, pre is [I0,P1,I2,P3] and post is [P3,I4]. New lists are built so that the
			// set calls below do not write through to the target's own list.
			List<Fragment> preFragments = new ArrayList<>(fragments.subList(0, fragmentIndex + 1));
			List<Fragment> postFragments = new ArrayList<>(fragments.subList(fragmentIndex, fragments.size()));

			// フラグメントの書き換え（パーティションを左側は後ろ，右側は前を削除したものに差し替える）
			PartitionFragment partition = (PartitionFragment)preFragments.get(fragmentIndex);
			// The pre side keeps only the partition's start and the post side only its end, both
			// derived from the same original partition.
			preFragments.set(fragmentIndex, PartitionFragment.create(partition, partition.start(), null));
			postFragments.set(0, PartitionFragment.create(partition, null, partition.end()));

			// あまりに短い（無名フラグメントしかない）破片は処理しない
			if(preFragments.size() > 1 && postFragments.size() > 1) {
				// 各マップデータの分散
				Map<Fragment, PrimitiveCurve> primitives = target.primitiveMap();
				// A cut at the first or last index leaves one side holding only the partition, so
				// the size check skips the split and the update stays empty. Each half's maps are
				// filled by looking up its own fragments in the target's maps.
				Map<Fragment, PrimitiveCurve> prePrimitives = new HashMap<>(preFragments.size());
				Map<Fragment, PrimitiveCurve> postPrimitives = new HashMap<>(postFragments.size());
				Map<Fragment, DrawingData> drawingData = target.skillDataMap();
				Map<Fragment, DrawingData> preDrawingData = new HashMap<>();
				Map<Fragment, DrawingData> postDrawingData = new HashMap<>();
				Map<PrimitiveCurve, SnappingTargetData> snappingTargetData = target.snappingTargetDataMap();
				Map<PrimitiveCurve, SnappingTargetData> preSnappingTargetData = new HashMap<>();
				Map<PrimitiveCurve, SnappingTargetData> postSnappingTargetData = new HashMap<>();
	
				// マップデータの分散処理
				for(Fragment fragment : preFragments) {
					// Only identification fragments carry primitives, snapping data and drawing
					// data; snapping and drawing data are copied only where present.
					if(fragment.getClass() == IdentificationFragment.class) {
						PrimitiveCurve primitive = primitives.get(fragment);
						prePrimitives.put(fragment, primitive);
						SnappingTargetData std = snappingTargetData.get(primitive);
						if(std != null) {
							preSnappingTargetData.put(primitive, std);
						}
						DrawingData dd = drawingData.get(fragment);
						if(dd != null) {
							preDrawingData.put(fragment, dd);
						}
					}
				}
				// Mirrors the pre loop for the post half; the trimmed partition at index 0 is not
				// an identification fragment, so it is skipped.
				for(Fragment fragment : postFragments) {
					if(fragment.getClass() == IdentificationFragment.class) {
						PrimitiveCurve primitive = primitives.get(fragment);
						postPrimitives.put(fragment, primitive);
						SnappingTargetData std = snappingTargetData.get(primitive);
						if(std != null) {
							postSnappingTargetData.put(primitive, std);
						}
						DrawingData dd = drawingData.get(fragment);
						if(dd != null) {
							postDrawingData.put(fragment, dd);
						}
					}
				}
				// Two halves are added for one removed target, so consumers see two added shapes
				// replacing a single removed one.
				added.add(Shape.create(preFragments, prePrimitives, preDrawingData, preSnappingTargetData));
				added.add(Shape.create(postFragments, postPrimitives, postDrawingData, postSnappingTargetData));
				removed.add(target);
			}
		}

		return UpdatingDataSet.create(added, removed);
	}

	/**
	 * 反転処理です.<br>
	 * 指定オブジェクトリストに含まれるオブジェクトを、指定FSCに基づき反転した際の、削除オブジェクトリストと、その代替となるオブジェクトリストを表す更新データセットを返します.
	 *
	 * @param _shapes 対象のオブジェクトリスト
	 * @param _inputFSC 反転に利用される FSC
	 * @param _threshold 処理対象を特定するための閾値
	 * @return 反転処理の更新データセット
	 */
	public static UpdatingDataSet invert(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
		// Unlike separate, every shape with a matching identification fragment is inverted, not
		// only the single best one.
		List<Shape> added = new ArrayList<>();
		List<Shape> removed = new ArrayList<>();

		// オブジェクトの選定
		// FSCを複数分割して，可能制を求める
		int num = (int)Math.max(2, _inputFSC.range().length() / 0.02);
		Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
		for(Shape shape : _shapes) {
			List<Fragment> fragments = shape.fragments();
			int size = fragments.size();
			for(int i = 0; i < size; i++) {
				Fragment fragment = fragments.get(i);
				if(fragment.getClass() == IdentificationFragment.class) {
					ParametricCurve curve = fragment.curve();
					// num is reused for the per-fragment sample count, with the same 0.02 step and
					// minimum of two.
					num = (int)Math.max(2, curve.range().length() / 0.02);
					Point[] existed = curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
					// 交差評価値（最大値）
					double maxPos = Double.NEGATIVE_INFINITY;
					// Every sample of the fragment is compared with every sample of the input, so
					// the cost is the product of both counts, e.g. 50 × 50 = 2500 possibility
					// checks.
					for(Point exist : existed) {
						for(Point over : overlapped) {
							double pos = exist.includedIn(over).possibility();
							if(maxPos < pos) {
								maxPos = pos;
							}
						}
					}
					// A shape is inverted as soon as one of its identification fragments passes;
					// the break leaves the fragment loop, so each shape is added at most once.
					if(maxPos > _threshold) {
						added.add(shape.invert());
						removed.add(shape);
						break;
					}
				}
			}
		}

		return UpdatingDataSet.create(added, removed);
	}

	/**
	 * 削除処理です.<br>
	 * 指定オブジェクトリストに含まれるオブジェクトを、指定FSCに基づき削除した際の、削除後オブジェクトリストを表す更新データセットを返します.
	 *
	 * @param _shapes 対象のオブジェクトリスト
	 * @param _inputFSC 削除に利用される FSC
	 * @param _threshold 処理対象を特定するための閾値
	 * @return 削除処理の更新データセット
	 */
	public static UpdatingDataSet remove(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
		// Deletion tests necessity, not the possibility used by separate and invert, and it can
		// delete several fragments from one shape.
		List<Shape> added = new ArrayList<>();
		List<Shape> removed = new ArrayList<>();

		// FSCを複数分割して，可能制を求める
		int num = (int)Math.max(2, _inputFSC.range().length() / 0.02);
		Point[] overlapped = _inputFSC.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
		for(Shape shape : _shapes) {
			// 削除対象を null に置き換えたフラグメントリスト
			boolean isRemoved = false;
			// Works on a copy of the fragment list, so nulling entries marks deleted positions
			// without changing the shape itself.
			List<Fragment> fragments = new ArrayList<>(shape.fragments());
			int size = fragments.size();
			for(int i = 0; i < size; i++) {
				Fragment fragment = fragments.get(i);
				// A null entry here is a neighbouring partition at i + 1 that an earlier hit
				// already removed.
				if(fragment == null) {
					continue;
				}
				if(fragment.getClass() == IdentificationFragment.class) {
					ParametricCurve curve = fragment.curve();
					num = (int)Math.max(2, curve.range().length() / 0.02);
					Point[] existed = curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
					existingSamples:for(Point exist : existed) {
						for(Point over : overlapped) {
							// The first sample pair whose necessity exceeds the threshold deletes
							// the fragment; the labelled break then moves on to the next fragment.
							double nec = exist.includedIn(over).necessity();
							if(nec > _threshold) {
								isRemoved = true;
								fragments.set(i, null);
								// 後ろにあるパーティションフラグメントを削除する
								if(i > 0) {
									// The casts require each identification fragment to be flanked
									// by partitions. The previous partition keeps only its start
									// and is nulled if it has none. For example, a hit on I2 in
									// [I0,P1,I2,P3,I4] gives [I0,P1',null,P3',I4].
									PartitionFragment partition = (PartitionFragment)fragments.get(i - 1);
									if(partition.start() != null) {
										partition = PartitionFragment.create(partition, partition.start(), null);
									} else {
										partition = null;
									}
									fragments.set(i - 1, partition);
								}
								// 前にあるパーティションフラグメントを削除する
								if(i + 1 < size) {
									PartitionFragment partition = (PartitionFragment)fragments.get(i + 1);
									if(partition.end() != null) {
										partition = PartitionFragment.create(partition, null, partition.end());
									} else {
										partition = null;
									}
									fragments.set(i + 1, partition);
								}
								break existingSamples;
							}
						}
					}
				}
			}
			// Shapes with no deleted fragment appear in neither list.
			if(isRemoved) {
				removed.add(shape);
				Map<Fragment, PrimitiveCurve> primitiveMap = shape.primitiveMap();
				Map<Fragment, DrawingData> skillDataMap = shape.skillDataMap();
				Map<PrimitiveCurve, SnappingTargetData> snappingTargetDataMap = shape.snappingTargetDataMap();
				// The marked list is split into maximal runs of non-null entries, one new shape
				// per run; [I0,P1',null,P3',I4] gives [I0,P1'] and [P3',I4].
				for(int i = 0; i < size;) {
					// 次のフラグメントを取り出す
					while(i < size && fragments.get(i) == null) { i++; }
					int j = i + 1;
					while(j < size && fragments.get(j) != null) { j++; }

					if(i < size) {
						// addedFragments is a subList view of the local copy rather than a new
						// list.
						List<Fragment> addedFragments = fragments.subList(i, j);
						Map<Fragment, PrimitiveCurve> primitives = new HashMap<>();
						Map<Fragment, DrawingData> skillData = new HashMap<>();
						Map<PrimitiveCurve, SnappingTargetData> snappingTargetData = new HashMap<>();
						for(Fragment fragment : addedFragments) {
							if(fragment.getClass() == IdentificationFragment.class) {
								PrimitiveCurve primitive = primitiveMap.get(fragment);
								primitives.put(fragment, primitive);
								SnappingTargetData std = snappingTargetDataMap.get(primitive);
								if(std != null) {
									snappingTargetData.put(primitive, std);
								}
								DrawingData dd = skillDataMap.get(fragment);
								if(dd != null) {
									skillData.put(fragment, dd);
								}
							}
						}
						added.add(Shape.create(addedFragments, primitives, skillData, snappingTargetData));
						// j is either a null entry or size, so resuming at j + 1 skips it; the
						// while loop above skips any further nulls.
						i = j + 1;
					}
					// When only trailing nulls remain, i reaches size and the outer loop ends
					// here.
					if(i >= size) {
						break;
					}
				}
			}
		}
		return UpdatingDataSet.create(added, removed);
	}

	/**
	 * 点列から FSC を生成します.
	 *
	 * @param _points 点列
	 * @return FSC
	 */
	public SplineCurve createFsc(Point[] _points) {
		// Delegates to the configured creater; the resulting curve is the input expected by every
		// operation in this class.
		return m_fscCreater.createFSC(_points);
	}

	/**
	 * 指定のFSCがどういう軌跡を表すか判定します.
	 *
	 * @param _fsc FSC
	 * @return 図形の場合は true,それ以外(ズリ・ジャンプ・入力のキャンセル...)は false
	 */
	public boolean isDrawing(SplineCurve _fsc) {
		// A stroke counts as a drawing when the fragmentation's divide step yields at least one
		// element; an empty result classes it as something else.
		return m_fuzzyFragmentation.divide(_fsc).length > 0;
	}

	/**
	 * 指定のFSCをフラグメントに分割します.
	 *
	 * @param _fsc 入力FSC
	 * @return フラグメントリスト
	 */
	public Fragment[] fragmentation(SplineCurve _fsc) {
		return m_fuzzyFragmentation.createFragment(_fsc);
	}

	/**
	 * 指定の制御点をもとに，単一図形の認識を行います.
	 *
	 * @param _identificationFragment 識別フラグメント
	 * @param _fsc フラグメント周辺のFSC
	 * @return 認識結果
	 */
	public RecognitionResult recognize(IdentificationFragment _identificationFragment, SplineCurve _fsc) {
		// Uses the default fuzzy rule, the same rule that identify passes for each fragment.
		return m_recognizer.recognize(_identificationFragment, _fsc, FuzzyRule.defaultRule());
	}

	/**
	 * 指定の認識結果をもとに，スナッピングを行います.
	 *
	 * @param _recognition 認識結果
	 * @param _grid グリッドスペース
	 * @param _inputFsc 入力FSC
	 * @return シェイプ処理した結果
	 */
	public ShapedResult snap(RecognitionResult _recognition, GridSpace _grid, SplineCurve _inputFsc) {
		// Snaps a single recognition result; identify uses the batch snap over all fragments
		// instead.
		return m_objectSnapper.snap(_recognition, _grid, _inputFsc);
	}

	/**
	 * 指定した元のフラグメントと，それらに対するオーバースケッチを結合して新たなオブジェクトのリストを作成します.
	 *
	 * @param _shapes 上書き対象になるオブジェクトリスト
	 * @param _fragment 上書き対象になるフラグメントリスト
	 * @param _fsc あとから入力された手書き軌跡のフラグメントパラメータ
	 * @param _gridSpace グリッドスペース
	 * @return オブジェクト更新要素
	 */
	public UpdatingDataSet overSketching(List<Shape> _shapes,
										List<IdentificationFragment> _fragment,
										SplineCurve _fsc,
										GridSpace _gridSpace) {

		// Blending is cumulative: each successful blend replaces _fsc, so the next fragment is
		// blended against the curve merged so far, with 0.5 / 0.5 weights. A null blend leaves
		// _fsc unchanged and keeps that fragment out of blendedList, so its shape is neither
		// removed nor cut.
		List<IdentificationFragment> blendedList = new ArrayList<>(0);
		for(IdentificationFragment fragment :_fragment) {
			SplineCurve existedFSC = fragment.curve();
			SplineCurve blendedFsc = m_fscBlender.createBlendedFsc(_fsc, existedFSC, 0.5, 0.5);
			if(blendedFsc == null) {
				continue;
			}
			_fsc = blendedFsc;
			blendedList.add(fragment);
		}

		// ブレンドしたフラグメントを含むオブジェクトをすべてピックアップ
		List<Shape> removed = createRemovedShapeList(_shapes, blendedList);

		// 再接続対象となる図形リストを構築する
		List<Fragment[]> reconnectedList = createReconnectableShapeList(removed, blendedList);
		// The final merged curve is fragmented afresh; these fragments are what the reconnector
		// joins with the remaining pieces.
		Fragment[] fragments = m_fuzzyFragmentation.createFragment(_fsc);
		// 2つ以上にフラグメントがある or 普通にフラグメントされるようならブレンドする
		List<Shape> added;
		// Reconnection runs when the merged curve yields several fragments or a single
		// identification fragment; otherwise only the remaining pieces become shapes.
		if(fragments.length > 1 || fragments[0].getClass() == IdentificationFragment.class) {
			// 再接続対象をフラグメントの形で抽出する
			Fragment[][] targets = m_reconnector.selectReconnectingTargets(reconnectedList, fragments);
			// targets[0] and targets[1] become the start-side and end-side arguments that
			// createRemainedShapeList forwards to the reconnector's createRemainedFragmentsList.
			added = createRemainedShapeList(reconnectedList, targets[0], targets[1], _gridSpace);
			List<Fragment> reconnected = m_reconnector.reconnect(reconnectedList, fragments, _gridSpace);
			// The reconnected fragment list becomes one more shape through identify, appended
			// after the remaining shapes.
			added.add(identify(reconnected, _gridSpace));
		} else {
			// 再接続できないので，残りのフラグメントのみからオブジェクトを生成する
			added = createRemainedShapeList(reconnectedList, null, null, _gridSpace);
		}

		// removed lists every shape that held a blended fragment; added holds the shapes rebuilt
		// from what was left, plus the merged stroke when it was reconnected.
		return UpdatingDataSet.create(added, removed);
	}

	/**
	 * 指定したフラグメントに基づいて，形状等の情報を加味した新しいオブジェクトを作成します.
	 *
	 * @param _fragments フラグメントリスト
	 * @param _gridSpace グリッドスペース
	 * @return オブジェクト
	 */
	public Shape identify(List<Fragment> _fragments, GridSpace _gridSpace) {
		Map<Fragment, PrimitiveCurve> primitiveMap = new HashMap<>();
		Map<Fragment, DrawingData> skillDataMap = new HashMap<>();
		Map<PrimitiveCurve, SnappingTargetData> snappingTargetData = new HashMap<>();
		Map<String, Sigmoid> rule = FuzzyRule.defaultRule();
		// シェイプ処理
		final int connectedSize = _fragments.size();
		// First pass: each identification fragment is recognized on its curve extended by the
		// neighbouring partitions. The fragment at the first or last position gets null on its
		// missing side.
		Map<Fragment, RecognitionResult> recognizedResult = new HashMap<>();
		for(int i = 0; i < connectedSize; i++) {
			Fragment fragment = _fragments.get(i);
			if(fragment.getClass() == IdentificationFragment.class) {
				PartitionFragment startPartitionFrag = null;
				PartitionFragment endPartitionFrag = null;
				if(i > 0) {
					// The casts require the entries next to an identification fragment to be
					// partitions.
					startPartitionFrag = (PartitionFragment)_fragments.get(i - 1);
				}
				if(i < connectedSize - 1) {
					endPartitionFrag = (PartitionFragment)_fragments.get(i + 1);
				}
				
				// シェイプ処理
				IdentificationFragment identificationFragment = (IdentificationFragment)fragment;
				SplineCurve extendedFsc = identificationFragment.extendCurve(startPartitionFrag, endPartitionFrag);
				RecognitionResult recognition = m_recognizer.recognize(identificationFragment, extendedFsc, rule);
				recognizedResult.put(fragment, recognition);
			}
		}
		// スナッピングを一斉に適用
		Map<Fragment, ShapedResult> shapedResults = m_objectSnapper.snap(recognizedResult, _fragments, _gridSpace);

		// 両端以外で自由曲線になったものを FreeCurveReshaper で処理する
		if(m_reshaper != null) {
			// Snapping has run once over all recognition results together with the full fragment
			// list. This pass reshapes only interior identification fragments whose snapped curve
			// is an OpenFreeCurve. It passes the fragment's own curve and both flanking
			// partitions, and the reshaper's result replaces the snapped one.
			for(int i = 0; i < connectedSize; i++) {
				Fragment fragment = _fragments.get(i);
				if(fragment.getClass() == IdentificationFragment.class &&
						i != 0 && i != connectedSize - 1 &&
						shapedResults.get(fragment).getCurve() instanceof OpenFreeCurve) {
					PartitionFragment startPartition = (PartitionFragment) _fragments.get(i - 1);
					PartitionFragment endPartition = (PartitionFragment) _fragments.get(i + 1);
					ShapedResult result = m_reshaper.convert((IdentificationFragment)fragment, fragment.curve(), startPartition, endPartition, _gridSpace, true);
					shapedResults.put(fragment, result);
				}
			}
		}
		// 結果をマップに格納
		for(Fragment fragment : _fragments) {
			// Each identification fragment's shaped curve becomes its primitive and also the key
			// of its snapping data. Drawing data is stored as null, so the key is present without
			// any data.
			if(fragment instanceof IdentificationFragment) {
				ShapedResult shapedResult = shapedResults.get(fragment);
				primitiveMap.put(fragment, shapedResult.getCurve());
				snappingTargetData.put(shapedResult.getCurve(), SnappingTargetData.create(shapedResult.getSnappedPoints(),
						shapedResult.getSnappedGrids(), shapedResult.getBoundingBox()));
				skillDataMap.put(fragment, null);
			}
		}
		return Shape.create(_fragments, primitiveMap, skillDataMap, snappingTargetData);
	}

	/**
	 * ブレンド処理の対象になるものを選定します.<br>
	 * 指定オブジェクトリストに含まれるオブジェクトの構成要素である IdentificationFragment が、指定のFSCとブレンドされるものかどうかを判定し、可能性の高い順に構成要素を並べたリストを返します.
	 *
	 * @param _shapes オブジェクト
	 * @param _inputFSC ブレンドを行う FSC
	 * @param _threshold 処理対象を特定するための閾値
	 * @return ブレンドされる可能性の高い順に並んだ IdentificationFragment のリスト
	 */
	public List<IdentificationFragment> createBlendTargetList(List<Shape> _shapes, SplineCurve _inputFSC, double _threshold) {
		// Keyed by kinetic value, so fragments stay in ascending kinetic order; two fragments with
		// the same kinetic value share a key, and the later one replaces the earlier.
		TreeMap<Double, IdentificationFragment> blendTargetList = new TreeMap<>();
		// ブレンドするオブジェクトを選定
		Sigmoid figuralTrue = m_parameter.getBlendParameter().getFiguralOverlappingTrue();
		Sigmoid kineticTrue = m_parameter.getBlendParameter().getKineticOverlappingTrue();
		Sigmoid stateTrue = m_parameter.getBlendParameter().getOverlappingStateTrue();
		for(Shape shape : _shapes) {
			List<Fragment> fragments = shape.fragments();
			int size = fragments.size();
			for(int i = 0; i < size; i++) {
				Fragment fragment = fragments.get(i);
				if(fragment.getClass() == IdentificationFragment.class) {
					IdentificationFragment identificationFragment = (IdentificationFragment)fragment;
					OverlappingRange[] ranges = OverlappingRangeFinder.find(identificationFragment.curve(), _inputFSC, _threshold);
					// After sorting with the figural comparator, only the range sorted last is
					// checked and scored. A fragment enters the map only if that range's figural
					// value exceeds the threshold.
					Arrays.sort(ranges, new OverlappingRange.FiguralDOLComparator(figuralTrue, stateTrue));
					// 最終的にMapに入れるやつを決める
					if(ranges.length > 0 && ranges[ranges.length - 1].figuralDOL(figuralTrue, stateTrue) > _threshold) {
						double kinetic = ranges[ranges.length - 1].kineticDOL(figuralTrue, kineticTrue);
						blendTargetList.put(kinetic, identificationFragment);
					}
				}
			}
		}
		// Reversing the ascending values gives descending kinetic order: keys 0.2, 0.7 and 0.9
		// return the fragments for 0.9, 0.7, then 0.2.
		List<IdentificationFragment> blendTargets = new ArrayList<>(blendTargetList.values());
		Collections.reverse(blendTargets);
		return blendTargets;
	}

	/**
	 * スキル取得処理です.<br>
	 * 指定オブジェクトリストの DrawingData をスキルのリストとして集めます.<br>
	 * 返却されるオブジェクトは、DrawingData のマップを空にしたものです.
	 *
	 * @param _targets 対象のオブジェクトリスト
	 * @return 処理済みのオブジェクトリスト
	 */
	public List<Shape> learning(List<Shape> _targets) {
		// Each returned shape reuses its source's fragments, primitive map and snapping map with
		// an empty drawing map; the drawing data is gathered into a local list.
		List<DrawingData> skillDatas = new ArrayList<>(_targets.size());
		List<Shape> doneShapes = new ArrayList<>(_targets.size());
		for(Shape s : _targets) {
			skillDatas.addAll(s.skillData());
			doneShapes.add(Shape.create(s.fragments(), s.primitiveMap(), Collections.<Fragment, DrawingData>emptyMap(), s.snappingTargetDataMap()));
		}
		return doneShapes;
	}

	public void cancelLearning() {
	}

	private List<Shape> createRemainedShapeList(List<Fragment[]> _reconnectedList, Fragment[] _startSideTarget, Fragment[] _endSideTarget, GridSpace _gridSpace) {
		// Null targets, from the non-reconnect path, go straight to the reconnector. Each
		// remaining array is identified anew, so recognition and snapping run again on it.
		List<Fragment[]> remained = m_reconnector.createRemainedFragmentsList(_reconnectedList, _startSideTarget, _endSideTarget);
		List<Shape> remainedShape = new ArrayList<>();

		for(Fragment[] f : remained) {
			remainedShape.add(identify(Arrays.asList(f), _gridSpace));
		}
		return remainedShape;
	}

	private List<Shape> createRemovedShapeList(List<Shape> _shapes, List<IdentificationFragment> _keys) {
		// A shape is listed once even if it holds several keys; matching uses List.contains, which
		// relies on equals.
		List<Shape> removedShapeList = new ArrayList<>();
		for(Shape shape : _shapes) {
			List<Fragment> fragments = shape.fragments();
			for(Fragment key : _keys) {
				if(fragments.contains(key)) {
					removedShapeList.add(shape);
					break;
				}
			}
		}
		return removedShapeList;
	}

	private List<Fragment[]> createReconnectableShapeList(List<Shape> _shapes, List<IdentificationFragment> _keys) {
		// 削除対象オブジェクトからブレンドしたフラグメントを抜き出し，
		// nullのところで切ったものを再接続対象とする
		List<Fragment[]> reconnectableShapes = new ArrayList<>();
		// Only the first occurrence of each key is nulled. For [I0,P1,I2,P3,I4] with key I2 the
		// runs are [I0,P1] and [P3,I4]. A key at index 0 leaves only the tail.
		for(Shape shape : _shapes) {
			// オブジェクトからブレンドしたものを削除し，null区切りのフラグメントリストを作成する
			List<Fragment> fragments = new ArrayList<>(shape.fragments());
			Map<Fragment, PrimitiveCurve> primitives = shape.primitiveMap();
			Map<Fragment, DrawingData> skillData = shape.skillDataMap();
			Map<PrimitiveCurve, SnappingTargetData> snappingTargetData = shape.snappingTargetDataMap();
			for(Fragment key : _keys) {
				int i = fragments.indexOf(key);
				if(i >= 0) {
					fragments.set(i, null);
				}
			}
			// null区切りで分割してそのフラグメントリストごとに配列にする
			int from = 0;
			// from marks the start of the current run; a null closes it, and the from < i check
			// drops empty runs caused by a leading null or adjacent nulls.
			for(int i = 0; i < fragments.size(); i++) {
				if(fragments.get(i) == null) {
					if(from < i) {
						List<Fragment> subFragments = fragments.subList(from, i);
						Map<Fragment, PrimitiveCurve> subPrimitives = new HashMap<>();
						Map<Fragment, DrawingData> subSkillData = new HashMap<>();
						Map<PrimitiveCurve, SnappingTargetData> subSnappingTargetData = new HashMap<>();
						for(int j = from; j < i; j++) {
							Fragment fragment = fragments.get(j);
							if(fragment.getClass() == IdentificationFragment.class) {
								PrimitiveCurve primitive = primitives.get(fragment);
								subPrimitives.put(fragment, primitive);
								subSnappingTargetData.put(primitive, snappingTargetData.get(primitive));
								DrawingData dd = skillData.get(fragment);
								if(dd != null) {
									subSkillData.put(fragment, dd);
								}
							}
						}
						reconnectableShapes.add(subFragments.toArray(new Fragment[subFragments.size()]));
					}
					from = i + 1;
				}
			}
			// The tail after the last null, or the whole list if no key matched, forms the final
			// run.
			if(from < fragments.size()) {
				List<Fragment> subFragments = fragments.subList(from, fragments.size());
				Map<Fragment, PrimitiveCurve> subPrimitives = new HashMap<>();
				Map<Fragment, DrawingData> subSkillData = new HashMap<>();
				Map<PrimitiveCurve, SnappingTargetData> subSnappingTargetData = new HashMap<>();
				for(int j = from, size = fragments.size(); j < size; j++) {
					Fragment fragment = fragments.get(j);
					if(fragment.getClass() == IdentificationFragment.class) {
						PrimitiveCurve primitive = primitives.get(fragment);
						subPrimitives.put(fragment, primitive);
						subSnappingTargetData.put(primitive, snappingTargetData.get(primitive));
						DrawingData dd = skillData.get(fragment);
						if(dd != null) {
							subSkillData.put(fragment, dd);
						}
					}
				}
				reconnectableShapes.add(subFragments.toArray(new Fragment[subFragments.size()]));
			}
		}
		return reconnectableShapes;
	}

	/**
	 * Components are fixed at construction and shared by all instance methods; m_parameter is read
	 * only by createBlendTargetList, for its blend sigmoids.
	 */
	private final FSCIParameter m_parameter;
	private final FuzzyFragmentation m_fuzzyFragmentation;
	private final FSCCreater m_fscCreater;
	private final Recognizable m_recognizer;
	private final FuzzyObjectSnapper m_objectSnapper;
	private final FSCBlender m_fscBlender;
	private final Reconnector m_reconnector;
	/**
	 * May be null, in which case identify skips free-curve reshaping.
	 */
	private final FuzzySplineCurveReshaper m_reshaper;

	private FSCITask(FSCIParameter _parameter,
			FuzzyFragmentation _fuzzyFragmentation,
			FSCCreater _fscCreater,
			Recognizable _recognize,
			FuzzyObjectSnapper _objectSnapper,
			Reconnector _reconnector,
			FSCBlender _fscBlender,
			FuzzySplineCurveReshaper _reshaper) {
		// No checks here; the public create factories either validate the components or build them
		// from the parameter.
		m_parameter = _parameter;
		m_fuzzyFragmentation = _fuzzyFragmentation;
		m_fscCreater = _fscCreater;
		m_recognizer = _recognize;
		m_objectSnapper = _objectSnapper;
		m_reconnector = _reconnector;
		m_fscBlender = _fscBlender;
		m_reshaper = _reshaper;
	}

}
