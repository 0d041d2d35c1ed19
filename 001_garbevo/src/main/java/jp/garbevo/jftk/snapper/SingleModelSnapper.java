package jp.garbevo.jftk.snapper;

import java.util.List;
import java.util.Map;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.shaper.ShapedResult;

public final class SingleModelSnapper implements FuzzyObjectSnapper {

	public static SingleModelSnapper create(IFGSSnapper _snapper) {
		return new SingleModelSnapper();
	}

	@Override
	public Map<Fragment, ShapedResult> snap(Map<Fragment, RecognitionResult> _recognized, List<Fragment> _fragments, GridSpace _grid) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}

	@Override
	public ShapedResult snap(RecognitionResult _recognition, GridSpace _grid, SplineCurve _inputFsc) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
