package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Tells figures from gestures and cuts a figure's stroke at its corners.
 */
public interface FuzzyFragmentation {

	/**
	 * The figure parts of the stroke; none when it is a quick stroke (a gesture).
	 */
	SplineCurve[] divide(SplineCurve _fsc);

	/**
	 * The stroke cut at its corners: IdentificationFragments alternating with PartitionFragments,
	 * first and last an IdentificationFragment.
	 */
	Fragment[] createFragment(SplineCurve _fsc);
}
