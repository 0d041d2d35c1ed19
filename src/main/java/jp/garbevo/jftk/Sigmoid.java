package jp.garbevo.jftk;

/**
 * The logistic function 1/(1+exp(-(gain*x + bias))); a gain of Double.MAX_VALUE makes it a step.
 */
public final class Sigmoid {

	public static Sigmoid create(double _gain, double _bias) {
		return new Sigmoid(_gain, _bias);
	}

	public double value(double _x) {
		return 1.0 / (1.0 + Math.exp(-(m_gain * _x + m_bias)));
	}

	private Sigmoid(double _gain, double _bias) {
		m_gain = _gain;
		m_bias = _bias;
	}

	private final double m_gain;
	private final double m_bias;
}
