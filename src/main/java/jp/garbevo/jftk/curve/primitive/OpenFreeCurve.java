package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A free curve of cubic Bezier segments, parameterized by segment index plus the local Bezier
 * parameter.
 */
public class OpenFreeCurve extends PrimitiveCurve {

	public static OpenFreeCurve create(BezierCurve[] _beziers) {
		return new OpenFreeCurve(_beziers.clone());
	}

	/**
	 * The free curve through the points, a cubic Bezier from each to the next with Catmull-Rom
	 * tangents.
	 */
	public static OpenFreeCurve createThrough(Point[] _points) {
		return new OpenFreeCurve(beziersThrough(_points, false));
	}

	public BezierCurve[] beziers() {
		return m_beziers.clone();
	}

	public int degree() {
		return m_beziers[0].controlPoints().length - 1;
	}

	@Override
	public Range range() {
		return Range.create(0.0, m_beziers.length);
	}

	@Override
	public Point locus(double _t) {
		int i = Math.max(0, Math.min(m_beziers.length - 1, (int) Math.floor(_t)));
		return m_beziers[i].locus(Math.max(0.0, Math.min(1.0, _t - i)));
	}

	@Override
	public BezierCurve[] convert() {
		return beziers();
	}

	@Override
	public OpenFreeCurve transform(TransformMatrix _mat) {
		BezierCurve[] beziers = new BezierCurve[m_beziers.length];
		for (int i = 0; i < beziers.length; i++) {
			Point[] cp = m_beziers[i].controlPoints();
			for (int j = 0; j < cp.length; j++) {
				cp[j] = cp[j].transform(_mat);
			}
			beziers[i] = BezierCurve.create(cp);
		}
		return rebuild(beziers);
	}

	@Override
	public OpenFreeCurve invert() {
		int n = m_beziers.length;
		BezierCurve[] beziers = new BezierCurve[n];
		for (int i = 0; i < n; i++) {
			Point[] cp = m_beziers[n - 1 - i].controlPoints();
			Point[] reversed = new Point[cp.length];
			for (int j = 0; j < cp.length; j++) {
				reversed[j] = cp[cp.length - 1 - j];
			}
			beziers[i] = BezierCurve.create(reversed);
		}
		return rebuild(beziers);
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * Catmull-Rom segments through the points; when _closed the points wrap around and the last
	 * segment returns to the first point.
	 */
	static BezierCurve[] beziersThrough(Point[] _points, boolean _closed) {
		int n = _points.length;
		int segments = _closed ? n : n - 1;
		BezierCurve[] beziers = new BezierCurve[segments];
		for (int i = 0; i < segments; i++) {
			Point p0 = _points[_closed ? (i - 1 + n) % n : Math.max(0, i - 1)];
			Point p1 = _points[i];
			Point p2 = _points[(i + 1) % n];
			Point p3 = _points[_closed ? (i + 2) % n : Math.min(n - 1, i + 2)];
			beziers[i] = BezierCurve.create(new Point[] {p1,
					p1.move((p2.x() - p0.x()) / 6.0, (p2.y() - p0.y()) / 6.0, (p2.z() - p0.z()) / 6.0),
					p2.move((p1.x() - p3.x()) / 6.0, (p1.y() - p3.y()) / 6.0, (p1.z() - p3.z()) / 6.0), p2});
		}
		return beziers;
	}

	/**
	 * The same kind of free curve with other segments.
	 */
	OpenFreeCurve rebuild(BezierCurve[] _beziers) {
		return new OpenFreeCurve(_beziers);
	}

	OpenFreeCurve(BezierCurve[] _beziers) {
		m_beziers = _beziers;
	}

	private final BezierCurve[] m_beziers;
}
