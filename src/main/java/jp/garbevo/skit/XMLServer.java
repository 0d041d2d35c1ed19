/*
 * Exchanges XML messages with one peer over a connected socket, one message per line. send(List)
 * turns each shape's primitive curves into a skit, shapes, shape element tree and writes it
 * followed by a newline. send() writes an empty skit element. receive parses one line into a
 * ViewportInfo and a ModelSpaceInfo. In both directions, matrices are carried as attributes named
 * m followed by the row and column digits. The socket is the only state; send() closes its output
 * stream.
 */
package jp.garbevo.skit;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLServer {

    /**
     * Set once by the constructor; every send and receive uses its streams.
     */
    private final Socket m_clientSocket;

    public XMLServer(final Socket _clientSocket) {

        m_clientSocket = _clientSocket;
    }

    /**
     * After this, send(List) and receive throw IOException when they fetch a stream, while send()
     * only logs it.
     */
    public void close() throws IOException, IllegalStateException {
        m_clientSocket.close();
    }

    /**
     * Builds the DOM with createXMLDocument and serializes it directly to the socket's output
     * stream. Transformer and parser failures are logged and the call returns normally, possibly
     * having written nothing. I/O errors reach the caller.
     */
    public void send(final List<Shape> _shapes) throws IOException, IllegalStateException {
        try {
            Document doc = createXMLDocument(_shapes);

            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(m_clientSocket.getOutputStream()));

            // The newline ends the message for a peer that reads line by line, as receive does.
            // The writer is flushed but not closed, because closing it would close the socket's
            // output stream and with it the socket.
            PrintWriter writer = new PrintWriter(m_clientSocket.getOutputStream());
            writer.print("\n");
            writer.flush();

        } catch (TransformerException ex) {
            Logger.getLogger(XMLServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(XMLServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sends an empty skit element as one line; I/O failures are only logged.
     */
    public void send() {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(m_clientSocket.getOutputStream());
            writer.print("<skit></skit>\n");
            writer.flush();
        } catch (IOException ex) {
            Logger.getLogger(XMLServer.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing the writer closes the socket's output stream, which closes the socket. After
            // this call, no further send or receive on this object can succeed.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * The whole document must arrive on one line, since only the first line is read. SAX and
     * parser configuration failures are logged and leave _vi and _mi unchanged. Number format
     * errors are not caught here. A peer that closes before its line gives an EOFException.
     */
    public void receive(ViewportInfo _vi, ModelSpaceInfo _mi) throws IOException {
        try {
            // A new reader is wrapped around the stream on each call and decodes with the platform
            // default charset. Only one readLine is taken.
            String str = new BufferedReader(new InputStreamReader(m_clientSocket.getInputStream())).readLine();
            if (str == null) {
                throw new EOFException();
            }
            System.out.println("ok!");

            // 受信データにDTDや外部エンティティを許さない
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature on, input that carries a DOCTYPE fails to parse with a
            // SAXException, which the catch below logs.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(str)));
            // The viewport is filled before the model space. A number error in a matrix attribute
            // therefore leaves _vi fully updated and _mi only partly updated.
            getViewportInfo(doc, _vi);
            getModelSpaceInfo(doc, _mi);
        } catch (SAXException ex) {
            Logger.getLogger(XMLServer.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(XMLServer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The skit root holds one shapes element whose length attribute is the shape count. Each shape
     * element has closed_state and length attributes and one child per primitive, in list order.
     */
    private Document createXMLDocument(final List<Shape> _shapes) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        Element e_skit = doc.createElement("skit");
        // <shapes></shapes>
        final int shapeListSize = _shapes.size();
        Element e_shapes = doc.createElement("shapes");
        e_shapes.setAttribute("length", String.valueOf(shapeListSize));

        for (int i = 0; i < shapeListSize; i++) {
            // <shape></shape>
            final List<PrimitiveCurve> primList = _shapes.get(i).primitives();
            final int primListSize = primList.size();
            Element e_shape = doc.createElement("shape");

            // primitiveCurveのリストのサイズが1ならそのprimitiveCurveが閉じているかでShapeの閉じ状態を決め
            // サイズが2以上ならopenなShape
            if (primListSize == 1) {
                e_shape.setAttribute("closed_state", String.valueOf(primList.get(0).isClosed()));
            } else {
                // An empty primitive list also takes this branch, giving closed_state false and
                // length 0.
                e_shape.setAttribute("closed_state", String.valueOf(false));
            }


            // 内部のprimitiveCurveの数
            e_shape.setAttribute("length", String.valueOf(primListSize));
            for (int j = 0; j < primListSize; j++) {
                // ここではprimitive curveごとに作成
                Element e_prim = null;

                PrimitiveCurve prim = primList.get(j);
                // Circle, Ellipse and ClosedFreeCurve are cast to CircularArc, EllipticArc and
                // OpenFreeCurve, so each pair shares one writer, which picks the tag from
                // isClosed. A primitive of any other type matches no branch and leaves e_prim
                // null.
                if (prim instanceof Line) {
                    e_prim = createLineElement(doc, (Line) prim);
                } else if (prim instanceof Circle || prim instanceof CircularArc) {
                    e_prim = createCircularElement(doc, (CircularArc) prim);
                } else if (prim instanceof Ellipse || prim instanceof EllipticArc) {
                    e_prim = createEllipticElement(doc, (EllipticArc) prim);
                } else if (prim instanceof OpenFreeCurve || prim instanceof ClosedFreeCurve) {
                    e_prim = createFreeCurveElement(doc, (OpenFreeCurve) prim);
                }
                e_shape.appendChild(e_prim);
            }
            e_shapes.appendChild(e_shape);
        }
        e_skit.appendChild(e_shapes);
        doc.appendChild(e_skit);

        return doc;
    }

    /**
     * Reads the first viewport_information element anywhere in the document. If there is none,
     * item(0) is null and getAttribute throws NullPointerException. A missing or non-integer
     * attribute makes parseInt throw NumberFormatException after the earlier fields have been set.
     */
    private void getViewportInfo(Document _doc, ViewportInfo _vi) {
        NodeList viList = _doc.getElementsByTagName("viewport_information");
        Element e_vi = (Element) viList.item(0);

        _vi.setX(Integer.parseInt(e_vi.getAttribute("x")));
        _vi.setY(Integer.parseInt(e_vi.getAttribute("y")));
        _vi.setWidth(Integer.parseInt(e_vi.getAttribute("width")));
        _vi.setHeight(Integer.parseInt(e_vi.getAttribute("height")));
    }

    private void getModelSpaceInfo(Document _doc, ModelSpaceInfo _mi) {
        NodeList mappingList = _doc.getElementsByTagName("viewport_space_to_model_space_mapping_matrix");
        Element e_mapping = (Element) mappingList.item(0);
        // Attribute names join the row and column digits; for example, row 2, column 3 is read
        // from m23. All sixteen attributes must parse as doubles.
        double[][] mappingElements = new double[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                mappingElements[i][j] = Double.parseDouble(e_mapping.getAttribute("m" + i + j));
            }
        }
        TransformMatrix mappingMatrix = TransformMatrix.create(mappingElements);
        // The mapping matrix is stored before the grid matrix is parsed, so a failure below leaves
        // it set.
        _mi.setMappingMatrix(mappingMatrix);

        NodeList gridList = _doc.getElementsByTagName("unit_grid_space_to_model_space_mapping_matrix");
        Element e_grid = (Element) gridList.item(0);
        double[][] gridElements = new double[4][4];
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 4; k++) {
                gridElements[j][k] = Double.parseDouble(e_grid.getAttribute("m" + j + k));
            }
        }
        TransformMatrix gridMatrix = TransformMatrix.create(gridElements);
        _mi.setGridSpaceMatrix(gridMatrix);

        NodeList dsfList = _doc.getElementsByTagName("derivational_scale_factor");
        Element e_dsf = (Element) dsfList.item(0);

        // The text must be an integer with no surrounding whitespace: 2 parses, but a leading
        // space throws NumberFormatException.
        int derivationalScaleFactor = Integer.parseInt(e_dsf.getTextContent());
        _mi.setDerivationalScaleFactor(derivationalScaleFactor);
    }

    private Element createLineElement(Document _doc, final Line _line) {
        Element e_line = _doc.createElement("line");

        e_line.appendChild(createPointElement(_doc, _line.start(), "start"));
        e_line.appendChild(createPointElement(_doc, _line.end(), "end"));
        return e_line;
    }

    /**
     * Coordinates use Double.toString, so 0.5 is written as 0.5 and 1e-5 as 1.0E-5; the peer has
     * to read exponent notation.
     */
    private Node createPointElement(Document _doc, final Point _point, final String _tagName) {
        Element e_point = _doc.createElement(_tagName);
        e_point.setAttribute("x", Double.toString(_point.x()));
        e_point.setAttribute("y", Double.toString(_point.y()));
        e_point.setAttribute("z", Double.toString(_point.z()));
        return e_point;
    }

    /**
     * A closed arc is written as circle and an open one as circular_arc. Both carry the same
     * children: center, radius as text, angle with start and end attributes, and posture.
     */
    private Element createCircularElement(Document _doc, final CircularArc _circular) {
        // <circle> or <circular_arc>
        Element e_circle = _doc.createElement(_circular.isClosed() ? "circle" : "circular_arc");
        //  <center>
        e_circle.appendChild(createPointElement(_doc, _circular.center(), "center"));

        //  <radius>
        Element e_radius = _doc.createElement("radius");
        e_radius.appendChild(_doc.createTextNode(Double.toString(_circular.radius())));
        e_circle.appendChild(e_radius);

        //  <angle>
        Range angleRange = _circular.range();
        Element e_angle = _doc.createElement("angle");
        e_angle.setAttribute("start", Double.toString(angleRange.start()));
        e_angle.setAttribute("end", Double.toString(angleRange.end()));
        e_circle.appendChild(e_angle);

        //  <posture>
        TransformMatrix postureMat = _circular.posture();
        Element e_posture = _doc.createElement("posture");
        double[][] elements = postureMat.elements();
        // Attribute names come from the size of elements(), while values come from get(i, j). A
        // 4x4 posture gives m00 to m33, the same naming getModelSpaceInfo reads.
        for (int i = 0; i < elements.length; i++) {
            for (int j = 0; j < elements[i].length; j++) {
                e_posture.setAttribute("m" + i + j, Double.toString(postureMat.get(i, j)));
            }
        }
        e_circle.appendChild(e_posture);
        return e_circle;
    }

    /**
     * Mirrors createCircularElement, with major_radius and minor_radius in place of radius.
     */
    private Element createEllipticElement(Document _doc, final EllipticArc _elliptic) {
        // <ellipse> or <elliptic_arc>
        Element e_elliptic = _doc.createElement(_elliptic.isClosed() ? "ellipse" : "elliptic_arc");
        //  <center>
        e_elliptic.appendChild(createPointElement(_doc, _elliptic.center(), "center"));

        //  <major_radius>
        Element e_majorRadius = _doc.createElement("major_radius");
        e_majorRadius.appendChild(_doc.createTextNode(Double.toString(_elliptic.majorRadius())));
        e_elliptic.appendChild(e_majorRadius);

        //  <minor_radius>
        Element e_minorRadius = _doc.createElement("minor_radius");
        e_minorRadius.appendChild(_doc.createTextNode(Double.toString(_elliptic.minorRadius())));
        e_elliptic.appendChild(e_minorRadius);

        //  <angle>
        Range angleRange = _elliptic.range();
        Element e_angle = _doc.createElement("angle");
        e_angle.setAttribute("start", Double.toString(angleRange.start()));
        e_angle.setAttribute("end", Double.toString(angleRange.end()));
        e_elliptic.appendChild(e_angle);

        //  <posture>
        TransformMatrix postureMat = _elliptic.posture();
        Element e_posture = _doc.createElement("posture");
        double[][] elements = postureMat.elements();
        for (int i = 0; i < elements.length; i++) {
            for (int j = 0; j < elements[i].length; j++) {
                e_posture.setAttribute("m" + i + j, Double.toString(postureMat.get(i, j)));
            }
        }
        e_elliptic.appendChild(e_posture);

        return e_elliptic;
    }

    /**
     * Writes degree and the segment count, then one bezier_curve per segment with its control
     * points in order. For example, two segments of four control points each give length="2" and
     * two bezier_curve children, each with length="4" and four control_point children.
     */
    private Element createFreeCurveElement(Document _doc, final OpenFreeCurve _freeCurve) {
        BezierCurve[] beziers = _freeCurve.beziers();

        Element e_freeCurve = _doc.createElement(_freeCurve.isClosed() ? "closed_free_curve" : "open_free_curve");
        e_freeCurve.setAttribute("degree", String.valueOf(_freeCurve.degree()));
        e_freeCurve.setAttribute("length", String.valueOf(beziers.length));
        for (BezierCurve b : beziers) {
            Point[] controlPoints = b.controlPoints();
            Element e_bezierCurve = _doc.createElement("bezier_curve");
            e_bezierCurve.setAttribute("length", String.valueOf(controlPoints.length));
            for (Point p : controlPoints) {
                e_bezierCurve.appendChild(createPointElement(_doc, p, "control_point"));
            }
            e_freeCurve.appendChild(e_bezierCurve);
        }
        return e_freeCurve;
    }
}
