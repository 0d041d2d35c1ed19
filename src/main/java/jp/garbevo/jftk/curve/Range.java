/*
 * Holds a closed parameter interval as two immutable bounds; the constructor checks no order, so
 * length() is negative when end lies before start.
 */
package jp.garbevo.jftk.curve;

/**
 * A closed parameter interval [start, end].
 */
public final class Range {

	public static Range create(double _start, double _end) {
		return new Range(_start, _end);
	}

	public double start() { return m_start; }

	public double end() { return m_end; }

	public double length() { return m_end - m_start; }

	private Range(double _start, double _end) {
		m_start = _start;
		m_end = _end;
	}

	private final double m_start;
	private final double m_end;
}
