package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A recognized primitive: a line, an arc of a circle or an ellipse, or a free curve. Its
 * transform and invert give the same kind of primitive.
 */
public abstract class PrimitiveCurve extends ParametricCurve {

	/**
	 * The primitive as cubic Bezier curves, four control points each.
	 */
	public abstract BezierCurve[] convert();

	public abstract boolean isClosed();

	/**
	 * The frame at _center whose x axis points at _angle in the xy plane and whose y axis is that
	 * turned by +90 degrees, or by -90 degrees when _mirrored.
	 */
	public static TransformMatrix posture(Point _center, double _angle, boolean _mirrored) {
		double c = Math.cos(_angle);
		double s = Math.sin(_angle);
		double m = _mirrored ? -1.0 : 1.0;
		return TransformMatrix.create(new double[][] {
				{c, -s * m, 0.0, _center.x()},
				{s, c * m, 0.0, _center.y()},
				{0.0, 0.0, 1.0, _center.z()},
				{0.0, 0.0, 0.0, 1.0}});
	}

	/**
	 * The frame _posture after _mat: its origin and unit axes mapped by _mat, so a similarity
	 * keeps the frame orthonormal (mirrored when _mat mirrors).
	 */
	static TransformMatrix transformPosture(TransformMatrix _posture, TransformMatrix _mat) {
		Point origin = Point.createXYZ(_posture.get(0, 3), _posture.get(1, 3), _posture.get(2, 3)).transform(_mat);
		double[][] elements = TransformMatrix.identity().elements();
		for (int k = 0; k < 3; k++) {
			Point axis = Point.createXYZ(_posture.get(0, 3) + _posture.get(0, k), _posture.get(1, 3) + _posture.get(1, k),
					_posture.get(2, 3) + _posture.get(2, k)).transform(_mat);
			double length = axis.distance(origin);
			elements[0][k] = (axis.x() - origin.x()) / length;
			elements[1][k] = (axis.y() - origin.y()) / length;
			elements[2][k] = (axis.z() - origin.z()) / length;
		}
		elements[0][3] = origin.x();
		elements[1][3] = origin.y();
		elements[2][3] = origin.z();
		return TransformMatrix.create(elements);
	}
}
