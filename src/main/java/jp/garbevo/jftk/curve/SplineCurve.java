package jp.garbevo.jftk.curve;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A fuzzy spline curve (FSC): a Catmull-Rom spline through fuzzy control points, parameterized by
 * their drawing time in seconds. The fuzziness runs linearly between control points. It also
 * keeps how many centimetres of the screen one of its units is, so speeds and lengths can be
 * judged as drawn.
 */
public final class SplineCurve extends ParametricCurve {

	/**
	 * @param _controlPoints control points in strictly increasing time, at least one
	 * @param _lengthPerUnit centimetres of the screen per unit of the coordinates
	 */
	public static SplineCurve create(Point[] _controlPoints, double _lengthPerUnit) {
		return new SplineCurve(_controlPoints.clone(), _lengthPerUnit);
	}

	public Point[] controlPoints() {
		return m_controlPoints.clone();
	}

	public double lengthPerUnit() {
		return m_lengthPerUnit;
	}

	@Override
	public Range range() {
		return Range.create(m_controlPoints[0].time(), m_controlPoints[m_controlPoints.length - 1].time());
	}

	@Override
	public Point locus(double _t) {
		Point[] p = m_controlPoints;
		int last = p.length - 1;
		if (_t <= p[0].time() || last == 0) {
			return p[0];
		}
		if (_t >= p[last].time()) {
			return p[last];
		}
		int i = 0;
		while (p[i + 1].time() < _t) {
			i++;
		}
		Point p0 = p[Math.max(0, i - 1)];
		Point p1 = p[i];
		Point p2 = p[i + 1];
		Point p3 = p[Math.min(last, i + 2)];
		double u = (_t - p1.time()) / (p2.time() - p1.time());
		return Point.createXYZTF(catmullRom(p0.x(), p1.x(), p2.x(), p3.x(), u),
				catmullRom(p0.y(), p1.y(), p2.y(), p3.y(), u),
				catmullRom(p0.z(), p1.z(), p2.z(), p3.z(), u),
				_t, p1.fuzziness() + (p2.fuzziness() - p1.fuzziness()) * u);
	}

	@Override
	public SplineCurve transform(TransformMatrix _mat) {
		Point[] points = new Point[m_controlPoints.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = m_controlPoints[i].transform(_mat);
		}
		return new SplineCurve(points, m_lengthPerUnit / _mat.scalarize());
	}

	/**
	 * The curve run backwards: the control points in reverse order, at negated times.
	 */
	@Override
	public SplineCurve invert() {
		int n = m_controlPoints.length;
		Point[] points = new Point[n];
		for (int i = 0; i < n; i++) {
			Point p = m_controlPoints[n - 1 - i];
			points[i] = Point.createXYZTF(p.x(), p.y(), p.z(), -p.time(), p.fuzziness());
		}
		return new SplineCurve(points, m_lengthPerUnit);
	}

	/**
	 * The piece between times _start and _end: the loci there and the control points between.
	 */
	public SplineCurve part(double _start, double _end) {
		List<Point> points = new ArrayList<>();
		points.add(locus(_start));
		for (Point p : m_controlPoints) {
			if (p.time() > _start + TIME_EPSILON && p.time() < _end - TIME_EPSILON) {
				points.add(p);
			}
		}
		if (_end > _start + TIME_EPSILON) {
			points.add(locus(_end));
		}
		return new SplineCurve(points.toArray(new Point[points.size()]), m_lengthPerUnit);
	}

	private static double catmullRom(double _p0, double _p1, double _p2, double _p3, double _u) {
		return 0.5 * (2.0 * _p1 + (_p2 - _p0) * _u
				+ (2.0 * _p0 - 5.0 * _p1 + 4.0 * _p2 - _p3) * _u * _u
				+ (3.0 * _p1 - _p0 - 3.0 * _p2 + _p3) * _u * _u * _u);
	}

	private SplineCurve(Point[] _controlPoints, double _lengthPerUnit) {
		m_controlPoints = _controlPoints;
		m_lengthPerUnit = _lengthPerUnit;
	}

	/** Times closer than this are taken as one. */
	private static final double TIME_EPSILON = 1e-9;

	private final Point[] m_controlPoints;
	private final double m_lengthPerUnit;
}
