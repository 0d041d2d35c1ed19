package jp.garbevo.jftk.blend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Joins an over-sketched stroke with the curve it runs over: the weighted mean where they overlap
 * most, and before and after it the part of whichever reaches further. The result runs the way
 * the existing curve does.
 */
public final class SplineCurveBlender implements FSCBlender {

	public static SplineCurveBlender create(Sigmoid _figuralTrue, Sigmoid _stateTrue, double _accelerationCoeff, double _velocityCoeff) {
		return new SplineCurveBlender(_figuralTrue, _stateTrue);
	}

	/**
	 * @return the joined curve, or null when no run of the stroke overlaps the curve by a figural
	 *         degree over one half
	 */
	@Override
	public SplineCurve createBlendedFsc(SplineCurve _input, SplineCurve _existed, double _inputWeight, double _existedWeight) {
		OverlappingRange[] ranges = OverlappingRangeFinder.find(_existed, _input, INSIDE);
		if (ranges.length == 0) {
			return null;
		}
		Arrays.sort(ranges, new OverlappingRange.FiguralDOLComparator(m_figuralTrue, m_stateTrue));
		OverlappingRange best = ranges[ranges.length - 1];
		if (best.figuralDOL(m_figuralTrue, m_stateTrue) <= INSIDE) {
			return null;
		}
		Point[] points = blendedPoints(_input, _existed, best, _inputWeight, _existedWeight);
		List<Point> controlPoints = new ArrayList<>();
		for (int i = 0; i < points.length; i += CONTROL_POINT_STEP) {
			controlPoints.add(points[i]);
		}
		if ((points.length - 1) % CONTROL_POINT_STEP != 0) {
			controlPoints.add(points[points.length - 1]);
		}
		return SplineCurve.create(controlPoints.toArray(new Point[controlPoints.size()]), _input.lengthPerUnit());
	}

	/**
	 * The joined samples, OverlappingRange.SAMPLE_STEP apart in time from the input's start: the
	 * longer of the two parts before the run, the weighted mean of each input sample of the run
	 * with its match, and the longer of the two parts after it; oriented as the existing curve.
	 */
	static Point[] blendedPoints(SplineCurve _input, SplineCurve _existed, OverlappingRange _range, double _inputWeight, double _existedWeight) {
		Point[] existed = OverlappingRange.samples(_existed);
		Point[] input = OverlappingRange.samples(_input);
		int[] matches = _range.matches();
		int from = _range.from();
		if (_range.isReversed()) {
			Collections.reverse(Arrays.asList(input));
			from = input.length - from - matches.length;
			int[] reversed = new int[matches.length];
			for (int i = 0; i < matches.length; i++) {
				reversed[i] = matches[matches.length - 1 - i];
			}
			matches = reversed;
		}
		int to = from + matches.length - 1;
		List<Point> points = new ArrayList<>();
		boolean inputBefore = Point.length(Arrays.copyOfRange(input, 0, from + 1)) > Point.length(Arrays.copyOfRange(existed, 0, matches[0] + 1));
		points.addAll(Arrays.asList(inputBefore ? Arrays.copyOfRange(input, 0, from) : Arrays.copyOfRange(existed, 0, matches[0])));
		double sum = _inputWeight + _existedWeight;
		for (int i = 0; i < matches.length; i++) {
			Point a = input[from + i];
			Point b = existed[matches[i]];
			points.add(Point.createXYZTF((a.x() * _inputWeight + b.x() * _existedWeight) / sum, (a.y() * _inputWeight + b.y() * _existedWeight) / sum,
					(a.z() * _inputWeight + b.z() * _existedWeight) / sum, 0.0,
					(a.fuzziness() * _inputWeight + b.fuzziness() * _existedWeight) / sum));
		}
		int last = matches[matches.length - 1];
		boolean inputAfter = Point.length(Arrays.copyOfRange(input, to, input.length)) > Point.length(Arrays.copyOfRange(existed, last, existed.length));
		points.addAll(Arrays.asList(inputAfter ? Arrays.copyOfRange(input, to + 1, input.length) : Arrays.copyOfRange(existed, last + 1, existed.length)));
		Point[] timed = new Point[points.size()];
		double start = _input.range().start();
		for (int i = 0; i < timed.length; i++) {
			Point p = points.get(i);
			timed[i] = Point.createXYZTF(p.x(), p.y(), p.z(), start + i * OverlappingRange.SAMPLE_STEP, p.fuzziness());
		}
		return timed;
	}

	private SplineCurveBlender(Sigmoid _figuralTrue, Sigmoid _stateTrue) {
		m_figuralTrue = _figuralTrue;
		m_stateTrue = _stateTrue;
	}

	/** The possibility a sample needs to be inside, and the figural degree a blend needs. */
	private static final double INSIDE = 0.5;
	/** Samples between the control points of the joined curve. */
	private static final int CONTROL_POINT_STEP = 5;

	private final Sigmoid m_figuralTrue;
	private final Sigmoid m_stateTrue;
}
