/*
 * Fixes a circular arc to the full turn [0, 2 pi] and reports it closed; transform and invert go
 * through rebuild and so still give a whole circle.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A whole circle: the circular arc over [0, 2 pi].
 */
public class Circle extends CircularArc {

	public static Circle create(TransformMatrix _posture, double _radius) {
		return new Circle(_posture, _radius);
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	EllipticArc rebuild(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		// The minor radius and range are dropped: invert passes [-2 pi, 0], reset here to [0, 2
		// pi], so only the mirrored posture reverses the direction.
		return create(_posture, _majorRadius);
	}

	private Circle(TransformMatrix _posture, double _radius) {
		super(_posture, _radius, Range.create(0.0, 2.0 * Math.PI));
	}
}
