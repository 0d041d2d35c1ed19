package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A free curve of cubic Bezier segments, parameterized by segment index plus the local Bezier
 * parameter.
 */
public class OpenFreeCurve extends PrimitiveCurve {

	public static OpenFreeCurve create(BezierCurve[] _beziers) {
		return new OpenFreeCurve(_beziers.clone());
	}

	public BezierCurve[] beziers() {
		return m_beziers.clone();
	}

	public int degree() {
		return m_beziers[0].controlPoints().length - 1;
	}

	@Override
	public Range range() {
		return Range.create(0.0, m_beziers.length);
	}

	@Override
	public Point locus(double _t) {
		int i = Math.max(0, Math.min(m_beziers.length - 1, (int) Math.floor(_t)));
		return m_beziers[i].locus(Math.max(0.0, Math.min(1.0, _t - i)));
	}

	@Override
	public BezierCurve[] convert() {
		return beziers();
	}

	@Override
	public OpenFreeCurve transform(TransformMatrix _mat) {
		BezierCurve[] beziers = new BezierCurve[m_beziers.length];
		for (int i = 0; i < beziers.length; i++) {
			Point[] cp = m_beziers[i].controlPoints();
			for (int j = 0; j < cp.length; j++) {
				cp[j] = cp[j].transform(_mat);
			}
			beziers[i] = BezierCurve.create(cp);
		}
		return rebuild(beziers);
	}

	@Override
	public OpenFreeCurve invert() {
		int n = m_beziers.length;
		BezierCurve[] beziers = new BezierCurve[n];
		for (int i = 0; i < n; i++) {
			Point[] cp = m_beziers[n - 1 - i].controlPoints();
			Point[] reversed = new Point[cp.length];
			for (int j = 0; j < cp.length; j++) {
				reversed[j] = cp[cp.length - 1 - j];
			}
			beziers[i] = BezierCurve.create(reversed);
		}
		return rebuild(beziers);
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * The same kind of free curve with other segments.
	 */
	OpenFreeCurve rebuild(BezierCurve[] _beziers) {
		return new OpenFreeCurve(_beziers);
	}

	OpenFreeCurve(BezierCurve[] _beziers) {
		m_beziers = _beziers;
	}

	private final BezierCurve[] m_beziers;
}
