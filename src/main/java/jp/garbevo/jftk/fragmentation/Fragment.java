package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A piece of a stroke: an IdentificationFragment between corners or a PartitionFragment at one.
 * Fragments are equal only to themselves; invert and transform keep the exact class.
 */
public abstract class Fragment {

	/**
	 * The part of the fuzzy spline curve this fragment covers.
	 */
	public abstract SplineCurve curve();

	public abstract Fragment invert();

	public abstract Fragment transform(TransformMatrix _mat);
}
