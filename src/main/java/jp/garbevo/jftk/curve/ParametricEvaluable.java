package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;

/**
 * Something that can be sampled along its parameter.
 */
public interface ParametricEvaluable {

	/**
	 * How samples are spaced.
	 */
	enum EvaluationType {
		/** Evenly in the parameter, from its start to its end inclusive. */
		TIME
	}

	/**
	 * _num samples (at least one), spaced as _type says.
	 */
	Point[] evaluateAll(int _num, EvaluationType _type);
}
