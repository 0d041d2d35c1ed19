package jp.garbevo.jftk.snapper;

import jp.garbevo.jftk.Sigmoid;

/**
 * Snaps to the lattice of the grid divided gridNum times (each time by the grid's factor).
 */
public final class MFGSSnapper extends IFGSSnapper {

	public static MFGSSnapper create(Sigmoid _true, Sigmoid _false, int _gridNum) {
		return new MFGSSnapper(_true, _false, _gridNum);
	}

	@Override
	public GridSpace snappingGrid(GridSpace _grid) {
		GridSpace grid = _grid;
		for (int i = 0; i < m_gridNum; i++) {
			grid = grid.upResolution();
		}
		return grid;
	}

	private MFGSSnapper(Sigmoid _true, Sigmoid _false, int _gridNum) {
		super(_true, _false);
		m_gridNum = _gridNum;
	}

	private final int m_gridNum;
}
