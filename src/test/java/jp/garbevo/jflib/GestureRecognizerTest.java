package jp.garbevo.jflib;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import jp.garbevo.jflib.GestureEvent.GestureType;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.SplineCurve;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.PointIOUtility;

/**
 * The rules of the gesture recognizer on the acceptance strokes, turned, mirrored and reversed.
 */
public class GestureRecognizerTest {

	private static final GestureRecognizer RECOGNIZER = GestureRecognizer.create("etc/gesture.model");

	private static Point[] stroke(String _name) {
		return PointIOUtility.readPoints("src/test/resources/" + _name);
	}

	private static GestureType type(GestureRecognizer _recognizer, Point[] _points) {
		return _recognizer.recognize(SplineCurve.create(_points, 2.54 / 96), _points).type();
	}

	private static GestureType type(Point[] _points) {
		return type(RECOGNIZER, _points);
	}

	/** Turned by _degrees clockwise on screen (y down). */
	private static Point[] turned(Point[] _points, double _degrees) {
		final TransformMatrix turn = TransformMatrix.rotation(Math.toRadians(_degrees), Vector.createXYZ(0, 0, 1));
		final Point[] result = new Point[_points.length];
		for (int i = 0; i < _points.length; i++) {
			result[i] = _points[i].transform(turn);
		}
		return result;
	}

	private static Point[] mirrored(Point[] _points) {
		final Point[] result = new Point[_points.length];
		for (int i = 0; i < _points.length; i++) {
			result[i] = Point.createXYZT(-_points[i].x(), _points[i].y(), 0, _points[i].time());
		}
		return result;
	}

	/** The same path walked the other way, with increasing times. */
	private static Point[] reversed(Point[] _points) {
		final int n = _points.length;
		final Point[] result = new Point[n];
		for (int i = 0; i < n; i++) {
			result[i] = Point.createXYZT(_points[n - 1 - i].x(), _points[n - 1 - i].y(), 0, _points[i].time());
		}
		return result;
	}

	@Test
	public void cuspsGiveScratchOrRoundTripWithTheFirstLegsDirectionAndSide() {
		final Point[] scratch = stroke("scratch.txt");
		final Point[] roundTrip = stroke("roundtrip.txt");
		// Down, advancing to screen right: the left-hand side of a leg walked downward.
		assertEquals(GestureType.L_SCRATCH_D, type(scratch));
		assertEquals(GestureType.R_SCRATCH_D, type(mirrored(scratch)));
		assertEquals(GestureType.L_SCRATCH_L, type(turned(scratch, 90)));
		assertEquals(GestureType.L_SCRATCH_DR, type(turned(scratch, -45)));
		assertEquals(GestureType.R_SCRATCH_DL, type(mirrored(turned(scratch, -45))));
		// Down and back up on the screen-right side: the way back lies left of the way out.
		assertEquals(GestureType.R_REVERCE_D, type(roundTrip));
		assertEquals(GestureType.F_REVERCE_D, type(mirrored(roundTrip)));
		assertEquals(GestureType.R_REVERCE_U, type(turned(roundTrip, 180)));
		assertEquals(GestureType.F_REVERCE_L, type(mirrored(turned(roundTrip, -90))));
	}

	@Test
	public void withoutCuspsLoopsTicksDotsAndTheRest() {
		final Point[] undo = stroke("undo.txt");
		final Point[] tick = stroke("tick.txt");
		assertEquals(GestureType.UNDO, type(undo));
		assertEquals(GestureType.REDO, type(stroke("redo.txt")));
		assertEquals(GestureType.REDO, type(reversed(undo)));
		assertEquals(GestureType.REDO, type(mirrored(undo)));
		assertEquals(GestureType.SEPARATE, type(tick));
		assertEquals(GestureType.SEPARATE, type(turned(tick, 150)));
		// Long leg first is no tick; the first half of a loop turns too little; a straight flick.
		assertEquals(GestureType.UNKNOWN, type(reversed(tick)));
		assertEquals(GestureType.UNKNOWN, type(Arrays.copyOf(undo, 12)));
		assertEquals(GestureType.UNKNOWN, type(Arrays.copyOf(tick, 6)));
		assertEquals(GestureType.DOT, type(new Point[] {Point.createXYZT(10, 10, 0, 0), Point.createXYZT(14, 16, 0, 0.01), Point.createXYZT(19, 12, 0, 0.02)}));
	}

	@Test
	public void thresholdsComeFromTheModelFile() throws Exception {
		final File model = File.createTempFile("gesture", ".model");
		model.deleteOnExit();
		Files.write(model.toPath(), Arrays.asList("step=4", "window=12", "dot.extent=200",
				"corner.angle=45", "cusp.angle=150", "loop.angle=250"));
		assertEquals(GestureType.DOT, type(GestureRecognizer.create(model.getPath()), stroke("scratch.txt")));
		// Without its model nothing is recognized, but the event still carries the curve.
		final Point[] scratch = stroke("scratch.txt");
		final SplineCurve fsc = SplineCurve.create(scratch, 2.54 / 96);
		final GestureEvent event = GestureRecognizer.create(model.getPath() + ".missing").recognize(fsc, scratch);
		assertEquals(GestureType.UNKNOWN, event.type());
		assertEquals(fsc, event.fsc());
	}
}
