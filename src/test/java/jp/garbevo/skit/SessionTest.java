/*
 * Runs one SKIT session end to end for each test. Setup shows a red band window, joins XMLServer
 * and DummyClient over a loopback socket pair, and receives the client's info into ViewportInfo
 * and ModelSpaceInfo. It then builds SKITPanel in an undecorated frame on the event thread. Tests
 * dispatch synthetic key and mouse events straight to the panel, paint it offscreen and find exact
 * colours or the red band in the image. The final reply is read by running DummyClient with
 * System.out redirected.
 */
package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.garbevo.jftk.Point;

/**
 * A session as Main opens it: DummyClient's line read by XMLServer over a socket pair, SKITPanel in
 * a frame, AWT events dispatched to the panel, the reply read back by DummyClient. Runs under a
 * virtual display (xvfb-run).
 */
public class SessionTest {

    private static final double PPI = 96;
    /** A red band on the screen, captured as the session's background. */
    private static final int BAND_X = 200;
    private static final int BAND_WIDTH = 200;
    /**
     * Pixels per centimetre: 96 / 2.54 ≈ 37.795, the grid step that the feature-point test expects
     * a release to snap to.
     */
    private static final double CELL = PPI / 2.54;
    /**
     * HOT and SELECTED share one RGB value, so a count of either colour also counts pixels drawn
     * in the other.
     */
    private static final Color HOT = new Color(214, 247, 59);
    private static final Color INACTIVE = new Color(230, 230, 230);
    private static final Color FEATURE_POINT = new Color(221, 155, 57);
    private static final Color SELECTED = new Color(214, 247, 59);
    private static final Color PIVOT = new Color(215, 83, 32);

    private JWindow m_band;
    private JFrame m_frame;
    private SKITPanel m_panel;
    private DummyClient m_client;
    private Dimension m_screen;

    @Before
    public void openSession() throws Exception {
        // Read first, because the first test expects the packed panel to be exactly this size.
        m_screen = Toolkit.getDefaultToolkit().getScreenSize();
        SwingUtilities.invokeAndWait(() -> {
            m_band = new JWindow();
            m_band.getContentPane().setBackground(Color.RED);
            m_band.setBounds(BAND_X, 0, BAND_WIDTH, m_screen.height);
            m_band.setVisible(true);
        });
        // Lets the band window appear before the panel is built; without the pause, the band
        // assertions depend on timing.
        new Robot().waitForIdle();
        Thread.sleep(500);

        final XMLServer server;
        final ViewportInfo vi = new ViewportInfo();
        final ModelSpaceInfo mi = new ModelSpaceInfo();
        // Port 0 picks a free port. The client connects before accept, so accept returns at once,
        // and closing the listener afterwards leaves both connected sockets open.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket host = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            server = new XMLServer(listener.accept());
            m_client = new DummyClient(host);
        }
        // Sends a one-centimetre grid size; receive must fill vi and mi before SKITPanel.create
        // reads them.
        m_client.sendDummyInfo(PPI / 2.54);
        server.receive(vi, mi);

        SwingUtilities.invokeAndWait(() -> {
            try {
                m_panel = SKITPanel.create(PPI, server, mi, vi);
            } catch (Exception ex) {
                // The Runnable cannot throw checked exceptions; invokeAndWait rethrows this
                // wrapped, which fails setup.
                throw new IllegalStateException(ex);
            }
            // The band is disposed only after create returns, so it is still on screen while the
            // panel is created.
            m_band.dispose();
            m_frame = new JFrame();
            m_frame.setUndecorated(true);
            m_frame.add(m_panel);
            m_frame.pack();
            m_frame.setVisible(true);
        });
    }

    @After
    public void closeFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> m_frame.dispose());
    }

    /**
     * Sends only KEY_PRESSED, with no release or typed event, synchronously on the event thread.
     */
    private void key(int _code, int _modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> m_panel.dispatchEvent(new KeyEvent(m_panel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), _modifiers, _code, KeyEvent.CHAR_UNDEFINED)));
    }

    private void mouse(int _id, double _x, double _y) throws Exception {
        // The button mask is set for press and drag; on release the button is already up, so it is
        // 0. Coordinates are truncated to int.
        int modifiers = _id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        SwingUtilities.invokeAndWait(() -> m_panel.dispatchEvent(new MouseEvent(m_panel, _id, System.currentTimeMillis(),
                modifiers, (int) _x, (int) _y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Drags the left button along _stroke at the stroke's own pace. */
    private void draw(Point[] _stroke) throws Exception {
        // The first point presses, middle points drag and the last releases; a one-point stroke
        // presses without releasing.
        mouse(MouseEvent.MOUSE_PRESSED, _stroke[0].x(), _stroke[0].y());
        for (int i = 1; i < _stroke.length; i++) {
            // Point times are in seconds; the gap is slept in milliseconds.
            Thread.sleep(Math.round((_stroke[i].time() - _stroke[i - 1].time()) * 1000));
            mouse(i < _stroke.length - 1 ? MouseEvent.MOUSE_DRAGGED : MouseEvent.MOUSE_RELEASED, _stroke[i].x(), _stroke[i].y());
        }
    }

    private void click(int _x, int _y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, _x, _y);
        mouse(MouseEvent.MOUSE_RELEASED, _x, _y);
    }

    /** Count, mean x and mean y of the pixels of colour _c left of _right. */
    private static double[] pixels(BufferedImage _image, Color _c, int _right) {
        double[] r = new double[3];
        for (int y = 0; y < _image.getHeight(); y++) {
            for (int x = 0; x < _right; x++) {
                if (_image.getRGB(x, y) == _c.getRGB()) {
                    r[0]++;
                    r[1] += x;
                    r[2] += y;
                }
            }
        }
        // With no matching pixel the means become 0/0 = NaN while the count stays 0, so callers
        // test r[0] first.
        r[1] /= r[0];
        r[2] /= r[0];
        return r;
    }

    private static double[] pixels(BufferedImage _image, Color _c) {
        return pixels(_image, _c, _image.getWidth());
    }

    private void assertShown(boolean _hot, boolean _inactive) throws Exception {
        BufferedImage image = paint();
        assertEquals("hot", _hot, pixels(image, HOT)[0] > 0);
        assertEquals("inactive", _inactive, pixels(image, INACTIVE)[0] > 0);
    }

    private BufferedImage paint() throws Exception {
        // TYPE_INT_RGB has no alpha, so getRGB returns opaque values comparable with Color.getRGB.
        BufferedImage image = new BufferedImage(m_panel.getWidth(), m_panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event thread, and invokeAndWait ensures the image is finished
        // before it is returned.
        SwingUtilities.invokeAndWait(() -> m_panel.paint(image.createGraphics()));
        return image;
    }

    private static boolean red(int _rgb) {
        Color c = new Color(_rgb);
        // This loose threshold also accepts the darkened red (115, 0, 0), so band() finds the band
        // in a darkened capture.
        return c.getRed() > 80 && c.getGreen() < 60 && c.getBlue() < 60;
    }

    /** The first and the last x of the captured band in row _y. */
    private static int[] band(BufferedImage _image, int _y) {
        // If no pixel in the row is red, both values stay -1.
        int first = -1;
        int last = -1;
        for (int x = 0; x < _image.getWidth(); x++) {
            if (red(_image.getRGB(x, _y))) {
                first = first < 0 ? x : first;
                last = x;
            }
        }
        return new int[] {first, last};
    }

    private static void assertBand(int _first, int _last, BufferedImage _image, int _y) {
        int[] band = band(_image, _y);
        // Both edges may be off by up to 2 pixels.
        assertEquals("first", _first, band[0], 2);
        assertEquals("last", _last, band[1], 2);
    }

    /** The line DummyClient.run prints when the session replies. */
    private String reply() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            m_client.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().trim();
    }

    @Test
    public void sessionCoversTheScreenWithTheDarkenedCaptureAndTheGrid() throws Exception {
        assertEquals(m_screen, m_panel.getSize());
        BufferedImage image = paint();
        assertBand(BAND_X, BAND_X + BAND_WIDTH - 1, image, 300);
        int darkened = 0;
        int grid = 0;
        for (int x = BAND_X; x < BAND_X + BAND_WIDTH; x++) {
            // Counts exact (115, 0, 0) pixels across the band in row 300.
            darkened += image.getRGB(x, 300) == new Color(115, 0, 0).getRGB() ? 1 : 0;
        }
        for (int x = BAND_X + BAND_WIDTH + 1; x < m_screen.width; x++) {
            Color c = new Color(image.getRGB(x, 300));
            // Right of the band, a pixel counts as grid when it is grey-like (red equals blue) and
            // brighter than 10. For a 1920-wide screen the count must lie between 48 and 480.
            grid += c.getRed() > 10 && c.getRed() == c.getBlue() ? 1 : 0;
        }
        // Red 255 darkened to 115 between the grid lines; the lines show over the black screen.
        assertTrue("darkened " + darkened, darkened > BAND_WIDTH / 2);
        assertTrue("grid " + grid, grid > m_screen.width / 40 && grid < m_screen.width / 4);
    }

    @Test
    public void keysMoveTurnAndScaleTheViewAndEscapeAnimatesBack() throws Exception {
        int right = BAND_X + BAND_WIDTH - 1;
        // 96 / 2.54 = 37.795 rounds to 38. After D the band is expected one cell right; after Up
        // and Left it is expected back in place.
        int cell = (int) Math.round(PPI / 2.54);
        key(KeyEvent.VK_D, 0);
        assertBand(BAND_X + cell, right + cell, paint(), 300);
        key(KeyEvent.VK_UP, 0);
        key(KeyEvent.VK_LEFT, 0);
        assertBand(BAND_X, right, paint(), 300);

        key(KeyEvent.VK_Q, 0);
        BufferedImage turned = paint();
        // 15 degrees: the band's edge leans by tan(15°) of the rows between.
        assertEquals(400 * Math.tan(Math.toRadians(15)), Math.abs(band(turned, 700)[0] - band(turned, 300)[0]), 3);
        key(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
        assertBand(BAND_X, right, paint(), 300);

        key(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        int[] half = band(paint(), 300);
        // After Ctrl+Down the 200-pixel band is expected to be about 100 pixels wide.
        assertEquals(BAND_WIDTH / 2.0, half[1] - half[0] + 1, 2);

        key(KeyEvent.VK_W, 0);
        key(KeyEvent.VK_E, 0);
        key(KeyEvent.VK_ESCAPE, 0);
        // Gives the animation started by Escape time to finish before the band is checked.
        Thread.sleep(1500);
        assertBand(BAND_X, right, paint(), 300);
    }

    @Test
    public void clicksPickAndConfirmUndoRedoKeysStepAndEnterSendsTheShapes() throws Exception {
        Point[] line = DrawingTest.stroke("line");
        draw(line);
        for (int i = 0; i < line.length; i++) {
            // The second stroke is the first one moved 300 pixels down, giving two parallel lines.
            line[i] = line[i].move(0, 300, 0);
        }
        draw(line);
        assertShown(true, false);
        // Empty space: the hot and active lines are learned and turn inactive; U and R step over it.
        click(900, 450);
        assertShown(false, true);
        key(KeyEvent.VK_U, 0);
        assertShown(true, false);
        key(KeyEvent.VK_R, 0);
        assertShown(false, true);
        // On an inactive line: that one turns active (the database's newest, hot); empty space
        // again: inactive; once more with nothing hot or active: every inactive shape turns active.
        click(350, 306);
        assertShown(true, true);
        click(900, 450);
        assertShown(false, true);
        click(900, 450);
        assertShown(true, false);

        key(KeyEvent.VK_ENTER, 0);
        assertFalse(m_frame.isVisible());
        String reply = reply();
        // Two open one-line shapes, each starting at x 140–159.x and ending at x 540–559.x, with z
        // 0.0.
        assertTrue(reply, reply.matches(".*<skit><shapes length=\"2\">(<shape closed_state=\"false\" length=\"1\"><line>"
                + "<start x=\"1[45]\\d\\.\\d*\" y=\"\\d+\\.\\d*\" z=\"0\\.0\"/><end x=\"5[45]\\d\\.\\d*\" [^<]*/></line></shape>){2}</shapes></skit>"));
    }

    @Test
    public void controlQSendsAnEmptyReply() throws Exception {
        key(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        assertFalse(m_frame.isVisible());
        // Nothing was drawn and the session ended with Ctrl+Q, so the reply is the bare root
        // element.
        assertEquals("<skit></skit>", reply());
    }

    @Test
    public void featurePointDragTurnsAndScalesAboutThePivotAndReleaseSnaps() throws Exception {
        draw(DrawingTest.stroke("line"));
        // Clicking empty space learns the drawn line before Space is pressed.
        click(900, 700);
        key(KeyEvent.VK_SPACE, 0);
        // Centroid of the feature-point pixels left of x = 350, taken before the drag.
        double[] start = pixels(paint(), FEATURE_POINT, 350);
        assertTrue(start[0] > 0);

        mouse(MouseEvent.MOUSE_PRESSED, 550, 300);
        for (int i = 1; i <= 10; i++) {
            // Ten steps end the drag at (560, 420); the button stays down throughout.
            mouse(MouseEvent.MOUSE_DRAGGED, 550 + i, 300 + 12 * i);
        }
        BufferedImage dragged = paint();
        // The selected end follows the cursor; the other end is the pivot and keeps its place
        // (the tip of its triangle, whose centroid lies 25/3 left of and 93.3/3 above it).
        double[] selected = pixels(dragged, SELECTED);
        assertEquals(560, selected[1], 1.5);
        assertEquals(420, selected[2], 1.5);
        double[] pivot = pixels(dragged, PIVOT);
        assertEquals(start[1] - 25 / 3.0, pivot[1], 1.5);
        // 25/3 ≈ 8.33 left and (50 + 25√3)/3 ≈ 31.1 above the pivot's starting centroid.
        assertEquals(start[2] - (50 + 25 * Math.sqrt(3)) / 3, pivot[2], 1.5);

        mouse(MouseEvent.MOUSE_RELEASED, 560, 420);
        selected = pixels(paint(), SELECTED);
        // 560 / 37.795 = 14.82 rounds to 15, giving 566.9; 420 / 37.795 = 11.11 rounds to 11,
        // giving 415.7.
        assertEquals(Math.round(560 / CELL) * CELL, selected[1], 1.5);
        assertEquals(Math.round(420 / CELL) * CELL, selected[2], 1.5);

        key(KeyEvent.VK_SPACE, 0);
        BufferedImage drawing = paint();
        // After Space again, no pixel of either colour may remain.
        assertEquals(0, pixels(drawing, FEATURE_POINT)[0] + pixels(drawing, SELECTED)[0], 0);
    }
}
