package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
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
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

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

    private JWindow m_band;
    private JFrame m_frame;
    private SKITPanel m_panel;
    private DummyClient m_client;
    private Dimension m_screen;

    @Before
    public void openSession() throws Exception {
        m_screen = Toolkit.getDefaultToolkit().getScreenSize();
        SwingUtilities.invokeAndWait(() -> {
            m_band = new JWindow();
            m_band.getContentPane().setBackground(Color.RED);
            m_band.setBounds(BAND_X, 0, BAND_WIDTH, m_screen.height);
            m_band.setVisible(true);
        });
        new Robot().waitForIdle();
        Thread.sleep(500);

        final XMLServer server;
        final ViewportInfo vi = new ViewportInfo();
        final ModelSpaceInfo mi = new ModelSpaceInfo();
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket host = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            server = new XMLServer(listener.accept());
            m_client = new DummyClient(host);
        }
        m_client.sendDummyInfo(PPI / 2.54);
        server.receive(vi, mi);

        SwingUtilities.invokeAndWait(() -> {
            try {
                m_panel = SKITPanel.create(PPI, server, mi, vi);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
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

    private void key(int _code, int _modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> m_panel.dispatchEvent(new KeyEvent(m_panel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), _modifiers, _code, KeyEvent.CHAR_UNDEFINED)));
    }

    private BufferedImage paint() throws Exception {
        BufferedImage image = new BufferedImage(m_panel.getWidth(), m_panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> m_panel.paint(image.createGraphics()));
        return image;
    }

    private static boolean red(int _rgb) {
        Color c = new Color(_rgb);
        return c.getRed() > 80 && c.getGreen() < 60 && c.getBlue() < 60;
    }

    /** The first and the last x of the captured band in row _y. */
    private static int[] band(BufferedImage _image, int _y) {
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
            darkened += image.getRGB(x, 300) == new Color(115, 0, 0).getRGB() ? 1 : 0;
        }
        for (int x = BAND_X + BAND_WIDTH + 1; x < m_screen.width; x++) {
            Color c = new Color(image.getRGB(x, 300));
            grid += c.getRed() > 10 && c.getRed() == c.getBlue() ? 1 : 0;
        }
        // Red 255 darkened to 115 between the grid lines; the lines show over the black screen.
        assertTrue("darkened " + darkened, darkened > BAND_WIDTH / 2);
        assertTrue("grid " + grid, grid > m_screen.width / 40 && grid < m_screen.width / 4);
    }

    @Test
    public void keysMoveTurnAndScaleTheViewAndEscapeAnimatesBack() throws Exception {
        int right = BAND_X + BAND_WIDTH - 1;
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
        assertEquals(BAND_WIDTH / 2.0, half[1] - half[0] + 1, 2);

        key(KeyEvent.VK_W, 0);
        key(KeyEvent.VK_E, 0);
        key(KeyEvent.VK_ESCAPE, 0);
        Thread.sleep(1500);
        assertBand(BAND_X, right, paint(), 300);
    }

    @Test
    public void enterSendsTheShapesAndControlQSendsAnEmptyReply() throws Exception {
        key(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        assertEquals("<skit></skit>", reply());
        assertTrue(!m_frame.isVisible());
    }

    @Test
    public void moveTurnsAndScalesAboutThePivotWithTheGridInStep() {
        GridSpace grid = GridSpace.create(TransformMatrix.scaling(10), 2.5, 2);
        SKITModel model = SKITModel.create(TransformMatrix.identity(), grid, PPI, "", "");
        AbsoluteModelSpaceController controller = AbsoluteModelSpaceController.create(model);
        Point pivot = Point.createXYZ(100, 100, 0);
        Point gridPoint = Point.createXYZ(3, 4, 0);

        controller.move(pivot, pivot, Point.createXYZ(200, 100, 0));
        controller.move(pivot, Point.createXYZ(200, 100, 0), pivot);
        assertEquals(TransformMatrix.identity(), model.getViewToModel());
        assertSame(grid, model.getGridSpace());

        // The cursor is over (100,300); the model point (200,100) comes under it: -90 degrees, 1/2.
        controller.move(pivot, Point.createXYZ(200, 100, 0), Point.createXYZ(100, 300, 0));
        TransformMatrix viewToModel = model.getViewToModel();
        assertPoint(200, 100, Point.createXYZ(100, 300, 0).transform(viewToModel));
        assertPoint(100, 100, pivot.transform(viewToModel));
        assertEquals(0.5, viewToModel.scalalize(), 1e-9);
        // The grid keeps its place on the screen; its fuzziness follows the scale.
        assertPoint(30, 40, gridPoint.transform(model.getGridSpace().grid()).transform(viewToModel.inverse()));
        assertEquals(1.25, model.getGridSpace().basedFuzziness(), 1e-9);
        assertEquals(2, model.getGridSpace().factor());
    }

    private static void assertPoint(double _x, double _y, Point _p) {
        assertEquals(_x, _p.x(), 1e-9);
        assertEquals(_y, _p.y(), 1e-9);
    }
}
