package jp.garbevo.jftk.recognition;

import java.util.Map;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;

/**
 * Fits a line (open strokes only), a circle and an ellipse to fmpsNum samples of the fragment's
 * curve and takes the simplest model whose grade passes one half; a stroke no model fits is a
 * free curve. A stroke whose ends meet within their fuzziness, or within a tenth of its length,
 * is closed.
 */
public final class SingleReferenceModelRecognizer implements Recognizable {

	public static SingleReferenceModelRecognizer create(int _fmpsNum) {
		return new SingleReferenceModelRecognizer(_fmpsNum);
	}

	@Override
	public RecognitionResult recognize(IdentificationFragment _fragment, SplineCurve _fsc, Map<String, Sigmoid> _rule) {
		Point[] samples = _fsc.evaluateAll(m_fmpsNum, SplineCurve.EvaluationType.TIME);
		int n = samples.length;
		double fuzziness = 0.0;
		for (Point p : samples) {
			fuzziness += p.fuzziness() / n;
		}
		fuzziness = Math.max(fuzziness, Double.MIN_NORMAL);
		Point first = samples[0];
		Point last = samples[n - 1];
		double gap = first.distance(last);
		boolean closed = gap <= first.fuzziness() + last.fuzziness() || gap <= CLOSED_RATE * Point.length(samples);

		double mx = 0.0;
		double my = 0.0;
		double mz = 0.0;
		for (Point p : samples) {
			mx += p.x() / n;
			my += p.y() / n;
			mz += p.z() / n;
		}
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = samples[i].x() - mx;
			y[i] = samples[i].y() - my;
		}

		if (!closed) {
			Line line = fitLine(x, y, mx, my, mz);
			if (passes(_rule, FuzzyRule.LINE, line, samples, fuzziness)) {
				return RecognitionResult.create(line, fuzziness);
			}
		}
		EllipticArc circle = fitCircle(x, y, mx, my, mz, closed);
		if (circle != null && passes(_rule, FuzzyRule.CIRCLE, circle, samples, fuzziness)) {
			return RecognitionResult.create(circle, fuzziness);
		}
		EllipticArc ellipse = fitEllipse(x, y, mx, my, mz, closed);
		if (ellipse != null && passes(_rule, FuzzyRule.ELLIPSE, ellipse, samples, fuzziness)) {
			return RecognitionResult.create(ellipse, fuzziness);
		}
		Point[] through = new Point[(n - 1) / FREE_CURVE_STEP + 1];
		for (int i = 0; i < through.length; i++) {
			through[i] = samples[Math.min(n - 1, i * FREE_CURVE_STEP)];
		}
		through[through.length - 1] = last;
		if (closed) {
			Point[] open = new Point[through.length - 1];
			System.arraycopy(through, 0, open, 0, open.length);
			return RecognitionResult.create(ClosedFreeCurve.createThrough(open), fuzziness);
		}
		return RecognitionResult.create(OpenFreeCurve.createThrough(through), fuzziness);
	}

	/**
	 * Whether the model's grade, from its error by the rule, passes one half.
	 */
	private static boolean passes(Map<String, Sigmoid> _rule, String _model, PrimitiveCurve _curve, Point[] _samples, double _fuzziness) {
		double squares = 0.0;
		for (Point p : _samples) {
			double d = distance(_curve, p);
			squares += d * d;
		}
		double error = Math.sqrt(squares / _samples.length) / _fuzziness;
		return _rule.get(_model).value(error) > 0.5;
	}

	/**
	 * Distance of _p from the model: from the line, or from the ellipse along the ray from its
	 * centre.
	 */
	private static double distance(PrimitiveCurve _curve, Point _p) {
		if (_curve instanceof Line) {
			Line line = (Line) _curve;
			double length = line.start().distance(line.end());
			double dx = (line.end().x() - line.start().x()) / length;
			double dy = (line.end().y() - line.start().y()) / length;
			return Math.abs((_p.x() - line.start().x()) * dy - (_p.y() - line.start().y()) * dx);
		}
		EllipticArc arc = (EllipticArc) _curve;
		Point local = _p.transform(arc.posture().inverse());
		double k = Math.hypot(local.x() / arc.majorRadius(), local.y() / arc.minorRadius());
		return Math.abs(1.0 - 1.0 / k) * Math.hypot(local.x(), local.y());
	}

	/**
	 * The least-squares line, from the projection of the first sample to that of the last.
	 */
	private static Line fitLine(double[] _x, double[] _y, double _mx, double _my, double _mz) {
		double sxx = 0.0;
		double sxy = 0.0;
		double syy = 0.0;
		for (int i = 0; i < _x.length; i++) {
			sxx += _x[i] * _x[i];
			sxy += _x[i] * _y[i];
			syy += _y[i] * _y[i];
		}
		double angle = 0.5 * Math.atan2(2.0 * sxy, sxx - syy);
		double dx = Math.cos(angle);
		double dy = Math.sin(angle);
		int last = _x.length - 1;
		double s = _x[0] * dx + _y[0] * dy;
		double e = _x[last] * dx + _y[last] * dy;
		return Line.create(Point.createXYZ(_mx + s * dx, _my + s * dy, _mz), Point.createXYZ(_mx + e * dx, _my + e * dy, _mz));
	}

	/**
	 * The least-squares (Kasa) circle: a Circle when closed, else the CircularArc the samples run
	 * along; null when the samples lie on a line.
	 */
	private static EllipticArc fitCircle(double[] _x, double[] _y, double _mx, double _my, double _mz, boolean _closed) {
		double[][] a = new double[3][4];
		for (int i = 0; i < _x.length; i++) {
			double[] row = {_x[i], _y[i], 1.0, -(_x[i] * _x[i] + _y[i] * _y[i])};
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 4; k++) {
					a[j][k] += row[j] * row[k];
				}
			}
		}
		double[] d = solve(a);
		if (d == null) {
			return null;
		}
		double cx = -d[0] / 2.0;
		double cy = -d[1] / 2.0;
		double radius = Math.sqrt(cx * cx + cy * cy - d[2]);
		Point center = Point.createXYZ(_mx + cx, _my + cy, _mz);
		double[] angles = unwrappedAngles(_x, _y, cx, cy, 1.0, 1.0);
		double sweep = angles[angles.length - 1] - angles[0];
		if (_closed) {
			return Circle.create(PrimitiveCurve.posture(center, angles[0], sweep < 0.0), radius);
		}
		return CircularArc.create(PrimitiveCurve.posture(center, angles[0], sweep < 0.0), radius, Range.create(0.0, Math.abs(sweep)));
	}

	/**
	 * The least-squares conic x^2 + Bxy + Cy^2 + Dx + Ey + F = 0 taken as an ellipse: an Ellipse
	 * when closed, else the EllipticArc the samples run along; null when the conic is no ellipse.
	 */
	private static EllipticArc fitEllipse(double[] _x, double[] _y, double _mx, double _my, double _mz, boolean _closed) {
		double scale = 0.0;
		for (int i = 0; i < _x.length; i++) {
			scale = Math.max(scale, Math.hypot(_x[i], _y[i]));
		}
		double[][] a = new double[5][6];
		for (int i = 0; i < _x.length; i++) {
			double x = _x[i] / scale;
			double y = _y[i] / scale;
			double[] row = {x * y, y * y, x, y, 1.0, -x * x};
			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 6; k++) {
					a[j][k] += row[j] * row[k];
				}
			}
		}
		double[] c = solve(a);
		if (c == null || 4.0 * c[1] - c[0] * c[0] <= 0.0) {
			return null;
		}
		double b = c[0];
		double cc = c[1];
		double det = 4.0 * cc - b * b;
		double cx = (b * c[3] - 2.0 * cc * c[2]) / det;
		double cy = (b * c[2] - 2.0 * c[3]) / det;
		double value = cx * cx + b * cx * cy + cc * cy * cy + c[2] * cx + c[3] * cy + c[4];
		double mean = (1.0 + cc) / 2.0;
		double half = Math.hypot((1.0 - cc) / 2.0, b / 2.0);
		double major = -value / (mean - half);
		double minor = -value / (mean + half);
		if (major <= 0.0 || minor <= 0.0) {
			return null;
		}
		double angle = 0.5 * Math.atan2(-b, cc - 1.0);
		double majorRadius = Math.sqrt(major) * scale;
		double minorRadius = Math.sqrt(minor) * scale;
		Point center = Point.createXYZ(_mx + cx * scale, _my + cy * scale, _mz);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double[] u = new double[_x.length];
		double[] v = new double[_x.length];
		for (int i = 0; i < _x.length; i++) {
			double x = _x[i] - cx * scale;
			double y = _y[i] - cy * scale;
			u[i] = (x * cos + y * sin) / majorRadius;
			v[i] = (-x * sin + y * cos) / minorRadius;
		}
		double[] angles = unwrappedAngles(u, v, 0.0, 0.0, 1.0, 1.0);
		double start = angles[0];
		double end = angles[angles.length - 1];
		boolean mirrored = end < start;
		if (_closed) {
			return Ellipse.create(PrimitiveCurve.posture(center, angle, mirrored), majorRadius, minorRadius);
		}
		Range range = mirrored ? Range.create(-start, -end) : Range.create(start, end);
		return EllipticArc.create(PrimitiveCurve.posture(center, angle, mirrored), majorRadius, minorRadius, range);
	}

	/**
	 * The angles of the points about (_cx, _cy) after scaling by 1/_a and 1/_b, unwrapped so that
	 * neighbours differ by less than pi.
	 */
	private static double[] unwrappedAngles(double[] _x, double[] _y, double _cx, double _cy, double _a, double _b) {
		double[] angles = new double[_x.length];
		for (int i = 0; i < _x.length; i++) {
			angles[i] = Math.atan2((_y[i] - _cy) / _b, (_x[i] - _cx) / _a);
			if (i > 0) {
				angles[i] += 2.0 * Math.PI * Math.rint((angles[i - 1] - angles[i]) / (2.0 * Math.PI));
			}
		}
		return angles;
	}

	/**
	 * Solves the augmented system _a (n rows, n+1 columns) by Gaussian elimination with partial
	 * pivoting; null when it is singular.
	 */
	private static double[] solve(double[][] _a) {
		int n = _a.length;
		for (int col = 0; col < n; col++) {
			int pivot = col;
			for (int row = col + 1; row < n; row++) {
				if (Math.abs(_a[row][col]) > Math.abs(_a[pivot][col])) {
					pivot = row;
				}
			}
			if (Math.abs(_a[pivot][col]) < SINGULAR) {
				return null;
			}
			double[] tmp = _a[col]; _a[col] = _a[pivot]; _a[pivot] = tmp;
			for (int row = col + 1; row < n; row++) {
				double f = _a[row][col] / _a[col][col];
				for (int k = col; k <= n; k++) {
					_a[row][k] -= f * _a[col][k];
				}
			}
		}
		double[] x = new double[n];
		for (int row = n - 1; row >= 0; row--) {
			double sum = _a[row][n];
			for (int k = row + 1; k < n; k++) {
				sum -= _a[row][k] * x[k];
			}
			x[row] = sum / _a[row][row];
		}
		return x;
	}

	private SingleReferenceModelRecognizer(int _fmpsNum) {
		m_fmpsNum = _fmpsNum;
	}

	/** Share of its length within which the ends of a closed stroke meet. */
	private static final double CLOSED_RATE = 0.1;
	/** Samples between the points a free curve runs through. */
	private static final int FREE_CURVE_STEP = 3;
	/** Pivots smaller than this make a system singular. */
	private static final double SINGULAR = 1e-12;

	private final int m_fmpsNum;
}
