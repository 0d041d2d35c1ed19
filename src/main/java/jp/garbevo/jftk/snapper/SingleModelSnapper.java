package jp.garbevo.jftk.snapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Snaps each recognized primitive of a stroke on its own model: line and arc ends, and the
 * centres of circles and ellipses, snap through the point snapper. Where two primitives meet at a
 * partition, both ends become that partition's body, snapped when it snaps, so they share one
 * point.
 */
public final class SingleModelSnapper implements FuzzyObjectSnapper {

	public static SingleModelSnapper create(IFGSSnapper _snapper) {
		return new SingleModelSnapper(_snapper);
	}

	@Override
	public Map<Fragment, ShapedResult> snap(Map<Fragment, RecognitionResult> _recognized, List<Fragment> _fragments, GridSpace _grid) {
		Map<Fragment, ShapedResult> results = new HashMap<>();
		int size = _fragments.size();
		for (int i = 0; i < size; i++) {
			RecognitionResult recognition = _recognized.get(_fragments.get(i));
			if (recognition != null) {
				results.put(_fragments.get(i), shape(recognition, _grid, body(_fragments, i - 1), body(_fragments, i + 1)));
			}
		}
		return results;
	}

	@Override
	public ShapedResult snap(RecognitionResult _recognition, GridSpace _grid, SplineCurve _inputFsc) {
		return shape(_recognition, _grid, null, null);
	}

	/**
	 * The body of the partition at _index, or null when there is none.
	 */
	private static Point body(List<Fragment> _fragments, int _index) {
		boolean isPartition = _index >= 0 && _index < _fragments.size() && _fragments.get(_index) instanceof PartitionFragment;
		return isPartition ? ((PartitionFragment) _fragments.get(_index)).body() : null;
	}

	/**
	 * The primitive with its feature points snapped; _start and _end are the bodies of the
	 * partitions before and after it, or null.
	 */
	private ShapedResult shape(RecognitionResult _recognition, GridSpace _grid, Point _start, Point _end) {
		PrimitiveCurve curve = _recognition.curve();
		double fuzziness = _recognition.fuzziness();
		List<Point> snapped = new ArrayList<>();
		BoundingBox box = null;
		if (curve instanceof Line) {
			Line line = (Line) curve;
			curve = Line.create(end(_start, line.start(), fuzziness, _grid, snapped), end(_end, line.end(), fuzziness, _grid, snapped));
		} else if (curve instanceof OpenFreeCurve) {
			if (!curve.isClosed()) {
				BezierCurve[] beziers = ((OpenFreeCurve) curve).beziers();
				int last = beziers.length - 1;
				beziers[0] = moveEnd(beziers[0], 0, end(_start, beziers[0].controlPoints()[0], fuzziness, _grid, snapped));
				beziers[last] = moveEnd(beziers[last], 3, end(_end, beziers[last].controlPoints()[3], fuzziness, _grid, snapped));
				curve = OpenFreeCurve.create(beziers);
			}
		} else if (curve.isClosed()) {
			EllipticArc whole = (EllipticArc) curve;
			Point center = m_snapper.snap(_grid, whole.center(), fuzziness);
			if (center != null) {
				snapped.add(center);
				Point from = whole.center();
				curve = whole.transform(TransformMatrix.translation(center.x() - from.x(), center.y() - from.y(), center.z() - from.z()));
			}
			box = BoundingBox.create((EllipticArc) curve);
		} else if (curve instanceof CircularArc) {
			Range range = curve.range();
			Point start = end(_start, curve.locus(range.start()), fuzziness, _grid, snapped);
			Point end = end(_end, curve.locus(range.end()), fuzziness, _grid, snapped);
			CircularArc through = arcThrough(start, curve.locus(range.start() + range.length() / 2.0), end);
			curve = (through == null) ? curve : through;
		} else {
			EllipticArc arc = (EllipticArc) curve;
			Range range = arc.range();
			double start = angleOf(arc, end(_start, arc.locus(range.start()), fuzziness, _grid, snapped), range.start());
			double end = angleOf(arc, end(_end, arc.locus(range.end()), fuzziness, _grid, snapped), range.end());
			curve = EllipticArc.create(arc.posture(), arc.majorRadius(), arc.minorRadius(), Range.create(start, Math.max(start, end)));
		}
		GridSpace[] grids = new GridSpace[snapped.size()];
		Arrays.fill(grids, m_snapper.snappingGrid(_grid));
		return ShapedResult.create(curve, snapped.toArray(new Point[snapped.size()]), grids, box);
	}

	/**
	 * An end of a primitive: the partition body _joint when there is one, else its own end _point;
	 * snapped (and added to _snapped) when it snaps.
	 */
	private Point end(Point _joint, Point _point, double _fuzziness, GridSpace _grid, List<Point> _snapped) {
		return (_joint != null) ? m_snapper.snapOrKeep(_grid, _joint, _joint.fuzziness(), _snapped)
				: m_snapper.snapOrKeep(_grid, _point, _fuzziness, _snapped);
	}

	/**
	 * The Bezier with its control point _index (0 or 3) at _point, the next inner control point
	 * moved by as much.
	 */
	private static BezierCurve moveEnd(BezierCurve _bezier, int _index, Point _point) {
		Point[] cp = _bezier.controlPoints();
		int inner = (_index == 0) ? 1 : 2;
		cp[inner] = cp[inner].move(_point.x() - cp[_index].x(), _point.y() - cp[_index].y(), _point.z() - cp[_index].z());
		cp[_index] = _point;
		return BezierCurve.create(cp);
	}

	/**
	 * The circular arc from _start through _middle to _end, or null when they lie on a line.
	 */
	private static CircularArc arcThrough(Point _start, Point _middle, Point _end) {
		double ax = _start.x(), ay = _start.y();
		double bx = _middle.x(), by = _middle.y();
		double cx = _end.x(), cy = _end.y();
		double d = 2.0 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		if (Math.abs(d) < 1e-9) {
			return null;
		}
		double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
		Point center = Point.createXYZ((a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d,
				(a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d, _start.z());
		double startAngle = Math.atan2(ay - center.y(), ax - center.x());
		double toMiddle = positiveAngle(Math.atan2(by - center.y(), bx - center.x()) - startAngle);
		double toEnd = positiveAngle(Math.atan2(cy - center.y(), cx - center.x()) - startAngle);
		double sweep = (toMiddle < toEnd) ? toEnd : toEnd - 2.0 * Math.PI;
		return CircularArc.create(PrimitiveCurve.posture(center, startAngle, sweep < 0.0), center.distance(_start),
				Range.create(0.0, Math.abs(sweep)));
	}

	private static double positiveAngle(double _angle) {
		return _angle - 2.0 * Math.PI * Math.floor(_angle / (2.0 * Math.PI));
	}

	/**
	 * The parameter of _arc nearest (modulo a turn) to _near at which its locus lies toward _point.
	 */
	private static double angleOf(EllipticArc _arc, Point _point, double _near) {
		Point local = _point.transform(_arc.posture().inverse());
		double angle = Math.atan2(local.y() / _arc.minorRadius(), local.x() / _arc.majorRadius());
		return angle + 2.0 * Math.PI * Math.rint((_near - angle) / (2.0 * Math.PI));
	}

	private SingleModelSnapper(IFGSSnapper _snapper) {
		m_snapper = _snapper;
	}

	private final IFGSSnapper m_snapper;
}
