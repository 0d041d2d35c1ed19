/*
 * An immutable pair of a necessity and a possibility. createTruthValue stores any two doubles as
 * given and checks no range or order.
 */
package jp.garbevo.jftk;

/**
 * A fuzzy truth value: its necessity and its possibility.
 */
public final class TruthValue {

	public static TruthValue createTruthValue(double _necessity, double _possibility) {
		return new TruthValue(_necessity, _possibility);
	}

	public double necessity() { return m_necessity; }

	public double possibility() { return m_possibility; }

	private TruthValue(double _necessity, double _possibility) {
		m_necessity = _necessity;
		m_possibility = _possibility;
	}

	private final double m_necessity;
	private final double m_possibility;
}
