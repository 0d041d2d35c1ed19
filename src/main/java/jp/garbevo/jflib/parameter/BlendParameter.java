/*
 * Holds three sigmoids that grade over-sketching overlap. create checks its arguments, and the
 * getters then only read the stored values.
 */
package jp.garbevo.jflib.parameter;

import jp.garbevo.jflib.ValidateUtils;
import jp.garbevo.jftk.Sigmoid;

/**
 * Parameters of over-sketching: how overlap is graded.
 */
public final class BlendParameter {

	/**
	 * @throws IllegalArgumentException a sigmoid is null or the threshold is not finite
	 */
	public static BlendParameter create(Sigmoid _figuralOverlappingTrue, Sigmoid _kineticOverlappingTrue, Sigmoid _overlappingStateTrue,
			double _overlappingThreshold) {
		// The checks run in argument order, so with several bad arguments the exception names the
		// first one.
		ValidateUtils.throwExceptionIfNull(_figuralOverlappingTrue, "_figuralOverlappingTrue");
		ValidateUtils.throwExceptionIfNull(_kineticOverlappingTrue, "_kineticOverlappingTrue");
		ValidateUtils.throwExceptionIfNull(_overlappingStateTrue, "_overlappingStateTrue");
		ValidateUtils.throwExceptionIfNotFinite(_overlappingThreshold, "_overlappingThreshold");
		// The sigmoids are kept as given, not copied. Sigmoid has only final fields, so the stored
		// instances cannot change after creation.
		return new BlendParameter(_figuralOverlappingTrue, _kineticOverlappingTrue, _overlappingStateTrue);
	}

	public Sigmoid getFiguralOverlappingTrue() { return m_figuralOverlappingTrue; }

	public Sigmoid getKineticOverlappingTrue() { return m_kineticOverlappingTrue; }

	public Sigmoid getOverlappingStateTrue() { return m_overlappingStateTrue; }

	/**
	 * Private, so create and its checks are the only way to build an instance.
	 */
	private BlendParameter(Sigmoid _figuralOverlappingTrue, Sigmoid _kineticOverlappingTrue, Sigmoid _overlappingStateTrue) {
		m_figuralOverlappingTrue = _figuralOverlappingTrue;
		m_kineticOverlappingTrue = _kineticOverlappingTrue;
		m_overlappingStateTrue = _overlappingStateTrue;
	}

	private final Sigmoid m_figuralOverlappingTrue;
	private final Sigmoid m_kineticOverlappingTrue;
	private final Sigmoid m_overlappingStateTrue;
}
