/*
 * A stand-in for a Magellan 3D mouse on a serial line, which cannot be had here. It makes a
 * pseudo-terminal pair with socat, plays the device on one end and leaves the other end, PORT,
 * for the host: jp.garbevo.skit.Magellan.setting(PORT), run with -Dgnu.io.rxtx.SerialPorts=PORT.
 * It prints the host's commands as they come; after the first one it writes the records of the
 * EVENTS file, each after a line feed code 0x0D and ended by one, its values as nibble
 * characters. It runs until it is stopped.
 *
 * Usage: java stubs/MagellanDevice.java PORT EVENTS     (e.g. /tmp/ttyMAGELLAN stubs/magellan.events)
 * PORT is a path of at most 50 characters: gnu.io's native part aborts on longer port names.
 * EVENTS lines ('#' starts a comment):
 *   <delay ms> d <x> <y> <z> <rx> <ry> <rz>   a position record, values -32768..32767
 *   <delay ms> k [<button> ...]                a key record with the given buttons (0..8) down
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

public class MagellanDevice {

    private static final String NIBBLES = "0AB3D56GH9:K<MN?";

    public static void main(String[] _args) throws Exception {
        String port = _args[0];
        String device = port + ".device";
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        while (!new File(port).exists() || !new File(device).exists()) {
            Thread.sleep(100);
        }
        System.out.println("port " + port + " ready");

        InputStream in = new FileInputStream(device);
        OutputStream out = new FileOutputStream(device);
        CountDownLatch opened = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try {
                ByteArrayOutputStream command = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    command.write(b);
                    if (b == 0x0D) {
                        StringBuilder hex = new StringBuilder("host:");
                        for (byte c : command.toByteArray()) {
                            hex.append(String.format(" %02x", c));
                        }
                        System.out.println(hex);
                        command.reset();
                        opened.countDown();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        reader.setDaemon(true);
        reader.start();
        opened.await();

        for (String line : Files.readAllLines(new File(_args[1]).toPath())) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f.length < 2) {
                continue;
            }
            Thread.sleep(Long.parseLong(f[0]));
            StringBuilder record = new StringBuilder("\r").append(f[1]);
            if (f[1].equals("d")) {
                for (int i = 2; i < 8; i++) {
                    int u = Integer.parseInt(f[i]) + 32768;
                    for (int shift = 12; shift >= 0; shift -= 4) {
                        record.append(NIBBLES.charAt(u >> shift & 15));
                    }
                }
            } else {
                // Buttons 1-4 in bits 0-3 of the first byte, 5-8 in the second, 0 in the third.
                int[] bits = new int[3];
                for (int i = 2; i < f.length; i++) {
                    int button = Integer.parseInt(f[i]);
                    if (button == 0) {
                        bits[2] |= 1;
                    } else {
                        bits[(button - 1) / 4] |= 1 << (button - 1) % 4;
                    }
                }
                for (int b : bits) {
                    record.append(NIBBLES.charAt(b));
                }
            }
            out.write(record.append("\r").toString().getBytes());
            out.flush();
            System.out.println("device: " + line.trim());
        }
        Thread.currentThread().join();
    }
}
