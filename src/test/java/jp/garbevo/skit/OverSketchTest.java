/*
 * Tests over-sketching by feeding SKITModel strokes built with DrawingTest's helpers and checking
 * the shapes it keeps. One stroke drawn along a line extends it, and a leg redrawn on an L-shape
 * is spliced back onto the other leg whichever way it runs. Beneath that, OverlappingRangeFinder,
 * the figural degree of overlap and the two blenders rank a stroke along the line above one
 * crossing it and give nothing for a far stroke. Each case starts from a fresh model and checks
 * geometry to within half a grid cell.
 */
package jp.garbevo.skit;

import static jp.garbevo.skit.DrawingTest.CELL;
import static jp.garbevo.skit.DrawingTest.assertNear;
import static jp.garbevo.skit.DrawingTest.model;
import static jp.garbevo.skit.DrawingTest.only;
import static jp.garbevo.skit.DrawingTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import jp.garbevo.jflib.FSCIConductUtils;
import jp.garbevo.jflib.FSCITask;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jflib.parameter.BasicParameterSet;
import jp.garbevo.jflib.parameter.FSCIParameter;
import jp.garbevo.jftk.Sigmoid;
import jp.garbevo.jftk.blend.OverlappingRange;
import jp.garbevo.jftk.blend.OverlappingRangeFinder;
import jp.garbevo.jftk.blend.PointsBlender;
import jp.garbevo.jftk.blend.SplineCurveBlender;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.fragmentation.PartitionFragment;

/**
 * Over-sketching, through SKITModel as SKITPanel joins it.
 */
public class OverSketchTest {

	@Test
	public void overSketchingALineExtendsIt() throws Exception {
		SKITModel model = model();
		model.putPoints(stroke("line"));
		// The second stroke overlaps the first, so the model merges it into the first shape rather
		// than adding a second one.
		model.putPoints(stroke("line_over"));
		assertEquals(1, model.getShapes().size());
		Line line = (Line) only(model);
		// Half a cell of slack allows for the model moving end points onto the grid.
		assertNear(150, 300, line.start(), CELL / 2);
		assertNear(700, 300, line.end(), CELL / 2);
	}

	@Test
	public void aLegDrawnOverIsReconnectedOnEitherSide() throws Exception {
		// The second leg: the first remains before it (start side), whichever way it is drawn.
		for (double[] x : new double[][] {{230, 530}, {530, 230}}) {
			SKITModel model = model();
			model.putPoints(stroke("lshape"));
			// A horizontal stroke at y = 401 from x[0] to x[1], lying over the L's second leg.
			model.putPoints(stroke(u -> new double[] {x[0] + (x[1] - x[0]) * u, 401}, 370));
			Shape shape = model.getHotShapes().get(0);
			assertEquals(1, model.getShapes().size());
			// Three fragments: the first leg, the partition at the corner and the new leg.
			assertEquals(3, shape.fragments().size());
			assertNear(200, 400, ((PartitionFragment) shape.fragments().get(1)).body(), 10);
			// Primitive 1 ends at 530 in both passes, so the new leg is always oriented away from
			// the corner, even when drawn from 530 to 230.
			assertNear(530, 400, ((Line) shape.primitives().get(1)).end(), CELL / 2);
		}
		// The first leg: the second remains after it (end side).
		SKITModel model = model();
		model.putPoints(stroke("lshape"));
		// A vertical stroke at x = 201 from y = 60 to 370 redraws the first leg and takes it
		// further up, to y = 60.
		model.putPoints(stroke(u -> new double[] {201, 60 + 310 * u}, 370));
		assertEquals(1, model.getShapes().size());
		Shape shape = model.getHotShapes().get(0);
		assertEquals(3, shape.fragments().size());
		assertNear(200, 60, ((Line) shape.primitives().get(0)).start(), CELL / 2);
		assertNear(500, 400, ((Line) shape.primitives().get(1)).end(), CELL / 2);
	}

	@Test
	public void overlapIsGradedAndAFarStrokeBlendsNothing() throws Exception {
		// The FSC parameters take the size of one pixel in cm, 2.54 / PPI.
		FSCITask task = FSCITask.create(new FSCIParameter.Builder().build(2.54 / DrawingTest.PPI));
		SplineCurve line = task.createFsc(stroke("line"));
		Sigmoid figural = BasicParameterSet.getFiguralOverlappingTrue();
		Sigmoid state = BasicParameterSet.getOverlappingStateTrue();
		OverlappingRange[] along = OverlappingRangeFinder.find(line, task.createFsc(stroke("line_over")), 0.5);
		// The crossing stroke is vertical at x = 350, from y = 150 to 450, so it meets the line at
		// a single place and yields one range.
		OverlappingRange[] across = OverlappingRangeFinder.find(line, task.createFsc(stroke(u -> new double[] {350, 150 + 300 * u}, 370)), 0.5);
		assertEquals(1, across.length);
		assertTrue(along[0].figuralDOL(figural, state) > 0.5);
		assertTrue(across[0].figuralDOL(figural, state) < 0.5);
		OverlappingRange[] both = {along[0], across[0]};
		// The comparator orders ranges by ascending figural degree of overlap, so the crossing
		// range comes first.
		Arrays.sort(both, new OverlappingRange.FiguralDOLComparator(figural, state));
		assertEquals(across[0], both[0]);

		// Parallel to the line but 350 units below it, well clear of any overlap.
		SplineCurve far = task.createFsc(stroke(u -> new double[] {150 + 400 * u, 650}, 370));
		assertEquals(0, OverlappingRangeFinder.find(line, far, 0.5).length);
		// With no overlapping range, the spline blender returns null instead of a curve.
		assertNull(SplineCurveBlender.create(figural, state, 0, 0).createBlendedFsc(far, line, 0.5, 0.5));
		// The points blender rebuilds the joined samples with the FSC creater.
		FSCIParameter parameter = new FSCIParameter.Builder().build(2.54 / DrawingTest.PPI);
		PointsBlender points = FSCIConductUtils.createPointsBlender(
				FSCIConductUtils.createControlPointsFSCCreater(parameter.getTimeStretchParameter(), parameter.getFSCCreateParameter()));
		assertNull(points.createBlendedFsc(far, line, 0.5, 0.5));
		// The joined curve spans both strokes, from 150 to 700.
		SplineCurve joined = points.createBlendedFsc(task.createFsc(stroke("line_over")), line, 0.5, 0.5);
		assertNear(150, 300, joined.evaluateAtStart(), 5);
		assertNear(700, 300, joined.evaluateAtEnd(), 5);
		SKITModel model = model();
		model.putPoints(stroke("line"));
		// Within the model the far stroke stays a shape of its own, and only one of the two is
		// left active.
		model.putPoints(stroke(u -> new double[] {150 + 400 * u, 650}, 370));
		assertEquals(2, model.getShapes().size());
		assertEquals(1, model.getActiveShapes().size());
	}
}
