package jp.garbevo.jftk.snapper;

import java.util.List;
import java.util.Map;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.recognition.RecognitionResult;
import jp.garbevo.jftk.shaper.ShapedResult;

/**
 * Snaps recognized primitives to the grid.
 */
public interface FuzzyObjectSnapper {

	/**
	 * Snaps every recognized fragment of one stroke; neighbours meet at one shared point.
	 *
	 * @return a modifiable map with an entry for every recognized fragment
	 */
	Map<Fragment, ShapedResult> snap(Map<Fragment, RecognitionResult> _recognized, List<Fragment> _fragments, GridSpace _grid);

	/**
	 * Snaps one recognized primitive on its own.
	 */
	ShapedResult snap(RecognitionResult _recognition, GridSpace _grid, SplineCurve _inputFsc);
}
