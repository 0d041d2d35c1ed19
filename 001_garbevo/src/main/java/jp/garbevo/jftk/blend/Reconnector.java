package jp.garbevo.jftk.blend;

import java.util.List;

import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.snapper.GridSpace;

public final class Reconnector {

	public static Reconnector create(double _reachThreshold, double _sameThreshold) {
		return new Reconnector();
	}

	public Fragment[][] selectReconnectingTargets(List<Fragment[]> _remained, Fragment[] _fragments) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}

	public List<Fragment[]> createRemainedFragmentsList(List<Fragment[]> _remained, Fragment[] _startSideTarget, Fragment[] _endSideTarget) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}

	public List<Fragment> reconnect(List<Fragment[]> _remained, Fragment[] _fragments, GridSpace _grid) {
		throw new UnsupportedOperationException("over-sketching: issue 5");
	}
}
