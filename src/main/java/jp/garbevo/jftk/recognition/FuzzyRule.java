package jp.garbevo.jftk.recognition;

import java.util.HashMap;
import java.util.Map;

import jp.garbevo.jftk.Sigmoid;

/**
 * Rules turning a model's fit error into the grade of the stroke being that model. The error is
 * the root mean square distance of the stroke from the model over its mean fuzziness; each
 * grade is one half where the error is a quarter.
 */
public final class FuzzyRule {

	/** The straight-line model. */
	public static final String LINE = "Line";
	/** The circle and circular-arc model. */
	public static final String CIRCLE = "Circle";
	/** The ellipse and elliptic-arc model. */
	public static final String ELLIPSE = "Ellipse";

	public static Map<String, Sigmoid> defaultRule() {
		Map<String, Sigmoid> rule = new HashMap<>();
		rule.put(LINE, Sigmoid.create(-32.0, 8.0));
		rule.put(CIRCLE, Sigmoid.create(-32.0, 8.0));
		rule.put(ELLIPSE, Sigmoid.create(-32.0, 8.0));
		return rule;
	}

	private FuzzyRule() {
		throw new UnsupportedOperationException();
	}
}
