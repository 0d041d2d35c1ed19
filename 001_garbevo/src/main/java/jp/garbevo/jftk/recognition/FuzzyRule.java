package jp.garbevo.jftk.recognition;

import java.util.Map;

import jp.garbevo.jftk.Sigmoid;

public final class FuzzyRule {

	public static Map<String, Sigmoid> defaultRule() {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
