package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import jp.garbevo.jflib.GestureEvent.GestureType;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.SnappingTargetData;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Gestures through SKITModel as SKITPanel joins it: the acceptance strokes drawn over shapes.
 */
public class GestureTest {

	private SKITModel m_model;
	private final List<GestureType> m_gestures = new ArrayList<>();

	@Before
	public void openSession() {
		final double cell = 96 / 2.54;
		m_model = SKITModel.create(TransformMatrix.identity(), GridSpace.create(TransformMatrix.scaling(cell), cell / 4, 2), 96, "anchor.lei", "anchor.fnn");
		m_model.addGestureListener(_gesture -> m_gestures.add(_gesture.type()));
	}

	private void draw(String _stroke) {
		m_model.putPoints(PointIOUtility.readPoints("src/test/resources/" + _stroke));
	}

	private static void assertNear(double _x, double _y, Point _p) {
		assertTrue(_p.toString(), Math.hypot(_p.x() - _x, _p.y() - _y) < 40);
	}

	private Line line() {
		return (Line) m_model.getShapes().get(0).primitives().get(0);
	}

	@Test
	public void scratchDeletesTheLineUndoably() {
		draw("line.txt");
		draw("scratch.txt");
		assertEquals(List.of(GestureType.L_SCRATCH_D), m_gestures);
		assertEquals(0, m_model.getShapes().size());
		m_model.undo();
		assertEquals(1, m_model.getShapes().size());
	}

	@Test
	public void tickCutsTheLShapeAtItsCornerUndoably() {
		draw("lshape.txt");
		final Shape lShape = m_model.getShapes().get(0);
		draw("tick.txt");
		assertEquals(List.of(GestureType.SEPARATE), m_gestures);
		final List<Shape> pieces = m_model.getShapes();
		assertEquals(2, pieces.size());
		for (Shape piece : pieces) {
			assertEquals(1, piece.primitives().size());
		}
		final Line first = (Line) pieces.get(0).primitives().get(0);
		final Line second = (Line) pieces.get(1).primitives().get(0);
		// The cut pieces meet at the corner, one ending and the other starting there.
		assertNear(200, 400, first.end());
		assertNear(200, 400, second.start());
		m_model.undo();
		assertEquals(List.of(lShape), m_model.getShapes());
	}

	@Test
	public void roundTripReversesTheLineUndoably() {
		draw("line.txt");
		draw("roundtrip.txt");
		assertEquals(List.of(GestureType.R_REVERCE_D), m_gestures);
		assertEquals(1, m_model.getShapes().size());
		assertNear(550, 300, line().start());
		assertNear(150, 300, line().end());
		m_model.undo();
		assertNear(150, 300, line().start());
	}

	@Test
	public void aReversedShapeKeepsTheFeaturePointsOfThePiecesWithSnappingData() {
		draw("lshape.txt");
		final Shape lShape = m_model.getShapes().get(0);
		final List<Fragment> fragments = lShape.fragments();
		final List<PrimitiveCurve> primitives = lShape.primitives();
		// Only the first leg has snapping data.
		final Map<Fragment, PrimitiveCurve> primitiveMap = new HashMap<>();
		primitiveMap.put(fragments.get(0), primitives.get(0));
		primitiveMap.put(fragments.get(2), primitives.get(1));
		final Map<PrimitiveCurve, SnappingTargetData> snappingData = new HashMap<>();
		snappingData.put(primitives.get(0), lShape.snappingTargetData().get(0));
		final Shape partial = Shape.create(fragments, primitiveMap, new HashMap<>(), snappingData);
		assertEquals(partial.featurePoints().length, partial.invert().featurePoints().length);
	}

	@Test
	public void loopsUndoAndRedo() {
		draw("line.txt");
		draw("undo.txt");
		assertEquals(0, m_model.getShapes().size());
		draw("redo.txt");
		assertEquals(List.of(GestureType.UNDO, GestureType.REDO), m_gestures);
		assertEquals(1, m_model.getShapes().size());
	}

	@Test
	public void aStrokeMatchingNoRuleChangesNothing() {
		draw("line.txt");
		final List<Shape> before = m_model.getShapes();
		// A quick straight flick across the line, 37 cm/s.
		final Point[] flick = new Point[20];
		for (int i = 0; i < flick.length; i++) {
			flick[i] = Point.createXYZT(300 + 5 * i, 250 + 5 * i, 0, 0.005 * i);
		}
		m_model.putPoints(flick);
		assertEquals(List.of(GestureType.UNKNOWN), m_gestures);
		assertEquals(before, m_model.getShapes());
		assertSame(before.get(0), m_model.getShapes().get(0));
		m_model.undo();
		assertEquals(0, m_model.getShapes().size());
	}
}
