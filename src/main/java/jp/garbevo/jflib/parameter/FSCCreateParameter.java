/*
 * Holds six doubles that steer how input points are interpolated, extrapolated, fitted with spline
 * knots and converted into a fuzzy spline curve. create rejects NaN and infinities, and the
 * getters return the values unchanged.
 */
package jp.garbevo.jflib.parameter;

import jp.garbevo.jflib.ValidateUtils;

/**
 * Parameters of turning input points into a fuzzy spline curve.
 */
public final class FSCCreateParameter {

	/**
	 * @throws IllegalArgumentException a value is not finite
	 */
	public static FSCCreateParameter create(double _pointInterpolateSpan, double _pointExtrapolateLength, double _pointExtrapolateSpan,
			double _splineInterpolateKnotSpan, double _fscConvertVelocityCoeff, double _fscConvertAccelerationCoeff) {
		// Only finiteness is checked. Zero or negative spans, lengths and coefficients pass and
		// reach the getters as given.
		ValidateUtils.throwExceptionIfNotFinite(_pointInterpolateSpan, "_pointInterpolateSpan");
		ValidateUtils.throwExceptionIfNotFinite(_pointExtrapolateLength, "_pointExtrapolateLength");
		ValidateUtils.throwExceptionIfNotFinite(_pointExtrapolateSpan, "_pointExtrapolateSpan");
		ValidateUtils.throwExceptionIfNotFinite(_splineInterpolateKnotSpan, "_splineInterpolateKnotSpan");
		ValidateUtils.throwExceptionIfNotFinite(_fscConvertVelocityCoeff, "_fscConvertVelocityCoeff");
		ValidateUtils.throwExceptionIfNotFinite(_fscConvertAccelerationCoeff, "_fscConvertAccelerationCoeff");
		// The order here must match the private constructor's. All six arguments are doubles, so a
		// swapped pair would still compile and silently store the wrong value.
		return new FSCCreateParameter(_pointInterpolateSpan, _pointExtrapolateLength, _pointExtrapolateSpan,
				_splineInterpolateKnotSpan, _fscConvertVelocityCoeff, _fscConvertAccelerationCoeff);
	}

	public double getPointInterpolateSpan() { return m_pointInterpolateSpan; }

	public double getPointExtrapolateLength() { return m_pointExtrapolateLength; }

	public double getPointExtrapolateSpan() { return m_pointExtrapolateSpan; }

	public double getSplineInterpolateKnotSpan() { return m_splineInterpolateKnotSpan; }

	public double getFscConvertVelocityCoeff() { return m_fscConvertVelocityCoeff; }

	public double getFscConvertAccelerationCoeff() { return m_fscConvertAccelerationCoeff; }

	/**
	 * Private, so every instance has passed the finiteness checks in create.
	 */
	private FSCCreateParameter(double _pointInterpolateSpan, double _pointExtrapolateLength, double _pointExtrapolateSpan,
			double _splineInterpolateKnotSpan, double _fscConvertVelocityCoeff, double _fscConvertAccelerationCoeff) {
		m_pointInterpolateSpan = _pointInterpolateSpan;
		m_pointExtrapolateLength = _pointExtrapolateLength;
		m_pointExtrapolateSpan = _pointExtrapolateSpan;
		m_splineInterpolateKnotSpan = _splineInterpolateKnotSpan;
		m_fscConvertVelocityCoeff = _fscConvertVelocityCoeff;
		m_fscConvertAccelerationCoeff = _fscConvertAccelerationCoeff;
	}

	/**
	 * All fields are final primitives, so an instance never changes after construction.
	 */
	private final double m_pointInterpolateSpan;
	private final double m_pointExtrapolateLength;
	private final double m_pointExtrapolateSpan;
	private final double m_splineInterpolateKnotSpan;
	private final double m_fscConvertVelocityCoeff;
	private final double m_fscConvertAccelerationCoeff;
}
