package jp.garbevo.jftk.blend;

import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Joins an over-sketched stroke with the curve it runs over.
 */
public interface FSCBlender {

	/**
	 * @param _input the new stroke
	 * @param _existed the curve it is drawn over
	 * @param _inputWeight weight of the new stroke where the two overlap
	 * @param _existedWeight weight of the existing curve there
	 * @return the joined curve, or null when the two do not overlap
	 */
	SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _inputWeight, double _existedWeight);
}
