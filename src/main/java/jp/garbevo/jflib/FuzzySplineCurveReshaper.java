package jp.garbevo.jflib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;

/**
 * Reshapes a free curve between two partitions so that it ends exactly at their bodies (snapped
 * to the grid where they snap), the points its neighbours end at too.
 */
public final class FuzzySplineCurveReshaper {

	public static FuzzySplineCurveReshaper create(IFGSSnapper _snapper, int _fmpsNum) {
		return new FuzzySplineCurveReshaper(_snapper, _fmpsNum);
	}

	/**
	 * @param _fragment the fragment of the free curve
	 * @param _fsc its curve
	 * @param _start the partition before it
	 * @param _end the partition after it
	 * @param _grid the grid
	 * @param _snap whether the bodies snap to the grid
	 * @return the free curve through the curve's samples from one body to the other
	 */
	public ShapedResult convert(IdentificationFragment _fragment, SplineCurve _fsc, PartitionFragment _start, PartitionFragment _end,
			GridSpace _grid, boolean _snap) {
		List<Point> snapped = new ArrayList<>(2);
		Point[] through = _fsc.evaluateAll(m_fmpsNum / 3 + 2, SplineCurve.EvaluationType.TIME);
		through[0] = end(_start.body(), _grid, _snap, snapped);
		through[through.length - 1] = end(_end.body(), _grid, _snap, snapped);
		GridSpace[] grids = new GridSpace[snapped.size()];
		Arrays.fill(grids, m_snapper.snappingGrid(_grid));
		return ShapedResult.create(OpenFreeCurve.createThrough(through), snapped.toArray(new Point[snapped.size()]), grids, null);
	}

	/**
	 * The body, snapped (and added to _snapped) when snapping is asked for and it snaps.
	 */
	private Point end(Point _body, GridSpace _grid, boolean _snap, List<Point> _snapped) {
		return _snap ? m_snapper.snapOrKeep(_grid, _body, _body.fuzziness(), _snapped) : Point.createXYZ(_body.x(), _body.y(), _body.z());
	}

	private FuzzySplineCurveReshaper(IFGSSnapper _snapper, int _fmpsNum) {
		m_snapper = _snapper;
		m_fmpsNum = _fmpsNum;
	}

	private final IFGSSnapper m_snapper;
	private final int m_fmpsNum;
}
