/*
 * Tests the rules a session rests on, each on its own. AbsoluteModelSpaceController turns and
 * scales the view-to-model transform about a pivot while the grid stays in place on the screen,
 * and SKITPanelHelper dashes a finer grid. SKITModel picks shapes within a distance in view
 * pixels, with undo and redo. XMLServer sends every primitive kind to a DummyClient, whose printed
 * reply is parsed back, and receive fails with an IOException when the host has closed. Finally
 * main runs in a child JVM so that a failing stroke is dumped, and PointIOUtility then reads it
 * back.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * The rules a session rests on: AbsoluteModelSpaceController, picking, the finer grid, the XML
 * received and sent back, the dump of a stroke that fails.
 */
public class SessionRulesTest {

    /**
     * Shared with DrawingTest, so that its strokes and cell size mean the same here.
     */
    private static final double PPI = DrawingTest.PPI;
    /** The pixel size and the pick distance in cm, as InputPointsController passes them. */
    private static final double LPD = 2.54 / PPI;
    /**
     * Passed with LPD to every picking call below; the hits and misses there depend on this pair.
     */
    private static final double PICK = 0.11811023622047244 * 2.54;

    @Test
    public void moveTurnsAndScalesAboutThePivotWithTheGridInStep() {
        // Grid cells of 10 model units; the 2.5 becomes the based fuzziness, which the move below
        // halves to 1.25, and 2 is the factor, which stays 2.
        GridSpace grid = GridSpace.create(TransformMatrix.scaling(10), 2.5, 2);
        SKITModel model = SKITModel.create(TransformMatrix.identity(), grid, PPI, "", "");
        AbsoluteModelSpaceController controller = AbsoluteModelSpaceController.create(model);
        Point pivot = Point.createXYZ(100, 100, 0);
        // No feature points before any are set.
        assertEquals(0, model.getFeaturePoints().length);

        // In each of these two moves one of the points coincides with the pivot, so there is no
        // direction to turn to, and the transform stays the identity.
        controller.move(pivot, pivot, Point.createXYZ(200, 100, 0));
        controller.move(pivot, Point.createXYZ(200, 100, 0), pivot);
        assertEquals(TransformMatrix.identity(), model.getViewToModel());
        // A move with no change keeps the very same GridSpace instance, not an equal copy.
        assertSame(grid, model.getGridSpace());

        // The cursor is over (100,300); the model point (200,100) comes under it: -90 degrees, 1/2.
        controller.move(pivot, Point.createXYZ(200, 100, 0), Point.createXYZ(100, 300, 0));
        // Trace: the view offset from the pivot is (0, 200) and the model offset is (100, 0), so
        // the length halves and the direction turns a quarter.
        TransformMatrix viewToModel = model.getViewToModel();
        DrawingTest.assertNear(200, 100, Point.createXYZ(100, 300, 0).transform(viewToModel), 1e-9);
        DrawingTest.assertNear(100, 100, pivot.transform(viewToModel), 1e-9);
        assertEquals(0.5, viewToModel.scalarize(), 1e-9);
        // The grid keeps its place on the screen; its fuzziness follows the scale.
        Point gridPoint = Point.createXYZ(3, 4, 0).transform(model.getGridSpace().grid());
        // Grid point (3, 4) is (30, 40) on the screen both before and after the move, so the grid
        // must have been composed with the new transform.
        DrawingTest.assertNear(30, 40, gridPoint.transform(viewToModel.inverse()), 1e-9);
        assertEquals(1.25, model.getGridSpace().basedFuzziness(), 1e-9);
        assertEquals(2, model.getGridSpace().factor());
    }

    @Test
    public void aFinerGridIsDashedInItsCellsOnTheScreen() {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // Cells of 20 model units, 10 one step finer, zoomed in by 4: 40 pixels, dashes of 20.
        SKITPanelHelper.drawBasedGrid(g, GridSpace.create(TransformMatrix.scaling(20), 5, 2), 1, TransformMatrix.scaling(0.25), 400, 400);
        // The longest horizontal white run in any row measures one dash; finer lines are 10 × 4 =
        // 40 pixels apart with dashes of 20.
        int longest = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0, run = 0; x < 400; x++) {
                run = image.getRGB(x, y) == Color.WHITE.getRGB() ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        // Two pixels of slack allow for rasterising at the ends of a dash.
        assertEquals(20, longest, 2);
    }

    @Test
    public void pickingHitsInactiveShapesWithinTheDistanceInViewPixels() throws Exception {
        SKITModel model = DrawingTest.model();
        model.putPoints(DrawingTest.stroke("line"));
        model.putPoints(shifted(DrawingTest.stroke("circle"), 500, 0));

        // A miss with shapes hot or active learns them: all inactive.
        Point offLine = Point.createXYZ(300, 320, 0);
        // The model goes by hot, active and inactive states, and a miss switches between them as
        // the following steps show.
        model.picking(offLine, LPD, PICK);
        assertEquals(2, model.getInactiveShapes().size());
        assertEquals(0, model.getHotShapes().size() + model.getActiveShapes().size());
        // 18 px off the line is still a miss; with nothing hot or active all turn active.
        model.picking(offLine, LPD, PICK);
        assertEquals(0, model.getInactiveShapes().size());
        assertEquals(2, model.getHotShapes().size() + model.getActiveShapes().size());
        // A third miss with shapes active turns them all inactive again, so the hit below starts
        // from two inactive shapes.
        model.picking(offLine, LPD, PICK);

        // 10 px off the line is a hit: only the line turns active, and it is undone and redone.
        model.picking(Point.createXYZ(300, 310, 0), LPD, PICK);
        // The circle stays inactive and the line alone is hot.
        assertEquals(1, model.getInactiveShapes().size());
        assertEquals(1, model.getHotShapes().size());
        // Picking is recorded in the history: undo restores both shapes as inactive, and redo
        // restores the hit.
        model.undo();
        assertEquals(2, model.getInactiveShapes().size());
        model.redo();
        assertEquals(1, model.getInactiveShapes().size());

        // The distance is in view pixels: zoomed out by 2, 16 model units off the circle, at
        // (900,164), are a hit.
        model.picking(Point.createXYZ(900, 900, 0), LPD, PICK);
        // The miss at (900, 900) clears the state left by the earlier hit before the scale
        // changes.
        model.setViewToModel(TransformMatrix.scaling(2));
        // View point (450, 82) maps to model (900, 164) at scale 2; 16 model units are 8 view
        // pixels, within the pick distance, which a model-unit distance would not allow.
        model.picking(Point.createXYZ(450, 82, 0), LPD, PICK);
        assertEquals(1, model.getInactiveShapes().size());
    }

    @Test
    public void theXmlSentBackHoldsEveryPrimitiveKind() throws Exception {
        SKITModel model = DrawingTest.model();
        // Side by side, so that no stroke over-sketches another.
        model.putPoints(shifted(DrawingTest.stroke("line"), 0, -200));
        // Shifts keep the seven strokes apart, so each one stays a shape of its own.
        model.putPoints(shifted(DrawingTest.stroke("circle"), 550, -100));
        model.putPoints(shifted(DrawingTest.stroke("arc"), 0, 150));
        model.putPoints(shifted(DrawingTest.stroke("ellipse"), 1000, 0));
        model.putPoints(shifted(DrawingTest.stroke("wave"), 0, 400));
        // Half an ellipse about (1000, 750) with radii 220 and 110, giving the elliptic arc.
        model.putPoints(DrawingTest.stroke(u -> new double[] {1000 - 220 * Math.cos(Math.PI * u), 750 - 110 * Math.sin(Math.PI * u)}, 370));
        // A radius that swings three times round a full turn gives a closed curve that is neither
        // a circle nor an ellipse, so a closed free curve.
        model.putPoints(DrawingTest.stroke(u -> {
            double r = 150 + 50 * Math.cos(6 * Math.PI * u);
            return new double[] {1500 + r * Math.cos(2 * Math.PI * u), 750 + r * Math.sin(2 * Math.PI * u)};
        }, 370));

        String reply;
        // Loopback and port 0 take a free local port; the backlog of 1 lets the client connect
        // before accept runs.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DummyClient client = new DummyClient(new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort()));
            XMLServer server = new XMLServer(listener.accept());
            server.send(model.getShapes());
            // The server sends and closes before the client runs on this thread, so the client
            // finds the reply already there and the connection closed.
            server.close();
            PrintStream out = System.out;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // System.out is swapped out to capture what DummyClient prints; the finally block puts
            // it back even if run throws.
            System.setOut(new PrintStream(bytes, true));
            try {
                client.run();
            } finally {
                System.setOut(out);
            }
            reply = bytes.toString().trim();
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
        assertEquals("7", ((Element) doc.getElementsByTagName("shapes").item(0)).getAttribute("length"));
        // Pairs of a primitive's tag and the closed_state expected on its parent shape element.
        String[] closed = {"line", "false", "circle", "true", "circular_arc", "false", "ellipse", "true",
            "elliptic_arc", "false", "open_free_curve", "false", "closed_free_curve", "true"};
        for (int i = 0; i < closed.length; i += 2) {
            assertEquals(closed[i], 1, doc.getElementsByTagName(closed[i]).getLength());
            Element shape = (Element) doc.getElementsByTagName(closed[i]).item(0).getParentNode();
            assertEquals(closed[i], closed[i + 1], shape.getAttribute("closed_state"));
        }
        Element circle = (Element) doc.getElementsByTagName("circle").item(0);
        assertEquals(120, Double.parseDouble(circle.getElementsByTagName("radius").item(0).getTextContent()), DrawingTest.CELL / 2);
        assertEquals(950, Double.parseDouble(((Element) circle.getElementsByTagName("center").item(0)).getAttribute("x")), DrawingTest.CELL / 2);
        Element wave = (Element) doc.getElementsByTagName("open_free_curve").item(0);
        // An open free curve's length attribute counts its bezier_curve children.
        assertEquals(wave.getAttribute("length"), String.valueOf(wave.getElementsByTagName("bezier_curve").getLength()));
        // The first segment's length attribute is 4.
        assertEquals("4", ((Element) wave.getElementsByTagName("bezier_curve").item(0)).getAttribute("length"));
    }

    @Test
    public void aHostThatClosesBeforeItsLineEndsTheReceiveWithAnIOException() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The client closes as soon as it connects, so receive meets the end of the stream
            // before a line ends.
            new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort()).close();
            XMLServer server = new XMLServer(listener.accept());
            assertThrows(IOException.class, () -> server.receive(new ViewportInfo(), new ModelSpaceInfo()));
        }
    }

    /**
     * Moves the points in place and returns the same array, so the caller's stroke changes too.
     */
    private static Point[] shifted(Point[] _stroke, double _dx, double _dy) {
        for (int i = 0; i < _stroke.length; i++) {
            _stroke[i] = _stroke[i].move(_dx, _dy, 0);
        }
        return _stroke;
    }

    /**
     * A model without a grid space: every figure fails at snapping. Run with a working directory
     * three levels below the folder the dump goes to.
     */
    public static void main(String[] _args) throws Exception {
        SKITModel.create(TransformMatrix.identity(), null, PPI, "", "").putPoints(DrawingTest.stroke("line"));
    }

    @Test
    public void aStrokeThatFailsIsDumpedAndReadBack() throws Exception {
        Path root = Files.createTempDirectory("dump");
        // Three levels below root, so the child's dump lands in root.
        Path cwd = Files.createDirectories(root.resolve("a/b/c"));
        Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), SessionRulesTest.class.getName())
                .directory(cwd.toFile()).redirectErrorStream(true).redirectOutput(root.resolve("log").toFile()).start();
        // Exit code 0: the failing stroke does not end the child with an exception.
        assertEquals(0, child.waitFor());

        File[] dumps = root.toFile().listFiles((_dir, _name) -> _name.endsWith(".txt"));
        assertEquals(1, dumps.length);
        // The dump holds exactly the points of the stroke that failed.
        assertArrayEquals(DrawingTest.stroke("line"), PointIOUtility.readPoints(dumps[0].getPath()));
        // A file that does not exist reads as null, not as an exception.
        assertNull(PointIOUtility.readPoints(root.resolve("none.txt").toString()));
    }
}
