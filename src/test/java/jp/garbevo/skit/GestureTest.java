/*
 * Runs gestures end to end: a fresh model with a 1 cm grid at 96 ppi records each recognized
 * gesture type in m_gestures. A figure is drawn first and a gesture stroke over it, both through
 * putPoints, and each test checks the effect on getShapes and that undo restores it. Figure
 * strokes add nothing to m_gestures, so each list holds only the gesture strokes.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import jp.garbevo.jflib.GestureEvent;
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
		// The 40 px tolerance is a little over one 37.8 px grid cell.
		assertTrue(_p.toString(), Math.hypot(_p.x() - _x, _p.y() - _y) < 40);
	}

	private Line line() {
		// Reads the first primitive of the first shape, which is the drawn line in the tests that
		// use it.
		return (Line) m_model.getShapes().get(0).primitives().get(0);
	}

	@Test
	public void scratchDeletesTheLineUndoably() {
		draw("line.txt");
		draw("scratch.txt");
		assertEquals(List.of(GestureType.L_SCRATCH_D), m_gestures);
		// The scratch removes the only shape, and undo brings it back.
		assertEquals(0, m_model.getShapes().size());
		m_model.undo();
		assertEquals(1, m_model.getShapes().size());
	}

	@Test
	public void tickCutsTheLShapeAtItsCornerUndoably() {
		draw("lshape.txt");
		// The original Shape is kept so that after undo the list can be compared with the very
		// same shape.
		final Shape lShape = m_model.getShapes().get(0);
		draw("tick.txt");
		assertEquals(List.of(GestureType.SEPARATE), m_gestures);
		final List<Shape> pieces = m_model.getShapes();
		// The cut leaves two shapes, each holding one primitive.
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
		// The round trip swaps the line's ends, and undo puts its start back at (150,300).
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
		// The corner's partition fragment maps to no primitive, and the third map is passed empty.
		primitiveMap.put(fragments.get(0), primitives.get(0));
		primitiveMap.put(fragments.get(2), primitives.get(1));
		final Map<PrimitiveCurve, SnappingTargetData> snappingData = new HashMap<>();
		snappingData.put(primitives.get(0), lShape.snappingTargetData().get(0));
		final Shape partial = Shape.create(fragments, primitiveMap, new HashMap<>(), snappingData);
		// Inverting must keep as many feature points as the partial shape has, even with snapping
		// data on one leg only.
		assertEquals(partial.featurePoints().length, partial.invert().featurePoints().length);
	}

	@Test
	public void theSymbolKeepsTheProportionsOfAnSvgWithAFractionalSize() throws Exception {
		final List<GestureEvent> gestures = new ArrayList<>();
		// A second listener keeps whole events, because the animation needs the gesture's curve.
		m_model.addGestureListener(gestures::add);
		draw("scratch.txt");
		final Document svg = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName()).createDocument("file:/symbol.svg",
				new StringReader("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"50.5\" height=\"25\"><rect width=\"50.5\" height=\"25\" fill=\"#0000ff\"/></svg>"));
		final GestureAnimationData data = GestureAnimationData.create(gestures.get(0).fsc(), svg, new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), 2, 5);
		data.updateScene();
		// The image is the size the animation data reports, so every painted pixel is counted.
		final BufferedImage image = new BufferedImage(data.getWidth(), data.getHeight(), BufferedImage.TYPE_INT_ARGB);
		data.paint(image.createGraphics());
		// The bounds start inverted (min at the image size, max at −1), so the first blue pixel
		// sets all four.
		final int[] bounds = {image.getWidth(), image.getHeight(), -1, -1};
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Opaque pure blue, the rectangle's #0000ff fill.
				if (image.getRGB(x, y) == 0xff0000ff) {
					bounds[0] = Math.min(bounds[0], x);
					bounds[1] = Math.min(bounds[1], y);
					bounds[2] = Math.max(bounds[2], x);
					bounds[3] = Math.max(bounds[3], y);
				}
			}
		}
		// The symbol's blue spans the square that fits the stroke's bounds (the image less the
		// command's row) and keeps the SVG's proportions; Batik renders the document at whole
		// pixels, 51 wide.
		final int width = bounds[2] - bounds[0] + 1;
		assertEquals(Math.min(image.getWidth(), image.getHeight() - 1) * 50.5 / 51, width, 2);
		// The height follows from the measured width by the SVG's 25 / 50.5 ratio.
		assertEquals(width * 25 / 50.5, bounds[3] - bounds[1] + 1, 2);
	}

	@Test
	public void loopsUndoAndRedo() {
		draw("line.txt");
		draw("undo.txt");
		// The undo loop removes the line, and the redo loop restores it.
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
			// Each step moves 5√2 ≈ 7.07 px in 0.005 s, about 1414 px/s.
			flick[i] = Point.createXYZT(300 + 5 * i, 250 + 5 * i, 0, 0.005 * i);
		}
		m_model.putPoints(flick);
		assertEquals(List.of(GestureType.UNKNOWN), m_gestures);
		// The shape list is unchanged, and its entry is the same instance.
		assertEquals(before, m_model.getShapes());
		assertSame(before.get(0), m_model.getShapes().get(0));
		// Undo removes the line itself, so the flick left no step of its own to undo.
		m_model.undo();
		assertEquals(0, m_model.getShapes().size());
	}
}
