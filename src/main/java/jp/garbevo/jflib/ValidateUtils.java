/*
 * Static argument checks that turn a null, a null element or a non-finite double into an
 * IllegalArgumentException whose message starts with the given name.
 */
package jp.garbevo.jflib;

import java.util.Collection;

/**
 * Argument checks; each throws IllegalArgumentException naming the argument.
 */
public final class ValidateUtils {

	public static void throwExceptionIfNull(Object _object, String _name) {
		if (_object == null) {
			throw new IllegalArgumentException(_name + " is null");
		}
	}

	public static void throwExceptionIfIncludeNull(Collection<?> _collection, String _name) {
		// A collection that rejects null elements may throw from contains(null) itself rather than
		// reach this check.
		if (_collection.contains(null)) {
			throw new IllegalArgumentException(_name + " contains null");
		}
	}

	public static void throwExceptionIfNotFinite(double _value, String _name) {
		// NaN and both infinities fail; every other double passes, including zero and negative
		// values.
		if (Double.isNaN(_value) || Double.isInfinite(_value)) {
			throw new IllegalArgumentException(_name + " is not finite");
		}
	}

	/**
	 * Throws even when reached by reflection, so no instance ever exists.
	 */
	private ValidateUtils() {
		throw new UnsupportedOperationException();
	}
}
