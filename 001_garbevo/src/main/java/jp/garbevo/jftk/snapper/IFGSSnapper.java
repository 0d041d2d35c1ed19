package jp.garbevo.jftk.snapper;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;

/**
 * Snaps fuzzy points to the lattice points of one grid.
 */
public class IFGSSnapper {

	public static IFGSSnapper create(Sigmoid _true, Sigmoid _false) {
		return new IFGSSnapper();
	}

	/**
	 * The lattice point of _grid nearest to _point.
	 */
	public static Point snapBasedGrid(GridSpace _grid, Point _point) {
		Point unit = _point.transform(_grid.grid().inverse());
		return Point.createXYZ(Math.rint(unit.x()), Math.rint(unit.y()), Math.rint(unit.z())).transform(_grid.grid());
	}
}
