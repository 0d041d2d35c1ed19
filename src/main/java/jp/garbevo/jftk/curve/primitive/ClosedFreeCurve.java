package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;

/**
 * A free curve whose last segment ends where its first begins.
 */
public class ClosedFreeCurve extends OpenFreeCurve {

	public static ClosedFreeCurve create(BezierCurve[] _beziers) {
		return new ClosedFreeCurve(_beziers.clone());
	}

	/**
	 * The closed free curve through the points and back to the first.
	 */
	public static ClosedFreeCurve createThrough(Point[] _points) {
		return new ClosedFreeCurve(beziersThrough(_points, true));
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
