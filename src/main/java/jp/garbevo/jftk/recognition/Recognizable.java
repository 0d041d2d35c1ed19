package jp.garbevo.jftk.recognition;

import java.util.Map;

import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;

/**
 * Recognizes the primitive an identification fragment is.
 */
public interface Recognizable {

	/**
	 * @param _fragment the fragment
	 * @param _fsc its curve, extended into the neighbouring partitions
	 * @param _rule for each model name, the sigmoid turning its fit error into a grade
	 */
	RecognitionResult recognize(IdentificationFragment _fragment, SplineCurve _fsc, Map<String, Sigmoid> _rule);
}
