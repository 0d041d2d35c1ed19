package jp.garbevo.jflib;

import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.shaper.ShapedResult;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;

public final class FuzzySplineCurveReshaper {

	public static FuzzySplineCurveReshaper create(IFGSSnapper _snapper, int _fmpsNum) {
		return new FuzzySplineCurveReshaper();
	}

	public ShapedResult convert(IdentificationFragment _fragment, SplineCurve _fsc, PartitionFragment _start, PartitionFragment _end,
			GridSpace _grid, boolean _snap) {
		throw new UnsupportedOperationException("drawing pipeline: issue 3");
	}
}
