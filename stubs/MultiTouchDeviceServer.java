/*
 * A stand-in for the multi-touch device server, which cannot be had here. It listens on PORT
 * (default 4911, the port SKITPanel connects to), and for each client (one per SKIT session) it
 * reads the client's id byte and streams the finger events of the EVENTS file as 34-byte records:
 * type byte (0 pressed, 1 released, 2 moved), finger byte, x, y, z as doubles (screen pixels,
 * z = 0), then the time as a long (milliseconds). It then waits for the client to close and
 * accepts the next one. It runs until it is stopped.
 *
 * Usage: java stubs/MultiTouchDeviceServer.java EVENTS [PORT]    (e.g. stubs/multitouch_pan.events)
 * EVENTS lines ('#' starts a comment): <delay ms> <pressed|released|moved> <finger> <x> <y>
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

public class MultiTouchDeviceServer {

    private static final List<String> TYPES = List.of("pressed", "released", "moved");

    public static void main(String[] _args) throws Exception {
        List<String> events = Files.readAllLines(new File(_args[0]).toPath());
        int port = _args.length > 1 ? Integer.parseInt(_args[1]) : 4911;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("listening on " + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    DataInputStream input = new DataInputStream(socket.getInputStream());
                    DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                    System.out.println("client id " + input.readUnsignedByte());
                    for (String line : events) {
                        String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
                        if (f.length < 5) {
                            continue;
                        }
                        Thread.sleep(Long.parseLong(f[0]));
                        output.writeByte(TYPES.indexOf(f[1]));
                        output.writeByte(Integer.parseInt(f[2]));
                        output.writeDouble(Double.parseDouble(f[3]));
                        output.writeDouble(Double.parseDouble(f[4]));
                        output.writeDouble(0);
                        output.writeLong(System.currentTimeMillis());
                        output.flush();
                        System.out.println("sent " + line.trim());
                    }
                    while (input.read() != -1) {
                    }
                    System.out.println("client closed");
                } catch (Exception e) {
                    System.out.println("client lost: " + e);
                }
            }
        }
    }
}
