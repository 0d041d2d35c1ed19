package jp.garbevo.jftk.blend;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;

public final class SplineCurveBlender implements FSCBlender {

	public static SplineCurveBlender create(Sigmoid _figuralTrue, Sigmoid _stateTrue, double _accelerationCoeff, double _velocityCoeff) {
		return new SplineCurveBlender();
	}

	@Override
	public SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _inputWeight, double _existedWeight) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}
}
