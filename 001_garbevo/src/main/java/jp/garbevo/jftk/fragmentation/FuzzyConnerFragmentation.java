package jp.garbevo.jftk.fragmentation;

import jp.garbevo.jftk.curve.SplineCurve;

public class FuzzyConnerFragmentation implements FuzzyFragmentation {

	public static FuzzyConnerFragmentation create(double _cornerThreshold) {
		return new FuzzyConnerFragmentation();
	}

	@Override
	public SplineCurve[] divide(SplineCurve _fsc) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}

	@Override
	public Fragment[] createFragment(SplineCurve _fsc) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
