/*
 * Holds a segment between two points, its parameter running from zero to their distance; transform
 * maps both ends and invert swaps them, each giving a new line. convert gives one cubic Bezier
 * whose inner control points lie at a third and two thirds of the length, so it traces the segment
 * evenly.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A line segment, parameterized by the length from its start.
 */
public class Line extends PrimitiveCurve {

	public static Line create(Point _start, Point _end) {
		return new Line(_start, _end);
	}

	public Point start() { return m_start; }

	public Point end() { return m_end; }

	@Override
	public Range range() {
		return Range.create(0.0, m_start.distance(m_end));
	}

	@Override
	public Point locus(double _t) {
		double length = m_start.distance(m_end);
		// A zero-length segment gives rate zero, so every locus is its start; length 6 and _t 2
		// give rate 1/3.
		double rate = (length == 0.0) ? 0.0 : _t / length;
		// At or past the end the end's own coordinates are returned; _t below zero is not clamped
		// and lies before the start.
		if (rate >= 1.0) {
			return Point.createXYZ(m_end.x(), m_end.y(), m_end.z());
		}
		return Point.createXYZ(m_start.x() + (m_end.x() - m_start.x()) * rate,
				m_start.y() + (m_end.y() - m_start.y()) * rate,
				m_start.z() + (m_end.z() - m_start.z()) * rate);
	}

	@Override
	public BezierCurve[] convert() {
		double length = m_start.distance(m_end);
		return new BezierCurve[] {BezierCurve.create(new Point[] {m_start, locus(length / 3.0), locus(length * 2.0 / 3.0), m_end})};
	}

	@Override
	public Line transform(TransformMatrix _mat) {
		return new Line(m_start.transform(_mat), m_end.transform(_mat));
	}

	@Override
	public Line invert() {
		return new Line(m_end, m_start);
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	private Line(Point _start, Point _end) {
		m_start = _start;
		m_end = _end;
	}

	private final Point m_start;
	private final Point m_end;
}
