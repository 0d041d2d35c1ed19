package jp.garbevo.jftk.fuzzysplinecurve;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Turns input points into a fuzzy spline curve.
 */
public interface FSCCreater {

	/**
	 * @return the curve, or null when the points hold fewer than two distinct times
	 */
	SplineCurve createFSC(Point[] _points);
}
