package jp.garbevo.jftk.fragmentation;

import java.util.ArrayList;
import java.util.List;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Tells figures from quick strokes by drawing speed and cuts figures where the heading turns by
 * more than the corner threshold within a short window.
 */
public class FuzzyConnerFragmentation implements FuzzyFragmentation {

	/**
	 * @param _cornerThreshold the turn, in radians, that makes a corner
	 */
	public static FuzzyConnerFragmentation create(double _cornerThreshold) {
		return new FuzzyConnerFragmentation(_cornerThreshold, DEFAULT_RESOLUTION, DEFAULT_FIGURE_SHARE);
	}

	/**
	 * A stroke that moves slower than FIGURE_SPEED for at least the figure share of its time is a
	 * figure, returned whole; a quicker one gives none.
	 */
	@Override
	public SplineCurve[] divide(SplineCurve _fsc) {
		int num = Math.max(2, (int) Math.ceil(_fsc.range().length() / SPEED_STEP) + 1);
		Point[] samples = _fsc.evaluateAll(num, SplineCurve.EvaluationType.TIME);
		double slow = 0.0;
		for (int i = 1; i < num; i++) {
			double dt = samples[i].time() - samples[i - 1].time();
			if (samples[i].distance(samples[i - 1]) * _fsc.lengthPerUnit() < FIGURE_SPEED * dt) {
				slow += dt;
			}
		}
		boolean isFigure = slow >= m_figureShare * _fsc.range().length();
		return isFigure ? new SplineCurve[] {_fsc} : new SplineCurve[0];
	}

	/**
	 * Walks the curve by arc length; where the heading between the points a window before and a
	 * window after turns by more than the threshold, and most within a window around, it cuts. The
	 * corner becomes a PartitionFragment (body the corner, start and end a window away) and the
	 * pieces between become IdentificationFragments.
	 */
	@Override
	public Fragment[] createFragment(SplineCurve _fsc) {
		int num = Math.max(2, (_fsc.controlPoints().length - 1) * m_resolution + 1);
		Point[] samples = _fsc.evaluateAll(num, SplineCurve.EvaluationType.TIME);
		double[] lengths = new double[num];
		for (int i = 1; i < num; i++) {
			lengths[i] = lengths[i - 1] + samples[i].distance(samples[i - 1]);
		}
		double total = lengths[num - 1];
		double window = Math.min(WINDOW / _fsc.lengthPerUnit(), total / 4.0);
		double[] turns = new double[num];
		for (int i = 0; i < num; i++) {
			if (lengths[i] > window && lengths[i] < total - window) {
				Point before = at(samples, lengths, lengths[i] - window);
				Point after = at(samples, lengths, lengths[i] + window);
				turns[i] = Vector.createSE(before, samples[i]).angle(Vector.createSE(samples[i], after));
			}
		}
		List<Integer> corners = new ArrayList<>();
		for (int i = 0; i < num; i++) {
			boolean isCorner = turns[i] > m_cornerThreshold;
			for (int j = 0; j < num && isCorner; j++) {
				boolean near = Math.abs(lengths[j] - lengths[i]) <= 2.0 * window;
				isCorner = !(near && (turns[j] > turns[i] || (turns[j] == turns[i] && j < i)));
			}
			if (isCorner) {
				corners.add(i);
			}
		}
		List<Fragment> fragments = new ArrayList<>();
		double from = _fsc.range().start();
		for (int c : corners) {
			Point start = at(samples, lengths, lengths[c] - window);
			Point end = at(samples, lengths, lengths[c] + window);
			fragments.add(IdentificationFragment.create(_fsc.part(from, start.time())));
			fragments.add(PartitionFragment.createBSE(samples[c], start, end, _fsc.lengthPerUnit()));
			from = end.time();
		}
		fragments.add(IdentificationFragment.create(_fsc.part(from, _fsc.range().end())));
		return fragments.toArray(new Fragment[fragments.size()]);
	}

	/**
	 * The point at arc length _length along the samples, its time and fuzziness interpolated too.
	 */
	private static Point at(Point[] _samples, double[] _lengths, double _length) {
		int i = 1;
		while (i < _samples.length - 1 && _lengths[i] < _length) {
			i++;
		}
		Point a = _samples[i - 1];
		Point b = _samples[i];
		double span = _lengths[i] - _lengths[i - 1];
		double u = (span == 0.0) ? 0.0 : Math.max(0.0, Math.min(1.0, (_length - _lengths[i - 1]) / span));
		return Point.createXYZTF(a.x() + (b.x() - a.x()) * u, a.y() + (b.y() - a.y()) * u, a.z() + (b.z() - a.z()) * u,
				a.time() + (b.time() - a.time()) * u, a.fuzziness() + (b.fuzziness() - a.fuzziness()) * u);
	}

	FuzzyConnerFragmentation(double _cornerThreshold, int _resolution, double _figureShare) {
		m_cornerThreshold = _cornerThreshold;
		m_resolution = _resolution;
		m_figureShare = _figureShare;
	}

	/** Samples per control-point span when looking for corners (the default parameter set's). */
	private static final int DEFAULT_RESOLUTION = 4;
	/** Share of its time a figure is drawn slowly (the default gesture threshold's possibility). */
	private static final double DEFAULT_FIGURE_SHARE = 0.6;
	/** Speed in cm/s under which a stroke is drawn slowly. */
	private static final double FIGURE_SPEED = 20.0;
	/** Time between the samples the speed is measured on, in seconds. */
	private static final double SPEED_STEP = 0.01;
	/** The window a corner's turn is measured over, each side, in cm. */
	private static final double WINDOW = 0.4;

	private final double m_cornerThreshold;
	private final int m_resolution;
	private final double m_figureShare;
}
