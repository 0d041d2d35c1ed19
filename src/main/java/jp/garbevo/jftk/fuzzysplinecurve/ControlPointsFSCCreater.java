package jp.garbevo.jftk.fuzzysplinecurve;

import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Resamples the input stroke at even time steps of about the interpolation span, each control
 * point the mean of the input points within half a step of it, and hands them to the time-stretching model.
 */
public final class ControlPointsFSCCreater implements FSCCreater {

	public static ControlPointsFSCCreater create(TimeStretchingModel _tsm, double _pointExtrapolateLength, double _pointExtrapolateSpan,
			double _pointInterpolateSpan, double _splineInterpolateKnotSpan, double _velocityCoeff, double _accelerationCoeff) {
		return new ControlPointsFSCCreater(_tsm, _pointInterpolateSpan);
	}

	@Override
	public SplineCurve createFSC(Point[] _points) {
		List<Point> points = TimeStretchingModel.distinctTimes(_points);
		if (points.size() < 2) {
			return null;
		}
		double start = points.get(0).time();
		double end = points.get(points.size() - 1).time();
		int steps = Math.max(1, (int) Math.round((end - start) / m_span));
		double step = (end - start) / steps;
		Point[] controlPoints = new Point[steps + 1];
		for (int k = 0; k <= steps; k++) {
			double t = start + step * k;
			double x = 0.0;
			double y = 0.0;
			double z = 0.0;
			int num = 0;
			for (Point p : points) {
				if (Math.abs(p.time() - t) <= step / 2.0) {
					x += p.x();
					y += p.y();
					z += p.z();
					num++;
				}
			}
			controlPoints[k] = (num == 0) ? interpolate(points, t) : Point.createXYZT(x / num, y / num, z / num, t);
		}
		return m_tsm.createFSC(controlPoints);
	}

	/**
	 * The input point at time _t, linearly between the two points around it.
	 */
	private static Point interpolate(List<Point> _points, double _t) {
		int i = 1;
		while (i < _points.size() - 1 && _points.get(i).time() < _t) {
			i++;
		}
		Point a = _points.get(i - 1);
		Point b = _points.get(i);
		double u = (_t - a.time()) / (b.time() - a.time());
		return Point.createXYZT(a.x() + (b.x() - a.x()) * u, a.y() + (b.y() - a.y()) * u, a.z() + (b.z() - a.z()) * u, _t);
	}

	private ControlPointsFSCCreater(TimeStretchingModel _tsm, double _span) {
		m_tsm = _tsm;
		m_span = _span;
	}

	private final TimeStretchingModel m_tsm;
	private final double m_span;
}
