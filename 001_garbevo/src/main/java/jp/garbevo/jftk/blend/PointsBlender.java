package jp.garbevo.jftk.blend;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fuzzysplinecurve.FSCCreater;

public final class PointsBlender implements FSCBlender {

	public static PointsBlender create(FSCCreater _fscCreater) {
		return new PointsBlender();
	}

	@Override
	public SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _inputWeight, double _existedWeight) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}
}
