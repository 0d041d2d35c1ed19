/*
 * Fixes an elliptic arc to the whole turn [0, 2 pi] and reports it closed; rebuild keeps the radii
 * but resets the range, so transform and invert still give a whole ellipse.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A whole ellipse: the elliptic arc over [0, 2 pi].
 */
public class Ellipse extends EllipticArc {

	public static Ellipse create(TransformMatrix _posture, double _majorRadius, double _minorRadius) {
		return new Ellipse(_posture, _majorRadius, _minorRadius);
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	EllipticArc rebuild(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		// The range is dropped: invert passes [-2 pi, 0], reset here to [0, 2 pi], so only the
		// mirrored posture reverses the direction.
		return create(_posture, _majorRadius, _minorRadius);
	}

	private Ellipse(TransformMatrix _posture, double _majorRadius, double _minorRadius) {
		super(_posture, _majorRadius, _minorRadius, Range.create(0.0, 2.0 * Math.PI));
	}
}
