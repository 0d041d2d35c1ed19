package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.TruthValue;

/**
 * The fragmentation of the drawing pipeline: corners of about 60 degrees, sampled at the given
 * resolution per control-point span, and figures drawn slowly for the gesture threshold's
 * possibility of their time.
 */
public final class FuzzyControlPointFragmentation extends FuzzyConnerFragmentation {

	public static FuzzyControlPointFragmentation create(TruthValue _divideThreshold, int _knotSpanResolution, TruthValue _gestureThreshold) {
		return new FuzzyControlPointFragmentation(_knotSpanResolution, _gestureThreshold.possibility());
	}

	private FuzzyControlPointFragmentation(int _resolution, double _figureShare) {
		super(Math.PI / 3.0, _resolution, _figureShare);
	}
}
