package jp.garbevo.jftk.recognition;

import java.util.Map;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;

public final class SingleReferenceModelRecognizer implements Recognizable {

	public static SingleReferenceModelRecognizer create(int _fmpsNum) {
		return new SingleReferenceModelRecognizer();
	}

	@Override
	public RecognitionResult recognize(IdentificationFragment _fragment, SplineCurve _fsc, Map<String, Sigmoid> _rule) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
