/*
 * Checks the geometry the figures rest on: how transform matrices compose and invert, rotation and
 * scaling about a chosen centre, graded inclusion between fuzzy points, conversion of arcs and
 * lines to cubic Béziers, and snapping to a grid that can be refined or coarsened. Points are
 * built with the Point factories and compared coordinate by coordinate within 1e-9, while whole
 * matrices are compared with equals.
 */
package jp.garbevo.jftk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * The rules the geometry rests on.
 */
public class GeometryTest {

	private static final Vector Z = Vector.createXYZ(0, 0, 1);

	/**
	 * Only x and y are compared, so z plays no part in any assertion here.
	 */
	private static void assertPoint(double _x, double _y, Point _p) {
		assertEquals(_x, _p.x(), 1e-9);
		assertEquals(_y, _p.y(), 1e-9);
	}

	@Test
	public void productAppliesTheReceiverFirstAndInverseUndoesIt() {
		TransformMatrix turnThenShift = TransformMatrix.rotation(Math.PI / 2, Z).product(TransformMatrix.translation(10, 0, 0));
		// (1,0) turns to (0,1) on screen (+x toward +y), then moves to (10,1).
		assertPoint(10, 1, Point.createXYZ(1, 0, 0).transform(turnThenShift));
		// Applying the inverse after the product returns (10,1) to the starting (1,0).
		assertPoint(1, 0, Point.createXYZ(1, 0, 0).transform(turnThenShift).transform(turnThenShift.inverse()));
		// Scaling by 2 and then by 0.5 is exact in doubles, so equals can demand the identity
		// without a tolerance.
		assertEquals(TransformMatrix.identity(), TransformMatrix.scaling(2).product(TransformMatrix.scaling(0.5)));
	}

	@Test
	public void rotationAndScalingActAboutTheGivenPoint() {
		Point center = Point.createXYZ(5, 5, 0);
		// A half turn about (5,5) leaves the centre fixed and sends (0,0) to 2·(5,5) − (0,0) =
		// (10,10).
		TransformMatrix rotate = TransformMatrix.identity().rotate(Math.PI, Z, center);
		assertPoint(5, 5, center.transform(rotate));
		assertPoint(10, 10, Point.createXYZ(0, 0, 0).transform(rotate));
		TransformMatrix scale = TransformMatrix.identity().scale(2, center);
		// Doubling about (5,5): x = 5 + 2·(0 − 5) = −5, y = 5 + 2·(5 − 5) = 5.
		assertPoint(-5, 5, Point.createXYZ(0, 5, 0).transform(scale));
		assertEquals(2, scale.scalarize(), 1e-12);
		// The fuzziness follows the scale, the time stays.
		Point fuzzy = Point.createXYZTF(0, 0, 0, 3, 1.5).transform(scale);
		assertEquals(3.0, fuzzy.fuzziness(), 1e-12);
		assertEquals(3.0, fuzzy.time(), 0);
	}

	@Test
	public void fuzzyInclusionGradesByDistanceOverFuzziness() {
		Point a = Point.createXYZTF(0, 0, 0, 0, 1);
		// At distance 2, a point of fuzziness 1 inside one of fuzziness 3 is possibly included to
		// 0.5 and necessarily to 0.25.
		TruthValue t = a.includedIn(Point.createXYZTF(2, 0, 0, 0, 3));
		assertEquals(0.5, t.possibility(), 1e-12);
		assertEquals(0.25, t.necessity(), 1e-12);
		// At distance 9, far beyond both fuzziness values, not even possibility remains.
		assertEquals(0.0, a.includedIn(Point.createXYZTF(9, 0, 0, 0, 3)).possibility(), 0);
		// Points made without a fuzziness behave crisply: full necessity when equal, no
		// possibility once apart.
		assertEquals(1.0, Point.createXYZ(1, 1, 0).includedIn(Point.createXYZ(1, 1, 0)).necessity(), 0);
		assertEquals(0.0, Point.createXYZ(1, 1, 0).includedIn(Point.createXYZ(1, 2, 0)).possibility(), 0);
	}

	@Test
	public void arcsAndLinesConvertToCubicBeziers() {
		// The frame is shifted to (100,0), so the arc has its centre there, radius 10, and runs
		// from angle 0 to π.
		CircularArc half = CircularArc.create(TransformMatrix.translation(100, 0, 0), 10, Range.create(0, Math.PI));
		// The half circle comes back as two cubics, and each of their sampled points must lie
		// within 0.01 of the radius.
		BezierCurve[] beziers = half.convert();
		assertEquals(2, beziers.length);
		for (BezierCurve b : beziers) {
			assertEquals(4, b.controlPoints().length);
			for (Point p : b.evaluateAll(9, BezierCurve.EvaluationType.TIME)) {
				assertEquals(10, p.distance(half.center()), 0.01);
			}
		}
		// Angle 0 starts the first cubic at (110,0), and angle π ends the second at (90,0).
		assertPoint(110, 0, beziers[0].controlPoints()[0]);
		assertPoint(90, 0, beziers[1].controlPoints()[3]);
		// Inverting mirrors the frame: the same points, run the other way.
		assertPoint(90, 0, half.invert().evaluateAtStart());
		assertPoint(100, 10, half.invert().locus(-Math.PI / 2));

		// A line's cubic puts its inner control points at the thirds of the segment: (1,2) and
		// (2,4) for (0,0)–(3,6).
		Point[] cp = Line.create(Point.createXYZ(0, 0, 0), Point.createXYZ(3, 6, 0)).convert()[0].controlPoints();
		assertPoint(1, 2, cp[1]);
		assertPoint(2, 4, cp[2]);
	}

	@Test
	public void gridSnapsToTheNearestLatticePointAndStepsByItsFactor() {
		// Scaling comes first and the shift of 3 second, so the lattice points are (10i + 3, 10j)
		// and (21,12) snaps to (23,10).
		GridSpace grid = GridSpace.create(TransformMatrix.scaling(10).product(TransformMatrix.translation(3, 0, 0)), 2.5, 2);
		assertPoint(23, 10, IFGSSnapper.snapBasedGrid(grid, Point.createXYZ(21, 12, 0)));
		// upResolution divides the grid by its factor 2, which gives a spacing of 5 and a
		// fuzziness of 1.25; (19,11) then snaps to (18,10).
		GridSpace finer = grid.upResolution();
		assertEquals(5, finer.grid().scalarize(), 1e-12);
		assertEquals(1.25, finer.basedFuzziness(), 1e-12);
		assertPoint(18, 10, IFGSSnapper.snapBasedGrid(finer, Point.createXYZ(19, 11, 0)));
		assertEquals(20, grid.downResolution().grid().scalarize(), 1e-12);
		// Coarsening the refined grid returns a matrix equal to the original one.
		assertTrue(finer.downResolution().grid().equals(grid.grid()));
	}
}
