package jp.garbevo.jflib;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

public final class GestureRecognizer {

	public static GestureRecognizer create(String _modelPath) {
		return new GestureRecognizer();
	}

	public GestureEvent recognize(SplineCurve _fsc, Point[] _points) {
		throw new UnsupportedOperationException("gestures: issue 4");
	}
}
