package jp.garbevo.jftk;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A fuzzy point: a position, the time it was drawn at (seconds) and its fuzziness, the radius of
 * the cone-shaped membership around the position. Equality is by value.
 */
public final class Point {

	/**
	 * Creates a crisp point at time 0.
	 */
	public static Point createXYZ(double _x, double _y, double _z) {
		return new Point(_x, _y, _z, 0.0, 0.0);
	}

	/**
	 * Creates a crisp point drawn at time _t.
	 */
	public static Point createXYZT(double _x, double _y, double _z, double _t) {
		return new Point(_x, _y, _z, _t, 0.0);
	}

	/**
	 * Creates a point drawn at time _t with fuzziness _f.
	 */
	public static Point createXYZTF(double _x, double _y, double _z, double _t, double _f) {
		return new Point(_x, _y, _z, _t, _f);
	}

	/**
	 * Length of the polyline through the points; 0 for fewer than two.
	 */
	public static double length(Point[] _points) {
		double length = 0.0;
		for (int i = 1; i < _points.length; i++) {
			length += _points[i].distance(_points[i - 1]);
		}
		return length;
	}

	public double x() { return m_x; }

	public double y() { return m_y; }

	public double z() { return m_z; }

	public double time() { return m_time; }

	public double fuzziness() { return m_fuzziness; }

	/**
	 * Returns this point shifted by the given amounts.
	 */
	public Point move(double _dx, double _dy, double _dz) {
		return new Point(m_x + _dx, m_y + _dy, m_z + _dz, m_time, m_fuzziness);
	}

	/**
	 * Applies the matrix to the position; the time is kept and the fuzziness is scaled by the
	 * matrix's scale factor.
	 */
	public Point transform(TransformMatrix _mat) {
		double[] p = {m_x, m_y, m_z, 1.0};
		double[] q = new double[3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				q[i] += _mat.get(i, j) * p[j];
			}
		}
		return new Point(q[0], q[1], q[2], m_time, m_fuzziness * _mat.scalarize());
	}

	public double distance(Point _p) {
		double dx = m_x - _p.m_x;
		double dy = m_y - _p.m_y;
		double dz = m_z - _p.m_z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Grade of this fuzzy point lying in _p. With d the distance and fa, fb the two fuzzinesses,
	 * possibility = max(0, 1 - d/(fa+fb)) and necessity = max(0, (fb - d)/(fa+fb)); two crisp
	 * points are both 1 when they coincide, else both 0.
	 */
	public TruthValue includedIn(Point _p) {
		double d = distance(_p);
		double sum = m_fuzziness + _p.m_fuzziness;
		if (sum <= 0.0) {
			double crisp = (d == 0.0) ? 1.0 : 0.0;
			return TruthValue.createTruthValue(crisp, crisp);
		}
		double possibility = Math.max(0.0, 1.0 - d / sum);
		double necessity = Math.max(0.0, (_p.m_fuzziness - d) / sum);
		return TruthValue.createTruthValue(necessity, possibility);
	}

	@Override
	public boolean equals(Object _obj) {
		if (!(_obj instanceof Point)) {
			return false;
		}
		Point p = (Point) _obj;
		return Double.compare(m_x, p.m_x) == 0 && Double.compare(m_y, p.m_y) == 0
				&& Double.compare(m_z, p.m_z) == 0 && Double.compare(m_time, p.m_time) == 0
				&& Double.compare(m_fuzziness, p.m_fuzziness) == 0;
	}

	@Override
	public int hashCode() {
		int hash = Double.hashCode(m_x);
		hash = 31 * hash + Double.hashCode(m_y);
		hash = 31 * hash + Double.hashCode(m_z);
		hash = 31 * hash + Double.hashCode(m_time);
		return 31 * hash + Double.hashCode(m_fuzziness);
	}

	@Override
	public String toString() {
		return "(" + m_x + ", " + m_y + ", " + m_z + ")";
	}

	private Point(double _x, double _y, double _z, double _time, double _fuzziness) {
		m_x = _x;
		m_y = _y;
		m_z = _z;
		m_time = _time;
		m_fuzziness = _fuzziness;
	}

	private final double m_x;
	private final double m_y;
	private final double m_z;
	private final double m_time;
	private final double m_fuzziness;
}
