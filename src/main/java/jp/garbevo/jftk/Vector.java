package jp.garbevo.jftk;

/**
 * A free 3D vector.
 */
public final class Vector {

	/**
	 * The vector from _start to _end.
	 */
	public static Vector createSE(Point _start, Point _end) {
		return new Vector(_end.x() - _start.x(), _end.y() - _start.y(), _end.z() - _start.z());
	}

	public static Vector createXYZ(double _x, double _y, double _z) {
		return new Vector(_x, _y, _z);
	}

	public double x() { return m_x; }

	public double y() { return m_y; }

	public double z() { return m_z; }

	/**
	 * The unsigned angle to _v in radians; NaN when either vector has no length.
	 */
	public double angle(Vector _v) {
		double lengths = Math.sqrt((m_x * m_x + m_y * m_y + m_z * m_z) * (_v.m_x * _v.m_x + _v.m_y * _v.m_y + _v.m_z * _v.m_z));
		if (lengths == 0.0) {
			return Double.NaN;
		}
		double cos = (m_x * _v.m_x + m_y * _v.m_y + m_z * _v.m_z) / lengths;
		return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
	}

	private Vector(double _x, double _y, double _z) {
		m_x = _x;
		m_y = _y;
		m_z = _z;
	}

	private final double m_x;
	private final double m_y;
	private final double m_z;
}
