package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Finds where an input stroke runs inside an existing curve's fuzzy tube.
 */
public final class OverlappingRangeFinder {

	/**
	 * The runs of input samples whose possibility of lying in the existing curve (at its nearest
	 * sample) exceeds _threshold.
	 *
	 * @param _existed the existing curve
	 * @param _input the input stroke
	 * @param _threshold the possibility a sample needs to be inside
	 * @return the runs, in input order; empty when they do not overlap
	 */
	public static OverlappingRange[] find(SplineCurve _existed, SplineCurve _input, double _threshold) {
		Point[] existed = OverlappingRange.samples(_existed);
		Point[] input = OverlappingRange.samples(_input);
		int shorter = Math.min(existed.length, input.length);
		List<OverlappingRange> ranges = new ArrayList<>();
		int from = -1;
		int[] matches = new int[input.length];
		double[] possibilities = new double[input.length];
		for (int j = 0; j <= input.length; j++) {
			boolean inside = false;
			if (j < input.length) {
				for (int k = 0; k < existed.length; k++) {
					double possibility = input[j].includedIn(existed[k]).possibility();
					if (possibility > possibilities[j]) {
						possibilities[j] = possibility;
						matches[j] = k;
					}
				}
				inside = possibilities[j] > _threshold;
			}
			if (inside && from < 0) {
				from = j;
			} else if (!inside && from >= 0) {
				ranges.add(range(input, existed, matches, possibilities, from, j, shorter));
				from = -1;
			}
		}
		return ranges.toArray(new OverlappingRange[ranges.size()]);
	}

	/**
	 * The run of input samples [_from, _to) with the agreement of each with its match: the cosine
	 * of the angle between their headings times the ratio of the slower speed to the faster.
	 */
	private static OverlappingRange range(Point[] _input, Point[] _existed, int[] _matches, double[] _possibilities, int _from, int _to, int _shorter) {
		int n = _to - _from;
		int[] matches = new int[n];
		double[] possibilities = new double[n];
		double[] agreements = new double[n];
		for (int i = 0; i < n; i++) {
			int j = _from + i;
			int k = _matches[j];
			matches[i] = k;
			possibilities[i] = _possibilities[j];
			Vector a = Vector.createSE(_input[Math.max(0, j - 1)], _input[Math.min(_input.length - 1, j + 1)]);
			Vector b = Vector.createSE(_existed[Math.max(0, k - 1)], _existed[Math.min(_existed.length - 1, k + 1)]);
			double la = Math.hypot(Math.hypot(a.x(), a.y()), a.z());
			double lb = Math.hypot(Math.hypot(b.x(), b.y()), b.z());
			double angle = a.angle(b);
			agreements[i] = Double.isNaN(angle) ? 0.0 : Math.abs(Math.cos(angle)) * Math.min(la, lb) / Math.max(la, lb);
		}
		return new OverlappingRange(_from, matches, possibilities, agreements, _shorter);
	}

	private OverlappingRangeFinder() {
		throw new UnsupportedOperationException();
	}
}
