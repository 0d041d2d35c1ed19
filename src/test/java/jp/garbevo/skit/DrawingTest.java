/*
 * Draws figures through SKITModel with recorded strokes and with synthetic strokes, and checks
 * which primitive each one becomes; it also tests FSCITask's steps and the snappers on their own.
 * Each figure gets a fresh model from model(). drawn() feeds the stroke through putPoints, and
 * only() demands exactly one hot shape holding one primitive. Positions are checked to half a grid
 * cell, about 18.9 px.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.DoubleFunction;

import org.junit.Test;

import jp.garbevo.jflib.FSCIConductUtils;
import jp.garbevo.jflib.FSCITask;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jflib.parameter.BasicParameterSet;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.FuzzyConnerFragmentation;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.snapper.MFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Drawing a figure, through SKITModel as SKITPanel joins it: 96 ppi, identity view-to-model, a
 * 1 cm grid of factor 2.
 */
public class DrawingTest {

	static final double PPI = 96.0;
	/**
	 * 96 / 2.54 ≈ 37.8 px, one centimetre, which is the size of a grid cell.
	 */
	static final double CELL = PPI / 2.54;

	static SKITModel model() {
		// The grid's base fuzziness is a quarter cell, about 9.45 px, and each resolution step
		// changes it by a factor of 2.
		return SKITModel.create(TransformMatrix.identity(), GridSpace.create(TransformMatrix.scaling(CELL), CELL / 4.0, 2), PPI, "anchor.lei", "anchor.fnn");
	}

	static Point[] stroke(String _name) throws Exception {
		// Resources are found on the classpath and turned into a file path, because readPoints
		// takes a path.
		return PointIOUtility.readPoints(new File(DrawingTest.class.getResource("/" + _name + ".txt").toURI()).getPath());
	}

	/**
	 * A stroke along _path (u from 0 to 1) at about 370 px/s, easing in and out, 100 samples a
	 * second.
	 */
	static Point[] stroke(DoubleFunction<double[]> _path, double _speed) {
		// The path's length is estimated as a 200-segment polyline.
		double length = 0.0;
		for (int i = 1; i <= 200; i++) {
			double[] a = _path.apply((i - 1) / 200.0);
			double[] b = _path.apply(i / 200.0);
			length += Math.hypot(b[0] - a[0], b[1] - a[1]);
		}
		// The sample count is the duration at _speed times 100 samples a second, rounded up; a
		// straight 400 px path at 1300 px/s gives ceil(30.77) = 31 steps, so 32 points.
		int n = (int) Math.ceil(length / _speed * 100.0);
		Point[] points = new Point[n + 1];
		for (int k = 0; k <= n; k++) {
			double s = (double) k / n;
			// s − sin(2πs)/(2π) has slope 1 − cos(2πs): zero at both ends and 2 at the middle, so
			// the pen eases in and out and still runs from u = 0 to u = 1.
			double[] p = _path.apply(s - Math.sin(2.0 * Math.PI * s) / (2.0 * Math.PI));
			// Coordinates are rounded to whole pixels, and timestamps start at 100 s with 0.01 s
			// between samples.
			points[k] = Point.createXYZT(Math.rint(p[0]), Math.rint(p[1]), 0.0, 100.0 + k * 0.01);
		}
		return points;
	}

	static PrimitiveCurve only(SKITModel _model) {
		List<Shape> hot = _model.getHotShapes();
		assertEquals(1, hot.size());
		assertEquals(1, hot.get(0).primitives().size());
		return hot.get(0).primitives().get(0);
	}

	static PrimitiveCurve drawn(Point[] _stroke) {
		SKITModel model = model();
		model.putPoints(_stroke);
		return only(model);
	}

	static void assertNear(double _x, double _y, Point _p, double _tolerance) {
		assertEquals(_x, _p.x(), _tolerance);
		assertEquals(_y, _p.y(), _tolerance);
	}

	@Test
	public void eachAcceptanceStrokeGivesItsPrimitive() throws Exception {
		Line line = (Line) drawn(stroke("line"));
		assertNear(150, 300, line.start(), CELL / 2);
		assertNear(550, 300, line.end(), CELL / 2);

		Circle circle = (Circle) drawn(stroke("circle"));
		assertNear(400, 300, circle.center(), CELL / 2);
		assertEquals(120, circle.radius(), 5);

		CircularArc arc = (CircularArc) drawn(stroke("arc"));
		// The exact class is checked, so a subtype that the cast would still accept fails here.
		assertEquals(CircularArc.class, arc.getClass());
		assertNear(400, 300, arc.center(), CELL / 2);
		assertEquals(150, arc.radius(), CELL / 2);
		assertNear(400, 150, arc.locus(arc.range().length() / 2), CELL / 2);

		Ellipse ellipse = (Ellipse) drawn(stroke("ellipse"));
		assertNear(400, 300, ellipse.center(), CELL / 2);
		assertEquals(220, ellipse.majorRadius(), 5);
		assertEquals(110, ellipse.minorRadius(), 5);
		// A sine near zero means the major axis lies horizontal, pointing either way.
		assertEquals(0.0, Math.sin(Math.atan2(ellipse.posture().get(1, 0), ellipse.posture().get(0, 0))), 0.05);

		assertEquals(OpenFreeCurve.class, drawn(stroke("wave")).getClass());

		// The upper half of an ellipse with radii 220 and 110 around (400,300): it runs from
		// (180,300) through (400,190) to (620,300), and y grows downward.
		EllipticArc upper = (EllipticArc) drawn(stroke(u -> new double[] {400 - 220 * Math.cos(Math.PI * u), 300 - 110 * Math.sin(Math.PI * u)}, 370));
		assertEquals(EllipticArc.class, upper.getClass());
		assertNear(400, 190, upper.locus((upper.range().start() + upper.range().end()) / 2), 5);

		assertEquals(ClosedFreeCurve.class, drawn(stroke(u -> {
			// Over one turn, r swings between 100 and 200 three times, so the stroke closes but is
			// neither a circle nor an ellipse.
			double r = 150 + 50 * Math.cos(6 * Math.PI * u);
			return new double[] {400 + r * Math.cos(2 * Math.PI * u), 300 + r * Math.sin(2 * Math.PI * u)};
		}, 370)).getClass());

		SKITModel model = model();
		model.putPoints(stroke("lshape"));
		Shape lshape = model.getHotShapes().get(0);
		List<Fragment> fragments = lshape.fragments();
		// The L becomes an identification fragment, a partition at the corner, and a second piece,
		// giving three fragments.
		assertEquals(IdentificationFragment.class, fragments.get(0).getClass());
		assertEquals(PartitionFragment.class, fragments.get(1).getClass());
		assertEquals(3, fragments.size());
		Line first = (Line) lshape.primitives().get(0);
		Line second = (Line) lshape.primitives().get(1);
		assertNear(200, 400, first.end(), CELL / 2);
		// Neighbouring primitives meet at one shared point.
		assertEquals(first.end(), second.start());
		assertEquals(3, lshape.featurePoints().length);

		// The next figure makes the previous hot shape active.
		model.putPoints(stroke("line"));
		assertEquals(1, model.getActiveShapes().size());
		assertSame(lshape, model.getActiveShapes().get(0));
	}

	@Test
	public void quickStrokesAreNotFiguresAndCornersAreCut() throws Exception {
		// The parameters are built for 2.54 / 96 cm per pixel, the same resolution the model uses.
		FSCITask task = FSCITask.create(new FSCIParameter.Builder().build(2.54 / PPI));
		SplineCurve slow = task.createFsc(stroke("line"));
		assertTrue(task.isDrawing(slow));
		assertEquals(1, task.fragmentation(slow).length);
		// The same 400 px line drawn at 1300 px/s spans only 0.31 s.
		SplineCurve quick = task.createFsc(stroke(u -> new double[] {150 + 400 * u, 300}, 1300));
		assertFalse(task.isDrawing(quick));
		// A quick stroke is fuzzier than the same stroke drawn slowly.
		assertTrue(quick.locus(quick.range().length() / 2 + quick.range().start()).fuzziness()
				> slow.locus(slow.range().length() / 2 + slow.range().start()).fuzziness());

		SplineCurve lshape = task.createFsc(stroke("lshape"));
		Fragment[] corner = task.fragmentation(lshape);
		// The partition fragment's body lies within 10 px of the L's corner at (200,400).
		assertNear(200, 400, ((PartitionFragment) corner[1]).body(), 10);
		assertEquals(1, task.fragmentation(task.createFsc(stroke("circle"))).length);
		// The corner fragmentation cuts turns over its own threshold (120 degrees): a V's 161, not the L's 90.
		FSCIParameter parameter = new FSCIParameter.Builder().build(2.54 / PPI);
		FuzzyConnerFragmentation sharp = FSCIConductUtils.createConnerFragmentation(parameter.getFragmentationParameter());
		assertEquals(1, sharp.createFragment(lshape).length);
		// The V climbs from (200,100) down to (250,400) and back to (300,100); only this sharp
		// turn is cut, into three fragments.
		assertEquals(3, sharp.createFragment(task.createFsc(stroke(u -> new double[] {200 + 100 * u, 100 + 600 * (0.5 - Math.abs(u - 0.5))}, 370))).length);

		// Two points with equal times give null instead of a curve.
		assertNull(task.createFsc(new Point[] {Point.createXYZT(0, 0, 0, 1), Point.createXYZT(5, 5, 0, 1)}));
	}

	@Test
	public void featurePointsSnapOnlyWhenCloseForTheirFuzziness() {
		// Lattice points lie every 10 units, with a fuzziness of 2.
		GridSpace grid = GridSpace.create(TransformMatrix.scaling(10), 2.0, 2);
		IFGSSnapper snapper = IFGSSnapper.create(BasicParameterSet.getSnapTrue(), BasicParameterSet.getSnapFalse());
		// (21,11) is √2 ≈ 1.41 from (20,10), close enough for a fuzziness of 2.
		assertNear(20, 10, snapper.snap(grid, Point.createXYZ(21, 11, 0), 2.0), 0);
		// At 4.24 from the nearest lattice point, a fuzziness of 2 refuses the snap, but a
		// fuzziness of 12 accepts it.
		assertNull(snapper.snap(grid, Point.createXYZ(23, 13, 0), 2.0));
		assertNotNull(snapper.snap(grid, Point.createXYZ(23, 13, 0), 12.0));
		// Divided once by the factor 2: the lattice every 5.
		MFGSSnapper finer = MFGSSnapper.create(BasicParameterSet.getSnapTrue(), BasicParameterSet.getSnapFalse(), 1);
		assertNear(25, 15, finer.snap(grid, Point.createXYZ(24, 14, 0), 2.0), 1e-9);
	}
}
