package jp.garbevo.jftk.blend;

import java.util.Comparator;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * A run of an input stroke's samples inside an existing curve's fuzzy tube: where it starts, the
 * existing sample each input sample lies nearest to (its match), the possibility of each lying in its
 * match, and how far the two agree in direction and speed there.
 */
public final class OverlappingRange {

	/**
	 * Orders ranges by their figural degree of overlapping, ascending.
	 */
	public static class FiguralDOLComparator implements Comparator<OverlappingRange> {

		public FiguralDOLComparator(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
			m_figuralTrue = _figuralTrue;
			m_stateTrue = _stateTrue;
		}

		@Override
		public int compare(OverlappingRange _a, OverlappingRange _b) {
			return Double.compare(_a.figuralDOL(m_figuralTrue, m_stateTrue), _b.figuralDOL(m_figuralTrue, m_stateTrue));
		}

		private final Sigmoid m_figuralTrue;
		private final Sigmoid m_stateTrue;
	}

	/**
	 * The figural degree of overlapping: the overlapping state, by _stateTrue, of the share of the
	 * shorter curve that the run covers, each sample counted by _figuralTrue of its possibility.
	 */
	public double figuralDOL(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
		double covered = 0.0;
		for (double p : m_possibilities) {
			covered += _figuralTrue.value(p);
		}
		return _stateTrue.value(covered / m_shorterSamples);
	}

	/**
	 * The kinetic degree of overlapping: the mean agreement of direction and speed, each sample
	 * counted by _figuralTrue of its possibility, graded by _kineticTrue.
	 */
	public double kineticDOL(Sigmoid _figuralTrue, Sigmoid _kineticTrue) {
		double agreement = 0.0;
		for (int i = 0; i < m_possibilities.length; i++) {
			agreement += _figuralTrue.value(m_possibilities[i]) * m_agreements[i] / m_possibilities.length;
		}
		return _kineticTrue.value(agreement);
	}

	/**
	 * The index of the run's first input sample among the input's samples.
	 */
	int from() { return m_from; }

	/**
	 * The index, among the existing curve's samples, of each input sample's match.
	 */
	int[] matches() { return m_matches.clone(); }

	/**
	 * Whether the input runs the other way from the existing curve here.
	 */
	boolean isReversed() {
		return m_matches[m_matches.length - 1] < m_matches[0];
	}

	OverlappingRange(int _from, int[] _matches, double[] _possibilities, double[] _agreements, int _shorterSamples) {
		m_from = _from;
		m_matches = _matches;
		m_possibilities = _possibilities;
		m_agreements = _agreements;
		m_shorterSamples = _shorterSamples;
	}

	/** Time between the samples of both curves, in seconds. */
	static final double SAMPLE_STEP = 0.01;

	/**
	 * The curve's samples, SAMPLE_STEP apart.
	 */
	static Point[] samples(SplineCurve _curve) {
		return _curve.evaluateAll(Math.max(2, (int) Math.ceil(_curve.range().length() / SAMPLE_STEP) + 1), SplineCurve.EvaluationType.TIME);
	}

	private final int m_from;
	private final int[] m_matches;
	private final double[] m_possibilities;
	private final double[] m_agreements;
	private final int m_shorterSamples;
}
