package jp.garbevo.jftk.curve.primitive;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An arc of an ellipse, parameterized by angle: locus(t) = posture * (a cos t, b sin t, 0) with
 * start &lt; end. The posture is the ellipse's frame; it may mirror y, which is how an arc drawn
 * the other way round is held.
 */
public class EllipticArc extends PrimitiveCurve {

	public static EllipticArc create(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		return new EllipticArc(_posture, _majorRadius, _minorRadius, _range);
	}

	public Point center() {
		return Point.createXYZ(m_posture.get(0, 3), m_posture.get(1, 3), m_posture.get(2, 3));
	}

	public double majorRadius() { return m_majorRadius; }

	public double minorRadius() { return m_minorRadius; }

	public TransformMatrix posture() { return m_posture; }

	@Override
	public Range range() { return m_range; }

	@Override
	public Point locus(double _t) {
		return Point.createXYZ(m_majorRadius * Math.cos(_t), m_minorRadius * Math.sin(_t), 0.0).transform(m_posture);
	}

	/**
	 * Cubic Beziers of at most 90 degrees each.
	 */
	@Override
	public BezierCurve[] convert() {
		int num = Math.max(1, (int) Math.ceil(m_range.length() / (Math.PI / 2.0) - 1e-9));
		double step = m_range.length() / num;
		double k = 4.0 / 3.0 * Math.tan(step / 4.0);
		List<BezierCurve> beziers = new ArrayList<>(num);
		for (int i = 0; i < num; i++) {
			double t0 = m_range.start() + step * i;
			double t1 = t0 + step;
			beziers.add(BezierCurve.create(new Point[] {
					onFrame(Math.cos(t0), Math.sin(t0)),
					onFrame(Math.cos(t0) - k * Math.sin(t0), Math.sin(t0) + k * Math.cos(t0)),
					onFrame(Math.cos(t1) + k * Math.sin(t1), Math.sin(t1) - k * Math.cos(t1)),
					onFrame(Math.cos(t1), Math.sin(t1))}));
		}
		return beziers.toArray(new BezierCurve[num]);
	}

	@Override
	public EllipticArc transform(TransformMatrix _mat) {
		double scale = _mat.scalarize();
		return rebuild(transformPosture(m_posture, _mat), m_majorRadius * scale, m_minorRadius * scale, m_range);
	}

	/**
	 * The y axis of the frame is mirrored and the angles negated, so the arc runs from its end to
	 * its start.
	 */
	@Override
	public EllipticArc invert() {
		double[][] elements = m_posture.elements();
		for (int i = 0; i < 3; i++) {
			elements[i][1] = -elements[i][1];
		}
		return rebuild(TransformMatrix.create(elements), m_majorRadius, m_minorRadius, Range.create(-m_range.end(), -m_range.start()));
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * The same kind of arc with other values.
	 */
	EllipticArc rebuild(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		return create(_posture, _majorRadius, _minorRadius, _range);
	}

	private Point onFrame(double _x, double _y) {
		return Point.createXYZ(m_majorRadius * _x, m_minorRadius * _y, 0.0).transform(m_posture);
	}

	EllipticArc(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		m_posture = _posture;
		m_majorRadius = _majorRadius;
		m_minorRadius = _minorRadius;
		m_range = _range;
	}

	private final TransformMatrix m_posture;
	private final double m_majorRadius;
	private final double m_minorRadius;
	private final Range m_range;
}
