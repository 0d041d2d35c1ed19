package jp.garbevo.skit;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A session's panel connects to the multi-touch device server and its finger events move
 * the view. The test is the device server.
 */
public class MultiTouchTest {

    /** The port SKITPanel connects to. */
    private static final int DEVICE_PORT = 4911;

    private static void send(DataOutputStream _out, int _type, int _finger, double _x, double _y) throws Exception {
        _out.writeByte(_type);
        _out.writeByte(_finger);
        _out.writeDouble(_x);
        _out.writeDouble(_y);
        _out.writeDouble(0);
        _out.writeLong(System.currentTimeMillis());
        _out.flush();
    }

    /** The panel keeps its model to itself; its grid layer holds it. */
    private static ReadOnlySKITModel modelOf(SKITPanel _panel) throws Exception {
        for (Component c : _panel.getComponents()) {
            if (c instanceof GridLayer) {
                Field f = GridLayer.class.getDeclaredField("m_model");
                f.setAccessible(true);
                return (ReadOnlySKITModel) f.get(c);
            }
        }
        throw new AssertionError("no grid layer");
    }

    private static void waitFor(BooleanSupplier _condition) throws Exception {
        for (int wait = 0; wait < 50 && !_condition.getAsBoolean(); wait++) {
            Thread.sleep(100);
        }
    }

    private static void assertPoint(Point _expected, Point _actual) {
        assertEquals(_expected.x(), _actual.x(), 1e-6);
        assertEquals(_expected.y(), _actual.y(), 1e-6);
    }

    @Test
    public void oneFingerPansTwoFingersTurnAndScale() throws Exception {
        try (ServerSocket server = new ServerSocket(DEVICE_PORT)) {
            server.setSoTimeout(5000);
            ModelSpaceInfo mi = new ModelSpaceInfo(TransformMatrix.identity(), TransformMatrix.scaling(96 / 2.54));
            mi.setDerivationalScaleFactor(2);
            // The device reports screen positions; the viewport starts at (100, 50).
            SKITPanel panel = SKITPanel.create(96, new XMLServer(new Socket()), mi, new ViewportInfo(100, 50, 400, 300));
            ReadOnlySKITModel model = modelOf(panel);
            TransformMatrix start = model.getViewToModel();
            try (Socket device = server.accept()) {
                assertEquals(0, device.getInputStream().read());
                DataOutputStream out = new DataOutputStream(device.getOutputStream());

                // While a finger is down the panel's mouse and key listeners are off.
                send(out, 0, 3, 300, 250);
                waitFor(() -> panel.getMouseListeners().length == 0);
                assertEquals(0, panel.getKeyListeners().length);
                send(out, 2, 3, 320, 260);
                send(out, 1, 3, 330, 270);
                waitFor(() -> panel.getMouseListeners().length > 0);
                assertEquals(1, panel.getKeyListeners().length);
                // One finger: the model point that was under it is under it again where it let go.
                TransformMatrix panned = model.getViewToModel();
                assertPoint(Point.createXYZ(200, 200, 0).transform(start), Point.createXYZ(230, 220, 0).transform(panned));

                // Two fingers: finger 1 goes a quarter turn round finger 0 and twice as far out.
                send(out, 0, 0, 300, 200);
                waitFor(() -> panel.getMouseListeners().length == 0);
                send(out, 0, 1, 340, 200);
                send(out, 2, 1, 300, 280);
                send(out, 1, 1, 300, 280);
                send(out, 1, 0, 300, 200);
                waitFor(() -> panel.getMouseListeners().length > 0);
                // The view turned and scaled about finger 0, and finger 1 kept its model point.
                TransformMatrix turned = model.getViewToModel();
                assertEquals(0.5, turned.scalarize() / start.scalarize(), 1e-9);
                assertPoint(Point.createXYZ(200, 150, 0).transform(panned), Point.createXYZ(200, 150, 0).transform(turned));
                assertPoint(Point.createXYZ(240, 150, 0).transform(panned), Point.createXYZ(200, 230, 0).transform(turned));
            }
        }
    }
}
