package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.snapper.GridSpace;

/**
 * Joins what remains of over-sketched shapes to the ends of the blended stroke: a remaining piece
 * whose end lies within reach of the stroke's start comes before it, one whose start lies within
 * reach of the stroke's end comes after it. Within reach means the possibility of the two fuzzy
 * points coinciding exceeds the reach threshold.
 */
public final class Reconnector {

	/**
	 * @param _reachThreshold the possibility two ends need to be joined
	 * @param _sameThreshold unused: kept for the caller's signature
	 */
	public static Reconnector create(double _reachThreshold, double _sameThreshold) {
		return new Reconnector(_reachThreshold);
	}

	/**
	 * @return the start-side and the end-side target among _remained, each null when none is in
	 *         reach
	 */
	public Fragment[][] selectReconnectingTargets(List<Fragment[]> _remained, Fragment[] _fragments) {
		Fragment[] startSide = nearest(_remained, start(_fragments), false, null);
		Fragment[] endSide = nearest(_remained, end(_fragments), true, startSide);
		return new Fragment[][] {startSide, endSide};
	}

	/**
	 * The remaining pieces other than the two targets (either may be null), each without the
	 * partitions at its ends, so that it starts and ends with an IdentificationFragment.
	 */
	public List<Fragment[]> createRemainedFragmentsList(List<Fragment[]> _remained, Fragment[] _startSideTarget, Fragment[] _endSideTarget) {
		List<Fragment[]> remained = new ArrayList<>();
		for (Fragment[] piece : _remained) {
			if (piece != _startSideTarget && piece != _endSideTarget) {
				List<Fragment> trimmed = trim(piece);
				if (!trimmed.isEmpty()) {
					remained.add(trimmed.toArray(new Fragment[trimmed.size()]));
				}
			}
		}
		return remained;
	}

	/**
	 * The stroke's fragments with the start-side target before them and the end-side target after
	 * them, a new partition where a target does not end (or start) with one.
	 */
	public List<Fragment> reconnect(List<Fragment[]> _remained, Fragment[] _fragments, GridSpace _grid) {
		Fragment[][] targets = selectReconnectingTargets(_remained, _fragments);
		List<Fragment> fragments = new ArrayList<>();
		if (targets[0] != null) {
			List<Fragment> before = new ArrayList<>(Arrays.asList(targets[0]));
			trimFirst(before);
			fragments.addAll(before);
			if (!(before.get(before.size() - 1) instanceof PartitionFragment)) {
				fragments.add(junction(end(targets[0]), start(_fragments), _fragments[0].curve().lengthPerUnit()));
			}
		}
		fragments.addAll(Arrays.asList(_fragments));
		if (targets[1] != null) {
			List<Fragment> after = new ArrayList<>(Arrays.asList(targets[1]));
			trimLast(after);
			if (!(after.get(0) instanceof PartitionFragment)) {
				fragments.add(junction(end(_fragments), start(targets[1]), _fragments[0].curve().lengthPerUnit()));
			}
			fragments.addAll(after);
		}
		return fragments;
	}

	/**
	 * The piece, other than _exclude, whose end (or start when _atStart) lies nearest _point
	 * within reach; null when none does.
	 */
	private Fragment[] nearest(List<Fragment[]> _remained, Point _point, boolean _atStart, Fragment[] _exclude) {
		Fragment[] nearest = null;
		double best = m_reachThreshold;
		for (Fragment[] piece : _remained) {
			if (piece != _exclude && !trim(piece).isEmpty()) {
				double possibility = (_atStart ? start(piece) : end(piece)).includedIn(_point).possibility();
				if (possibility > best) {
					best = possibility;
					nearest = piece;
				}
			}
		}
		return nearest;
	}

	/**
	 * Where a piece starts: the start of its first curve, which for a partition is the point before
	 * the corner (or the corner when the partition has no start side).
	 */
	private static Point start(Fragment[] _piece) {
		return _piece[0].curve().evaluateAtStart();
	}

	/**
	 * Where a piece ends: the end of its last curve, which for a partition is the point after the
	 * corner (or the corner when the partition has no end side).
	 */
	private static Point end(Fragment[] _piece) {
		return _piece[_piece.length - 1].curve().evaluateAtEnd();
	}

	/**
	 * A partition between _from and _to, its body half way, at a time between theirs.
	 */
	private static PartitionFragment junction(Point _from, Point _to, double _lengthPerUnit) {
		Point body = Point.createXYZTF((_from.x() + _to.x()) / 2.0, (_from.y() + _to.y()) / 2.0, (_from.z() + _to.z()) / 2.0,
				(_from.time() + _to.time()) / 2.0, Math.max(_from.fuzziness(), _to.fuzziness()));
		return PartitionFragment.createBSE(body, _from, _to, _lengthPerUnit);
	}

	private static List<Fragment> trim(Fragment[] _piece) {
		List<Fragment> trimmed = new ArrayList<>(Arrays.asList(_piece));
		trimFirst(trimmed);
		trimLast(trimmed);
		return trimmed;
	}

	private static void trimFirst(List<Fragment> _piece) {
		while (!_piece.isEmpty() && !(_piece.get(0) instanceof IdentificationFragment)) {
			_piece.remove(0);
		}
	}

	private static void trimLast(List<Fragment> _piece) {
		while (!_piece.isEmpty() && !(_piece.get(_piece.size() - 1) instanceof IdentificationFragment)) {
			_piece.remove(_piece.size() - 1);
		}
	}

	private Reconnector(double _reachThreshold) {
		m_reachThreshold = _reachThreshold;
	}

	private final double m_reachThreshold;
}
