package jp.garbevo.jftk.snapper;

import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;

/**
 * Snaps fuzzy points to the lattice points of a grid: a point snaps when the grade of snapping
 * beats the grade of not snapping, both taken of the possibility that the point and its nearest
 * lattice point (fuzzy by the grid's based fuzziness) coincide.
 */
public class IFGSSnapper {

	public static IFGSSnapper create(Sigmoid _true, Sigmoid _false) {
		return new IFGSSnapper(_true, _false);
	}

	/**
	 * The lattice point of _grid nearest to _point.
	 */
	public static Point snapBasedGrid(GridSpace _grid, Point _point) {
		Point unit = _point.transform(_grid.grid().inverse());
		return Point.createXYZ(Math.rint(unit.x()), Math.rint(unit.y()), Math.rint(unit.z())).transform(_grid.grid());
	}

	/**
	 * The grid this snapper snaps to on _grid.
	 */
	public GridSpace snappingGrid(GridSpace _grid) {
		return _grid;
	}

	/**
	 * The lattice point _point of fuzziness _fuzziness snaps to, or null when it does not snap.
	 */
	public Point snap(GridSpace _grid, Point _point, double _fuzziness) {
		GridSpace grid = snappingGrid(_grid);
		Point lattice = snapBasedGrid(grid, _point);
		Point fuzzy = Point.createXYZTF(_point.x(), _point.y(), _point.z(), 0.0, _fuzziness);
		double possibility = fuzzy.includedIn(Point.createXYZTF(lattice.x(), lattice.y(), lattice.z(), 0.0, grid.basedFuzziness())).possibility();
		return (m_true.value(possibility) > m_false.value(possibility)) ? lattice : null;
	}

	/**
	 * The lattice point _point snaps to, also added to _snapped; or, when it does not snap, _point
	 * itself as a crisp point.
	 */
	public Point snapOrKeep(GridSpace _grid, Point _point, double _fuzziness, List<Point> _snapped) {
		Point lattice = snap(_grid, _point, _fuzziness);
		if (lattice != null) {
			_snapped.add(lattice);
			return lattice;
		}
		return Point.createXYZ(_point.x(), _point.y(), _point.z());
	}

	IFGSSnapper(Sigmoid _true, Sigmoid _false) {
		m_true = _true;
		m_false = _false;
	}

	private final Sigmoid m_true;
	private final Sigmoid m_false;
}
