/*
 * Holds an elliptic arc with both radii equal; rebuild lets transform and invert give a circular
 * arc again rather than a plain elliptic one.
 */
package jp.garbevo.jftk.curve.primitive;

import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * An arc of a circle: the elliptic arc whose two radii are equal.
 */
public class CircularArc extends EllipticArc {

	public static CircularArc create(TransformMatrix _posture, double _radius, Range _range) {
		return new CircularArc(_posture, _radius, _range);
	}

	public double radius() {
		return majorRadius();
	}

	@Override
	EllipticArc rebuild(TransformMatrix _posture, double _majorRadius, double _minorRadius, Range _range) {
		// _majorRadius becomes the radius and _minorRadius is dropped; transform scales both radii
		// by one factor and invert keeps them, so they agree.
		return create(_posture, _majorRadius, _range);
	}

	CircularArc(TransformMatrix _posture, double _radius, Range _range) {
		super(_posture, _radius, _radius, _range);
	}
}
