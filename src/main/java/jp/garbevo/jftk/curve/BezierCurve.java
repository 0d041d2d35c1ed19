package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;

/**
 * A Bezier curve over [0, 1], of degree one less than its number of control points.
 */
public final class BezierCurve implements ParametricEvaluable {

	public static BezierCurve create(Point[] _controlPoints) {
		return new BezierCurve(_controlPoints.clone());
	}

	public Point[] controlPoints() {
		return m_controlPoints.clone();
	}

	@Override
	public Point[] evaluateAll(int _num, EvaluationType _type) {
		Point[] points = new Point[Math.max(1, _num)];
		for (int i = 0; i < points.length; i++) {
			points[i] = locus((points.length == 1) ? 0.0 : (double) i / (points.length - 1));
		}
		return points;
	}

	/**
	 * The point at _t in [0, 1], by de Casteljau's algorithm.
	 */
	public Point locus(double _t) {
		Point[] p = m_controlPoints.clone();
		for (int n = p.length - 1; n > 0; n--) {
			for (int i = 0; i < n; i++) {
				p[i] = Point.createXYZ(p[i].x() + (p[i + 1].x() - p[i].x()) * _t,
						p[i].y() + (p[i + 1].y() - p[i].y()) * _t,
						p[i].z() + (p[i + 1].z() - p[i].z()) * _t);
			}
		}
		return p[0];
	}

	private BezierCurve(Point[] _controlPoints) {
		m_controlPoints = _controlPoints;
	}

	private final Point[] m_controlPoints;
}
