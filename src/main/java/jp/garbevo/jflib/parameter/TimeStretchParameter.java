package jp.garbevo.jflib.parameter;

import jp.garbevo.jflib.ValidateUtils;

/**
 * Parameters of the time-stretching model: the screen length of a device unit and the fuzziness
 * it starts from.
 */
public final class TimeStretchParameter {

	/**
	 * @throws IllegalArgumentException a value is not finite, or the length is not positive
	 */
	public static TimeStretchParameter create(double _lengthPerDeviceUnit, double _timeStretchCoeff, double _timeStretchBaseFuzziness) {
		ValidateUtils.throwExceptionIfNotFinite(_lengthPerDeviceUnit, "_lengthPerDeviceUnit");
		ValidateUtils.throwExceptionIfNotFinite(_timeStretchCoeff, "_timeStretchCoeff");
		ValidateUtils.throwExceptionIfNotFinite(_timeStretchBaseFuzziness, "_timeStretchBaseFuzziness");
		if (_lengthPerDeviceUnit <= 0.0) {
			throw new IllegalArgumentException("_lengthPerDeviceUnit <= 0");
		}
		return new TimeStretchParameter(_lengthPerDeviceUnit, _timeStretchCoeff, _timeStretchBaseFuzziness);
	}

	public double getLengthPerDeviceUnit() { return m_lengthPerDeviceUnit; }

	public double getTimeStretchCoeff() { return m_timeStretchCoeff; }

	public double getTimeStretchBaseFuzziness() { return m_timeStretchBaseFuzziness; }

	private TimeStretchParameter(double _lengthPerDeviceUnit, double _timeStretchCoeff, double _timeStretchBaseFuzziness) {
		m_lengthPerDeviceUnit = _lengthPerDeviceUnit;
		m_timeStretchCoeff = _timeStretchCoeff;
		m_timeStretchBaseFuzziness = _timeStretchBaseFuzziness;
	}

	private final double m_lengthPerDeviceUnit;
	private final double m_timeStretchCoeff;
	private final double m_timeStretchBaseFuzziness;
}
