package jp.garbevo.jftk.curve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A curve given by its locus over a parameter range.
 */
public abstract class ParametricCurve implements ParametricEvaluable {

	public abstract Range range();

	/**
	 * The point at parameter _t of range().
	 */
	public abstract Point locus(double _t);

	/**
	 * The same kind of curve, mapped by _mat.
	 */
	public abstract ParametricCurve transform(TransformMatrix _mat);

	/**
	 * The same kind of curve, traversed the other way.
	 */
	public abstract ParametricCurve invert();

	@Override
	public Point[] evaluateAll(int _num, EvaluationType _type) {
		Range range = range();
		Point[] points = new Point[Math.max(1, _num)];
		for (int i = 0; i < points.length; i++) {
			double rate = (points.length == 1) ? 0.0 : (double) i / (points.length - 1);
			points[i] = locus(range.start() + rate * range.length());
		}
		return points;
	}

	public Point evaluateAtStart() {
		return locus(range().start());
	}

	public Point evaluateAtEnd() {
		return locus(range().end());
	}
}
