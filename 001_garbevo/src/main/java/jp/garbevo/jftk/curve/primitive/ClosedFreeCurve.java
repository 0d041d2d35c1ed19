package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.BezierCurve;

/**
 * A free curve whose last segment ends where its first begins.
 */
public class ClosedFreeCurve extends OpenFreeCurve {

	public static ClosedFreeCurve create(BezierCurve[] _beziers) {
		return new ClosedFreeCurve(_beziers.clone());
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	OpenFreeCurve rebuild(BezierCurve[] _beziers) {
		return new ClosedFreeCurve(_beziers);
	}

	private ClosedFreeCurve(BezierCurve[] _beziers) {
		super(_beziers);
	}
}
