/*
 * Holds two truth-value thresholds, a knot-span resolution and a corner threshold used in
 * fragmentation. create checks for nulls, for finite doubles and for a positive resolution before
 * it builds an instance that never changes.
 */
package jp.garbevo.jflib.parameter;

import jp.garbevo.jflib.ValidateUtils;
import jp.garbevo.jftk.TruthValue;

/**
 * Parameters of telling figures from gestures and cutting strokes at corners.
 */
public final class FragmentationParameter {

	/**
	 * @throws IllegalArgumentException a threshold is null, a value is not finite or the
	 *             resolution is not positive
	 */
	public static FragmentationParameter create(TruthValue _gestureThreshold, TruthValue _divideThreshold, TruthValue _redivideThreshold,
			double _divideChunkLength, double _divideTimeResolution, int _divideKnotSpanResolution, double _cornerThreshold) {
		// The null checks come before the numeric ones, so when both kinds fail the message names
		// the first null threshold.
		ValidateUtils.throwExceptionIfNull(_gestureThreshold, "_gestureThreshold");
		ValidateUtils.throwExceptionIfNull(_divideThreshold, "_divideThreshold");
		ValidateUtils.throwExceptionIfNull(_redivideThreshold, "_redivideThreshold");
		ValidateUtils.throwExceptionIfNotFinite(_divideChunkLength, "_divideChunkLength");
		ValidateUtils.throwExceptionIfNotFinite(_divideTimeResolution, "_divideTimeResolution");
		ValidateUtils.throwExceptionIfNotFinite(_cornerThreshold, "_cornerThreshold");
		// Unlike the doubles, which pass at zero or below as long as they are finite, the
		// resolution must be at least 1: 0 and -3 throw, 1 passes.
		if (_divideKnotSpanResolution <= 0) {
			throw new IllegalArgumentException("_divideKnotSpanResolution <= 0");
		}
		// The TruthValue arguments are stored as given. TruthValue has only final fields, so they
		// cannot change afterwards.
		return new FragmentationParameter(_gestureThreshold, _divideThreshold, _divideKnotSpanResolution, _cornerThreshold);
	}

	public TruthValue getGestureThreshold() { return m_gestureThreshold; }

	public TruthValue getDivideThreshold() { return m_divideThreshold; }

	public int getDivideKnotSpanResolution() { return m_divideKnotSpanResolution; }

	public double getCornerThreshold() { return m_cornerThreshold; }

	private FragmentationParameter(TruthValue _gestureThreshold, TruthValue _divideThreshold, int _divideKnotSpanResolution, double _cornerThreshold) {
		m_gestureThreshold = _gestureThreshold;
		m_divideThreshold = _divideThreshold;
		m_divideKnotSpanResolution = _divideKnotSpanResolution;
		m_cornerThreshold = _cornerThreshold;
	}

	private final TruthValue m_gestureThreshold;
	private final TruthValue m_divideThreshold;
	private final int m_divideKnotSpanResolution;
	private final double m_cornerThreshold;
}
