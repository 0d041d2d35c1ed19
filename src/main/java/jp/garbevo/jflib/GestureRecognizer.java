package jp.garbevo.jflib;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.jflib.GestureEvent.GestureType;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;

/**
 * Rule-based recognizer of quick strokes. It works on the raw points in view space (pixels, y down
 * on screen). The stroke is resampled at an even step of arc length; the turn at each sample is
 * the angle between the chords a window before and a window after it. Runs of turns over
 * corner.angle are corners, corners over cusp.angle are cusps.
 * <ul>
 * <li>extent under dot.extent: DOT</li>
 * <li>two or more cusps: scratch, direction of the first leg, R_ or L_ by the side of the first
 * leg the zigzag advances to</li>
 * <li>one cusp: round trip, direction of the first leg, F_ when the way back lies to the right of
 * the way out, R_ when to the left</li>
 * <li>no cusp, turning of loop.angle or more: UNDO counter-clockwise on screen, REDO clockwise</li>
 * <li>no cusp, one corner of corner.angle to cusp.angle with a longer second leg: SEPARATE</li>
 * <li>otherwise UNKNOWN</li>
 * </ul>
 */
public final class GestureRecognizer {

	/** The 8 screen directions, counted clockwise on screen from +x in steps of 45 degrees. */
	private static final String[] DIRECTIONS = {"R", "DR", "D", "DL", "L", "UL", "U", "UR"};

	private final double m_step;
	private final double m_window;
	private final double m_dotExtent;
	private final double m_cornerAngle;
	private final double m_cuspAngle;
	private final double m_loopAngle;

	/**
	 * Reads the thresholds of a gesture model file (key=value lines, # comments). A file that
	 * cannot be read or a missing key is logged; the missing thresholds are NaN, so no rule that
	 * needs them holds and such strokes come out UNKNOWN.
	 *
	 * @param _modelPath path of the gesture model file
	 */
	public static GestureRecognizer create(String _modelPath) {
		final Properties model = new Properties();
		try (Reader reader = new FileReader(_modelPath)) {
			model.load(reader);
		} catch (IOException ex) {
			Logger.getLogger(GestureRecognizer.class.getName()).log(Level.SEVERE, "gesture model not read: " + _modelPath, ex);
		}
		return new GestureRecognizer(model);
	}

	private GestureRecognizer(Properties _model) {
		m_step = threshold(_model, "step");
		m_window = threshold(_model, "window");
		m_dotExtent = threshold(_model, "dot.extent");
		m_cornerAngle = threshold(_model, "corner.angle");
		m_cuspAngle = threshold(_model, "cusp.angle");
		m_loopAngle = threshold(_model, "loop.angle");
	}

	private static double threshold(Properties _model, String _key) {
		final String value = _model.getProperty(_key);
		if (value == null) {
			Logger.getLogger(GestureRecognizer.class.getName()).log(Level.SEVERE, "gesture model has no " + _key);
			return Double.NaN;
		}
		return Double.parseDouble(value.trim());
	}

	/**
	 * @param _fsc the stroke's FSC in view space; the event carries it
	 * @param _points the raw input points in view space
	 * @return the gesture, never null
	 */
	public GestureEvent recognize(SplineCurve _fsc, Point[] _points) {
		return GestureEvent.create(classify(_points), _fsc);
	}

	private GestureType classify(Point[] _points) {
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (Point p : _points) {
			minX = Math.min(minX, p.x());
			maxX = Math.max(maxX, p.x());
			minY = Math.min(minY, p.y());
			maxY = Math.max(maxY, p.y());
		}
		if (Math.max(maxX - minX, maxY - minY) < m_dotExtent) {
			return GestureType.DOT;
		}

		final double[][] pts = resample(_points, m_step);
		final int n = pts.length;
		final int k = Math.max(1, (int) Math.round(m_window / m_step));

		// Corners: the sample of the largest turn in each run of turns over corner.angle.
		final List<Integer> corners = new ArrayList<>();
		final List<Integer> cusps = new ArrayList<>();
		int best = -1;
		double bestTurn = 0;
		for (int i = k; i <= n - k; i++) {
			final double turn = i < n - k ? Math.abs(turn(pts[i - k], pts[i], pts[i], pts[i + k])) : 0;
			if (turn > m_cornerAngle) {
				if (best < 0 || turn > bestTurn) {
					best = i;
					bestTurn = turn;
				}
			} else if (best >= 0) {
				corners.add(best);
				if (bestTurn > m_cuspAngle) {
					cusps.add(best);
				}
				best = -1;
			}
		}

		if (!cusps.isEmpty()) {
			final double[] start = pts[0];
			final double[] out = unit(pts[cusps.get(0)], start);
			final String direction = DIRECTIONS[Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(out[1], out[0])) / 45), 8)];
			// Side of the first leg: mean cross(heading, p - start) of the zigzag (scratch) or of
			// the way back (round trip); positive is the right-hand side on screen.
			double side = 0;
			for (int i = cusps.size() > 1 ? 0 : cusps.get(0); i < n; i++) {
				side += out[0] * (pts[i][1] - start[1]) - out[1] * (pts[i][0] - start[0]);
			}
			if (cusps.size() > 1) {
				return GestureType.valueOf((side > 0 ? "R" : "L") + "_SCRATCH_" + direction);
			}
			return GestureType.valueOf((side > 0 ? "F" : "R") + "_REVERCE_" + direction);
		}

		// Turning along the chords of a window; with y down a positive sum is clockwise on screen.
		double turning = 0;
		for (int i = 0; i + k + 1 < n; i++) {
			turning += turn(pts[i], pts[i + k], pts[i + 1], pts[i + 1 + k]);
		}
		if (Math.abs(turning) >= m_loopAngle) {
			return turning < 0 ? GestureType.UNDO : GestureType.REDO;
		}

		if (corners.size() == 1) {
			final double[] corner = pts[corners.get(0)];
			final double tick = Math.abs(turn(pts[0], corner, corner, pts[n - 1]));
			if (tick >= m_cornerAngle && tick <= m_cuspAngle
					&& Math.hypot(pts[n - 1][0] - corner[0], pts[n - 1][1] - corner[1]) > Math.hypot(corner[0] - pts[0][0], corner[1] - pts[0][1])) {
				return GestureType.SEPARATE;
			}
		}
		return GestureType.UNKNOWN;
	}

	/** Signed angle in degrees from the chord a0-a1 to the chord b0-b1, in (-180, 180]. */
	private static double turn(double[] _a0, double[] _a1, double[] _b0, double[] _b1) {
		final double ax = _a1[0] - _a0[0], ay = _a1[1] - _a0[1];
		final double bx = _b1[0] - _b0[0], by = _b1[1] - _b0[1];
		return Math.toDegrees(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
	}

	private static double[] unit(double[] _to, double[] _from) {
		final double dx = _to[0] - _from[0], dy = _to[1] - _from[1];
		final double length = Math.hypot(dx, dy);
		return new double[] {dx / length, dy / length};
	}

	/** Points every _step of arc length along the polyline, from its first point to its last. */
	private static double[][] resample(Point[] _points, double _step) {
		final List<double[]> samples = new ArrayList<>();
		double px = _points[0].x(), py = _points[0].y();
		samples.add(new double[] {px, py});
		double rest = _step;
		for (int i = 1; i < _points.length; i++) {
			final double qx = _points[i].x(), qy = _points[i].y();
			double d = Math.hypot(qx - px, qy - py);
			while (d >= rest) {
				px += (qx - px) * rest / d;
				py += (qy - py) * rest / d;
				samples.add(new double[] {px, py});
				d -= rest;
				rest = _step;
			}
			rest -= d;
			px = qx;
			py = qy;
		}
		if (rest < _step) {
			samples.add(new double[] {px, py});
		}
		return samples.toArray(new double[samples.size()][]);
	}
}
