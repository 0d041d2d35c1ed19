package jp.garbevo.jftk.blend;

import jp.garbevo.jftk.curve.SplineCurve;

public final class OverlappingRangeFinder {

	public static OverlappingRange[] find(SplineCurve _existed, SplineCurve _input, double _threshold) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}
}
