package jp.garbevo.jftk.blend;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;

/**
 * Joins an over-sketched stroke with the curve it runs over as SplineCurveBlender does, on the
 * samples of their longest overlap, and rebuilds the fuzzy spline curve from the joined samples
 * with its FSCCreater.
 */
public final class PointsBlender implements FSCBlender {

	public static PointsBlender create(FSCCreater _fscCreater) {
		return new PointsBlender(_fscCreater);
	}

	/**
	 * @return the rebuilt curve, or null when the two do not overlap
	 */
	@Override
	public SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _inputWeight, double _existedWeight) {
		OverlappingRange longest = null;
		for (OverlappingRange range : OverlappingRangeFinder.find(_existed, _input, INSIDE)) {
			if (longest == null || range.matches().length > longest.matches().length) {
				longest = range;
			}
		}
		return (longest == null) ? null : m_fscCreater.createFSC(SplineCurveBlender.blendedPoints(_input, _existed, longest, _inputWeight, _existedWeight));
	}

	private PointsBlender(FSCCreater _fscCreater) {
		m_fscCreater = _fscCreater;
	}

	/** The possibility a sample needs to be inside. */
	private static final double INSIDE = 0.5;

	private final FSCCreater m_fscCreater;
}
