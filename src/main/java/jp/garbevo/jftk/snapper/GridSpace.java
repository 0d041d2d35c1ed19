package jp.garbevo.jftk.snapper;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A grid: the map from unit-grid space to model space, the fuzziness of its lattice points and the
 * factor between neighbouring resolutions.
 */
public final class GridSpace {

	public static GridSpace create(TransformMatrix _grid, double _basedFuzziness, int _factor) {
		return new GridSpace(_grid, _basedFuzziness, _factor);
	}

	public TransformMatrix grid() { return m_grid; }

	public double basedFuzziness() { return m_basedFuzziness; }

	public int factor() { return m_factor; }

	/**
	 * The grid factor times finer, about the same origin.
	 */
	public GridSpace upResolution() {
		return new GridSpace(TransformMatrix.scaling(1.0 / m_factor).product(m_grid), m_basedFuzziness / m_factor, m_factor);
	}

	/**
	 * The grid factor times coarser, about the same origin.
	 */
	public GridSpace downResolution() {
		return new GridSpace(TransformMatrix.scaling(m_factor).product(m_grid), m_basedFuzziness * m_factor, m_factor);
	}

	private GridSpace(TransformMatrix _grid, double _basedFuzziness, int _factor) {
		m_grid = _grid;
		m_basedFuzziness = _basedFuzziness;
		m_factor = _factor;
	}

	private final TransformMatrix m_grid;
	private final double m_basedFuzziness;
	private final int m_factor;
}
