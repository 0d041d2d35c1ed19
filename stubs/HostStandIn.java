// A stand-in for the drawing host (the CAD client) that opens a SKIT sketch session.
// It connects to SKIT on port 4910, sends the one line of XML that asks for a session (viewport,
// view-to-model matrix, unit-grid-to-model matrix, derivational scale factor) and prints the line
// SKIT sends back when the session ends (Enter: the shapes; Ctrl+Q: <skit></skit>).
//
//   java stubs/HostStandIn.java [x y width height [gridPixels [host [port]]]]
//
// Defaults: viewport 0 0 800 600, a grid cell of 96/2.54 pixels (1 cm at 96 ppi), localhost, 4910.
// The view maps to the model one to one (identity); the scale factor is 2.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HostStandIn {

    public static void main(String[] _args) throws Exception {
        int x = _args.length > 3 ? Integer.parseInt(_args[0]) : 0;
        int y = _args.length > 3 ? Integer.parseInt(_args[1]) : 0;
        int width = _args.length > 3 ? Integer.parseInt(_args[2]) : 800;
        int height = _args.length > 3 ? Integer.parseInt(_args[3]) : 600;
        double grid = _args.length > 4 ? Double.parseDouble(_args[4]) : 96 / 2.54;
        String host = _args.length > 5 ? _args[5] : "localhost";
        int port = _args.length > 6 ? Integer.parseInt(_args[6]) : 4910;

        String line = "<skit><viewport_information x=\"" + x + "\" y=\"" + y + "\" width=\"" + width
                + "\" height=\"" + height + "\"/>"
                + matrix("viewport_space_to_model_space_mapping_matrix", 1.0)
                + matrix("unit_grid_space_to_model_space_mapping_matrix", grid)
                + "<derivational_scale_factor>2</derivational_scale_factor></skit>";

        try (Socket socket = new Socket(host, port)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            out.println(line);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            System.out.println(in.readLine());
        }
    }

    /** A uniform scaling by _scale as m00..m33 attributes (row, column). */
    private static String matrix(String _name, double _scale) {
        StringBuilder sb = new StringBuilder("<" + _name);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double v = i != j ? 0.0 : (i == 3 ? 1.0 : _scale);
                sb.append(" m").append(i).append(j).append("=\"").append(v).append('"');
            }
        }
        return sb.append("/>").toString();
    }
}
