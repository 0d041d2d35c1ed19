package jp.garbevo.jftk.fuzzysplinecurve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public final class ControlPointsFSCCreater implements FSCCreater {

	public static ControlPointsFSCCreater create(TimeStretchingModel _tsm, double _pointExtrapolateLength, double _pointExtrapolateSpan,
			double _pointInterpolateSpan, double _splineInterpolateKnotSpan, double _velocityCoeff, double _accelerationCoeff) {
		return new ControlPointsFSCCreater();
	}

	@Override
	public SplineCurve createFSC(Point[] _points) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
