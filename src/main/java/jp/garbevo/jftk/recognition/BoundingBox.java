package jp.garbevo.jftk.recognition;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * The box around a whole ellipse or circle, in its posture: its four quarters are the small
 * rectangles, and the ends of its two axes are its diametral feature points.
 */
public final class BoundingBox {

	public static BoundingBox create(EllipticArc _arc) {
		return new BoundingBox(_arc.posture(), _arc.majorRadius(), _arc.minorRadius());
	}

	/**
	 * The ends of the two axes.
	 */
	public Point[] getDiametralFeaturePoints() {
		return new Point[] {onFrame(m_a, 0.0), onFrame(0.0, m_b), onFrame(-m_a, 0.0), onFrame(0.0, -m_b)};
	}

	public int getSmallRectLength() {
		return 4;
	}

	/**
	 * The corners of quarter _index (0 to 3, counter-clockwise in the posture from +x, +y), a new
	 * array on every call.
	 */
	public Point[] getSmallRectangle(int _index) {
		double sx = (_index == 0 || _index == 3) ? m_a : -m_a;
		double sy = (_index < 2) ? m_b : -m_b;
		return new Point[] {onFrame(0.0, 0.0), onFrame(sx, 0.0), onFrame(sx, sy), onFrame(0.0, sy)};
	}

	private Point onFrame(double _x, double _y) {
		return Point.createXYZ(_x, _y, 0.0).transform(m_posture);
	}

	private BoundingBox(TransformMatrix _posture, double _a, double _b) {
		m_posture = _posture;
		m_a = _a;
		m_b = _b;
	}

	private final TransformMatrix m_posture;
	private final double m_a;
	private final double m_b;
}
