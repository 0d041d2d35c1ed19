/*
 * A matrix of doubles that never changes: create and elements copy every row, and plus and product
 * return new instances without altering either operand.
 */
package jp.garbevo.jftk;

/**
 * A general matrix of doubles; the elements are copied in and out.
 */
public final class Matrix {

	public static Matrix create(double[][] _elements) {
		return new Matrix(copy(_elements));
	}

	/**
	 * The element-wise sum.
	 */
	public Matrix plus(Matrix _m) {
		// Starts from a copy of this matrix and adds _m's matching entries. _m needs at least this
		// matrix's rows and row lengths, or an ArrayIndexOutOfBoundsException is thrown.
		double[][] sum = copy(m_elements);
		for (int i = 0; i < sum.length; i++) {
			for (int j = 0; j < sum[i].length; j++) {
				sum[i][j] += _m.m_elements[i][j];
			}
		}
		return new Matrix(sum);
	}

	/**
	 * The matrix product this · _m.
	 */
	public Matrix product(Matrix _m) {
		// The result has this matrix's row count and _m's first-row length. For example, 2x3 times
		// 3x4 gives 2x4, with each entry summed over _m's 3 rows.
		int n = _m.m_elements[0].length;
		double[][] product = new double[m_elements.length][n];
		for (int i = 0; i < m_elements.length; i++) {
			for (int j = 0; j < n; j++) {
				for (int k = 0; k < _m.m_elements.length; k++) {
					product[i][j] += m_elements[i][k] * _m.m_elements[k][j];
				}
			}
		}
		return new Matrix(product);
	}

	public double[][] elements() {
		return copy(m_elements);
	}

	private static double[][] copy(double[][] _elements) {
		double[][] copy = new double[_elements.length][];
		for (int i = 0; i < _elements.length; i++) {
			// Each row is cloned, because cloning only the outer array would share the rows with
			// the caller.
			copy[i] = _elements[i].clone();
		}
		return copy;
	}

	private Matrix(double[][] _elements) {
		m_elements = _elements;
	}

	private final double[][] m_elements;
}
