package jp.garbevo.skit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Magellan and AbstractSerialInputDevice on pseudo-terminal pairs made by socat.
 * The test plays the device on the far end of each pair.
 */
public class SerialDeviceTest {

    private static final String NIBBLES = "0AB3D56GH9:K<MN?";
    private static Process[] s_socats = new Process[2];
    private static String[][] s_ports = new String[2][];

    /** A subclass is the only way the program's serial base can be used. */
    private static class Device extends AbstractSerialInputDevice {
    }

    @BeforeClass
    public static void startPtyPairs() throws Exception {
        File dir = Files.createTempDirectory("pty").toFile();
        for (int i = 0; i < 2; i++) {
            // gnu.io locks a port by its file name, so each run's names are new. Its native part
            // overflows (and aborts) on port paths over 50 characters.
            String port = dir + "/p" + i + dir.getName().substring(dir.getName().length() - 6), device = dir + "/device" + i;
            s_socats[i] = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
            s_ports[i] = new String[]{port, device};
            for (int wait = 0; wait < 50 && !(new File(port).exists() && new File(device).exists()); wait++) {
                Thread.sleep(100);
            }
        }
        // gnu.io reads the list of extra ports once, when it first starts.
        System.setProperty("gnu.io.rxtx.SerialPorts", s_ports[0][0] + File.pathSeparator + s_ports[1][0]);
    }

    @AfterClass
    public static void stopPtyPairs() {
        for (Process p : s_socats) {
            p.destroy();
        }
    }

    private static String nibbles(int _value) {
        int u = _value + 32768;
        return "" + NIBBLES.charAt(u >> 12 & 15) + NIBBLES.charAt(u >> 8 & 15) + NIBBLES.charAt(u >> 4 & 15) + NIBBLES.charAt(u & 15);
    }

    private static byte[] readCommand(InputStream _in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = _in.read()) != 0x0D && b != -1) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void magellanDecodesPositionRotationAndButtons() throws Exception {
        try (InputStream in = new FileInputStream(s_ports[0][1]); OutputStream out = new FileOutputStream(s_ports[0][1])) {
            Magellan magellan = Magellan.setting(s_ports[0][0]);
            // The first command it sends after opening: data rate 60 to 80.
            assertArrayEquals(new byte[]{0x70, 0x04, 0x02}, readCommand(in));

            // Each record follows a line feed code; two in a row are skipped over. Buttons 1 and 4
            // are in the key record's first byte, 8 in its second, 0 in its third.
            out.write(("\rd" + nibbles(100) + nibbles(-200) + nibbles(32767) + nibbles(-32768) + nibbles(0) + nibbles(7)
                    + "\r\rk" + NIBBLES.charAt(9) + NIBBLES.charAt(8) + NIBBLES.charAt(1) + "\r").getBytes());
            for (int wait = 0; wait < 50 && !magellan.getButtonsState()[8]; wait++) {
                Thread.sleep(100);
            }

            assertArrayEquals(new float[]{100, -200, 32767}, magellan.getPosition(), 0f);
            assertArrayEquals(new float[]{-32768, 0, 7}, magellan.getOrientation(), 0f);
            assertArrayEquals(new boolean[]{true, true, false, false, true, false, false, false, true}, magellan.getButtonsState());

            // A record split across two reads is put together, and the records after it are read
            // on their own.
            String record = "\rd" + nibbles(1) + nibbles(2) + nibbles(3) + nibbles(4) + nibbles(5) + nibbles(6) + "\r";
            out.write(record.substring(0, 12).getBytes());
            Thread.sleep(500);
            out.write((record.substring(12) + "k" + NIBBLES.charAt(0) + NIBBLES.charAt(0) + NIBBLES.charAt(0) + "\r").getBytes());
            Thread.sleep(500);
            out.write(("d" + nibbles(7) + nibbles(8) + nibbles(9) + nibbles(10) + nibbles(11) + nibbles(12) + "\r").getBytes());
            for (int wait = 0; wait < 50 && magellan.getPosition()[0] != 7; wait++) {
                Thread.sleep(100);
            }
            assertArrayEquals(new float[]{7, 8, 9}, magellan.getPosition(), 0f);
            assertArrayEquals(new float[]{10, 11, 12}, magellan.getOrientation(), 0f);
            assertArrayEquals(new boolean[9], magellan.getButtonsState());
            magellan.closePort();
        }
    }

    // A read that loses bytes waits for more and would block for good, so the case is timed.
    @Test(timeout = 20000)
    public void serialBaseOpensWritesReadsAndReadsALine() throws Exception {
        try (InputStream in = new FileInputStream(s_ports[1][1]); OutputStream out = new FileOutputStream(s_ports[1][1])) {
            Device device = new Device();
            device.open(s_ports[1][0], AbstractSerialInputDevice.BAUD_RATE.VALUE_19200);
            assertEquals(19200, device.m_serialPort.getBaudRate());

            assertEquals(5, device.write("ping\r"));
            assertArrayEquals("ping".getBytes(), readCommand(in));

            out.write("pong".getBytes());
            Thread.sleep(200);
            assertEquals("pong", device.read(4));

            out.write("one line\r\nline two\r\n".getBytes());
            assertEquals("one line", device.readLine());
            assertEquals("line two", device.readLine());

            // read waits for bytes that come in two pieces, and keeps both.
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                    out.write("po".getBytes());
                    Thread.sleep(300);
                    out.write("ng".getBytes());
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            assertEquals("pong", device.read(4));

            // At the end of the stream, read gives what came before it.
            device.m_inputStream = new ByteArrayInputStream("ab".getBytes());
            assertEquals("ab", device.read(4));
            device.m_serialPort.close();
        }
    }
}
