package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.TruthValue;

public final class FuzzyControlPointFragmentation extends FuzzyConnerFragmentation {

	public static FuzzyControlPointFragmentation create(TruthValue _divideThreshold, int _knotSpanResolution, TruthValue _gestureThreshold) {
		return new FuzzyControlPointFragmentation();
	}
}
