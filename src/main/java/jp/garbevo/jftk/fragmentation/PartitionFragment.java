package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A corner of a stroke: its body, the fuzzy corner point, and the points a short way before
 * (start) and after (end) it on the stroke. Either side may be missing (null) where a shape was
 * cut at the corner.
 */
public final class PartitionFragment extends Fragment {

	/**
	 * A partition with _base's body and the given sides.
	 */
	public static PartitionFragment create(PartitionFragment _base, Point _start, Point _end) {
		return new PartitionFragment(_base.m_body, _start, _end, _base.m_lengthPerUnit);
	}

	/**
	 * A partition at _body with the given sides, on a curve of _lengthPerUnit centimetres a unit.
	 */
	public static PartitionFragment createBSE(Point _body, Point _start, Point _end, double _lengthPerUnit) {
		return new PartitionFragment(_body, _start, _end, _lengthPerUnit);
	}

	public Point body() { return m_body; }

	public Point start() { return m_start; }

	public Point end() { return m_end; }

	/**
	 * The path through the corner: start, body and end, where present.
	 */
	@Override
	public SplineCurve curve() {
		List<Point> points = new ArrayList<>(3);
		if (m_start != null) {
			points.add(m_start);
		}
		points.add(m_body);
		if (m_end != null) {
			points.add(m_end);
		}
		return SplineCurve.create(points.toArray(new Point[points.size()]), m_lengthPerUnit);
	}

	/**
	 * The sides swap and the times are negated, as SplineCurve.invert does.
	 */
	@Override
	public PartitionFragment invert() {
		return new PartitionFragment(negateTime(m_body), negateTime(m_end), negateTime(m_start), m_lengthPerUnit);
	}

	@Override
	public PartitionFragment transform(TransformMatrix _mat) {
		return new PartitionFragment(m_body.transform(_mat), (m_start == null) ? null : m_start.transform(_mat),
				(m_end == null) ? null : m_end.transform(_mat), m_lengthPerUnit / _mat.scalarize());
	}

	private static Point negateTime(Point _p) {
		return (_p == null) ? null : Point.createXYZTF(_p.x(), _p.y(), _p.z(), -_p.time(), _p.fuzziness());
	}

	private PartitionFragment(Point _body, Point _start, Point _end, double _lengthPerUnit) {
		m_body = _body;
		m_start = _start;
		m_end = _end;
		m_lengthPerUnit = _lengthPerUnit;
	}

	private final Point m_body;
	private final Point m_start;
	private final Point m_end;
	private final double m_lengthPerUnit;
}
