package jp.garbevo.jftk.transform;

import java.util.Arrays;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;

/**
 * A 4x4 homogeneous transform for column vectors, translation in column 3. The elements are
 * copied in and out. a.product(b) applies a, then b.
 */
public final class TransformMatrix {

	public static TransformMatrix create(double[][] _elements) {
		double[][] elements = new double[4][];
		for (int i = 0; i < 4; i++) {
			elements[i] = Arrays.copyOf(_elements[i], 4);
		}
		return new TransformMatrix(elements);
	}

	public static TransformMatrix identity() {
		return scaling(1.0);
	}

	/**
	 * Rotation by _angle about _axis through the origin; a positive angle about +z turns +x
	 * toward +y.
	 */
	public static TransformMatrix rotation(double _angle, Vector _axis) {
		double length = Math.sqrt(_axis.x() * _axis.x() + _axis.y() * _axis.y() + _axis.z() * _axis.z());
		double x = _axis.x() / length;
		double y = _axis.y() / length;
		double z = _axis.z() / length;
		double c = Math.cos(_angle);
		double s = Math.sin(_angle);
		double t = 1.0 - c;
		return new TransformMatrix(new double[][] {
				{t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0.0},
				{t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0.0},
				{t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0.0},
				{0.0, 0.0, 0.0, 1.0}});
	}

	/**
	 * Uniform scaling about the origin.
	 */
	public static TransformMatrix scaling(double _rate) {
		return new TransformMatrix(new double[][] {
				{_rate, 0.0, 0.0, 0.0},
				{0.0, _rate, 0.0, 0.0},
				{0.0, 0.0, _rate, 0.0},
				{0.0, 0.0, 0.0, 1.0}});
	}

	public static TransformMatrix translation(double _x, double _y, double _z) {
		return new TransformMatrix(new double[][] {
				{1.0, 0.0, 0.0, _x},
				{0.0, 1.0, 0.0, _y},
				{0.0, 0.0, 1.0, _z},
				{0.0, 0.0, 0.0, 1.0}});
	}

	/**
	 * The transform that applies this, then _mat (the matrix _mat · this).
	 */
	public TransformMatrix product(TransformMatrix _mat) {
		double[][] product = new double[4][4];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < 4; k++) {
					product[i][j] += _mat.m_elements[i][k] * m_elements[k][j];
				}
			}
		}
		return new TransformMatrix(product);
	}

	/**
	 * This transform followed by a rotation about _center.
	 */
	public TransformMatrix rotate(double _angle, Vector _axis, Point _center) {
		return aboutPoint(rotation(_angle, _axis), _center);
	}

	/**
	 * This transform followed by a scaling about _center.
	 */
	public TransformMatrix scale(double _rate, Point _center) {
		return aboutPoint(scaling(_rate), _center);
	}

	/**
	 * The inverse, by Gauss-Jordan elimination with partial pivoting.
	 */
	public TransformMatrix inverse() {
		double[][] a = elements();
		double[][] inv = identity().m_elements;
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
					pivot = row;
				}
			}
			double[] tmp = a[col]; a[col] = a[pivot]; a[pivot] = tmp;
			tmp = inv[col]; inv[col] = inv[pivot]; inv[pivot] = tmp;
			double p = a[col][col];
			for (int j = 0; j < 4; j++) {
				a[col][j] /= p;
				inv[col][j] /= p;
			}
			for (int row = 0; row < 4; row++) {
				double f = a[row][col];
				if (row != col && f != 0.0) {
					for (int j = 0; j < 4; j++) {
						a[row][j] -= f * a[col][j];
						inv[row][j] -= f * inv[col][j];
					}
				}
			}
		}
		return new TransformMatrix(inv);
	}

	public double get(int _row, int _column) {
		return m_elements[_row][_column];
	}

	/**
	 * The scale factor: the cube root of |det| of the upper-left 3x3 block.
	 */
	public double scalarize() {
		double[][] m = m_elements;
		double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
				- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		return Math.cbrt(Math.abs(det));
	}

	public double[][] elements() {
		return create(m_elements).m_elements;
	}

	@Override
	public boolean equals(Object _obj) {
		return _obj instanceof TransformMatrix && Arrays.deepEquals(m_elements, ((TransformMatrix) _obj).m_elements);
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(m_elements);
	}

	private TransformMatrix aboutPoint(TransformMatrix _mat, Point _center) {
		return product(translation(-_center.x(), -_center.y(), -_center.z()))
				.product(_mat)
				.product(translation(_center.x(), _center.y(), _center.z()));
	}

	private TransformMatrix(double[][] _elements) {
		m_elements = _elements;
	}

	private final double[][] m_elements;
}
