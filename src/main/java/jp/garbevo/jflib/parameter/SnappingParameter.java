package jp.garbevo.jflib.parameter;

import jp.garbevo.jflib.ValidateUtils;
import jp.garbevo.jftk.Sigmoid;

/**
 * Parameters of snapping: the grades of snapping and of not snapping.
 */
public final class SnappingParameter {

	/**
	 * @throws IllegalArgumentException a sigmoid is null
	 */
	public static SnappingParameter create(Sigmoid _true, Sigmoid _false) {
		ValidateUtils.throwExceptionIfNull(_true, "_true");
		ValidateUtils.throwExceptionIfNull(_false, "_false");
		return new SnappingParameter(_true, _false);
	}

	public Sigmoid getTrue() { return m_true; }

	public Sigmoid getFalse() { return m_false; }

	private SnappingParameter(Sigmoid _true, Sigmoid _false) {
		m_true = _true;
		m_false = _false;
	}

	private final Sigmoid m_true;
	private final Sigmoid m_false;
}
