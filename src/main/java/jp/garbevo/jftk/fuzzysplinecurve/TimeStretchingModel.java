package jp.garbevo.jftk.fuzzysplinecurve;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Gives control points their fuzziness from how fast they were drawn: base + (velocityCoeff*|v| +
 * accelerationCoeff*|a|) / lengthPerDeviceUnit, with v and a in cm/s and cm/s^2, so fast strokes
 * are fuzzy and careful ones crisp.
 */
public final class TimeStretchingModel {

	public static TimeStretchingModel create(double _timeStretchCoeff, double _baseFuzziness, double _lengthPerDeviceUnit,
			double _pointExtrapolateLength, double _pointExtrapolateSpan, double _pointInterpolateSpan,
			double _splineInterpolateKnotSpan, double _velocityCoeff, double _accelerationCoeff) {
		return new TimeStretchingModel(_baseFuzziness, _lengthPerDeviceUnit, _velocityCoeff, _accelerationCoeff);
	}

	/**
	 * The fuzzy spline curve through the control points (device units, seconds); points that repeat
	 * an earlier time are dropped.
	 *
	 * @return the curve, or null for fewer than two distinct times
	 */
	public SplineCurve createFSC(Point[] _controlPoints) {
		List<Point> points = distinctTimes(_controlPoints);
		if (points.size() < 2) {
			return null;
		}
		int n = points.size();
		Point[] fuzzy = new Point[n];
		for (int i = 0; i < n; i++) {
			Point prev = points.get(Math.max(0, i - 1));
			Point p = points.get(i);
			Point next = points.get(Math.min(n - 1, i + 1));
			double velocity = next.distance(prev) / (next.time() - prev.time());
			double acceleration = 0.0;
			if (i > 0 && i < n - 1) {
				double dt = (next.time() - prev.time()) / 2.0;
				double ax = prev.x() - 2.0 * p.x() + next.x();
				double ay = prev.y() - 2.0 * p.y() + next.y();
				double az = prev.z() - 2.0 * p.z() + next.z();
				acceleration = Math.sqrt(ax * ax + ay * ay + az * az) / (dt * dt);
			}
			// coeff * v[cm/s] / lengthPerDeviceUnit is coeff * v[units/s]; likewise for a.
			double fuzziness = m_baseFuzziness + m_velocityCoeff * velocity + m_accelerationCoeff * acceleration;
			fuzzy[i] = Point.createXYZTF(p.x(), p.y(), p.z(), p.time(), fuzziness);
		}
		return SplineCurve.create(fuzzy, m_lengthPerDeviceUnit);
	}

	/**
	 * The points in order, without those that repeat an earlier time or go back in time.
	 */
	static List<Point> distinctTimes(Point[] _points) {
		List<Point> points = new ArrayList<>(_points.length);
		for (Point p : _points) {
			if (points.isEmpty() || p.time() > points.get(points.size() - 1).time()) {
				points.add(p);
			}
		}
		return points;
	}

	private TimeStretchingModel(double _baseFuzziness, double _lengthPerDeviceUnit, double _velocityCoeff, double _accelerationCoeff) {
		m_baseFuzziness = _baseFuzziness;
		m_lengthPerDeviceUnit = _lengthPerDeviceUnit;
		m_velocityCoeff = _velocityCoeff;
		m_accelerationCoeff = _accelerationCoeff;
	}

	private final double m_baseFuzziness;
	private final double m_lengthPerDeviceUnit;
	private final double m_velocityCoeff;
	private final double m_accelerationCoeff;
}
