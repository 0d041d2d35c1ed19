package jp.garbevo.skit;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * A host for the tray's OPEN: it asks for a session over the whole screen and prints the XML the
 * session sends back.
 */
class DummyClient implements Runnable {

    private static final int DERIVATIONAL_SCALE_FACTOR = 2;

    private final Socket m_socket;

    DummyClient(Socket _socket) {
        m_socket = _socket;
    }

    /**
     * Writes the one line XMLServer.receive reads: the whole screen as viewport, the identity from
     * view to model, and a unit grid of _gridSize pixels.
     *
     * @param _gridSize pixels per grid cell (1 cm)
     */
    void sendDummyInfo(double _gridSize) throws IOException {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        String line = "<skit>"
                + "<viewport_information x=\"0\" y=\"0\" width=\"" + screen.width
                + "\" height=\"" + screen.height + "\"/>"
                + matrixElement("viewport_space_to_model_space_mapping_matrix", TransformMatrix.identity())
                + matrixElement("unit_grid_space_to_model_space_mapping_matrix", TransformMatrix.scaling(_gridSize))
                + "<derivational_scale_factor>" + DERIVATIONAL_SCALE_FACTOR + "</derivational_scale_factor>"
                + "</skit>\n";
        PrintWriter writer = new PrintWriter(m_socket.getOutputStream(), false, StandardCharsets.UTF_8);
        writer.print(line);
        writer.flush();
    }

    /**
     * Reads the session's reply line, prints it and closes the socket.
     */
    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
            System.out.println(reader.readLine());
        } catch (IOException ex) {
            Logger.getLogger(DummyClient.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                m_socket.close();
            } catch (IOException ex) {
                Logger.getLogger(DummyClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private static String matrixElement(String _name, TransformMatrix _mat) {
        StringBuilder sb = new StringBuilder("<").append(_name);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                sb.append(" m").append(i).append(j).append("=\"").append(_mat.get(i, j)).append('"');
            }
        }
        return sb.append("/>").toString();
    }
}
