package jp.garbevo.jftk.fuzzysplinecurve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public final class TimeStretchingModel {

	public static TimeStretchingModel create(double _timeStretchCoeff, double _baseFuzziness, double _lengthPerDeviceUnit,
			double _pointExtrapolateLength, double _pointExtrapolateSpan, double _pointInterpolateSpan,
			double _splineInterpolateKnotSpan, double _velocityCoeff, double _accelerationCoeff) {
		return new TimeStretchingModel();
	}

	public SplineCurve createFSC(Point[] _controlPoints) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
