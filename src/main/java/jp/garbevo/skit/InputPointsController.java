/*
 * Mouse listener that records a left-button stroke as timestamped points, with time in seconds,
 * and passes it to the model on release. A press clears the buffer and cancels any learning in
 * progress. Drags and the release add points unless their timestamp equals the last one. On
 * release the stroke counts as a pick if it lasted under 0.17 s and Point.length of its points,
 * converted from pixels to inches with the pixels-per-inch value, stays under the distance limit.
 * A pick reports only the release point to the model, with a cm-per-pixel scale and the limit in
 * cm; anything else sends all points.
 */
package jp.garbevo.skit;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.event.MouseInputAdapter;

import jp.garbevo.jftk.Point;

public class InputPointsController extends MouseInputAdapter {

    /**
     * Seconds, because point times come from System.currentTimeMillis() * 0.001.
     */
    private static final double PICKING_TIME = 0.17;
    /**
     * Inches; inchToCm turns it into 0.11811023622047244 × 2.54 = 0.3 cm for the model.
     */
    private static final double PICKING_INCH_DISTANCE = 0.11811023622047244;
    private final double m_ppi;
    private final LinkedList<Point> m_points;
    private final InputOnlySKITModel m_model;
    /**
     * Time in seconds of the last stored point, used to drop events that arrive in the same
     * millisecond.
     */
    private double m_lastInputTime = 0;

    public static InputPointsController create(InputOnlySKITModel _model,
                                               double _ppi) {
        return new InputPointsController(
                _model, new LinkedList<Point>(), _ppi);
    }

    protected InputPointsController(InputOnlySKITModel _model,
                                    LinkedList<Point> _points, double _ppi) {
        m_model = _model;
        m_points = _points;
        m_ppi = _ppi;
    }

    @Override
    public void mousePressed(MouseEvent me) {
        // Equality rather than a bit test means the press only counts with the left button alone
        // and no modifier key such as Shift held.
        if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
            Point point = Point.createXYZT(me.getX(), me.getY(), 0,
                    System.currentTimeMillis() * 0.001);

            // The buffer is emptied and the model's learning cancelled before the first point, so
            // each stroke starts fresh.
            m_points.clear();
            m_model.cancelLearning();
            m_points.add(point);
            m_lastInputTime = point.time();
        }
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
            Point point = Point.createXYZT(me.getX(), me.getY(), 0,
                    System.currentTimeMillis() * 0.001);
            // Timestamps have millisecond resolution, so a second event in the same millisecond is
            // dropped instead of stored twice.
            if (point.time() != m_lastInputTime) {
                m_points.add(point);
                m_lastInputTime = point.time();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
            Point point = Point.createXYZT(me.getX(), me.getY(), 0,
                    System.currentTimeMillis() * 0.001);
            if (point.time() != m_lastInputTime) {
                m_points.add(point);
                m_lastInputTime = point.time();
            }

            // The release point is already in the buffer here unless it shared a millisecond with
            // the previous point.
            Point[] points = m_points.toArray(new Point[m_points.size()]);
            if (isPicking(points)) {
                // With 96 pixels per inch this is 1/96 inch, about 0.0265 cm per pixel after
                // conversion.
                double inchPerPixel = 1d / m_ppi;
                m_model.picking(point, inchToCm(inchPerPixel),
                        inchToCm(PICKING_INCH_DISTANCE));
            } else {
                m_model.putPoints(points);
            }
        }
    }

    // A short, small stroke is treated as a pick rather than a drawn stroke
    private boolean isPicking(Point[] _inputs) {
        if (_inputs.length == 0) {
            throw new IllegalArgumentException("_inputs.length == 0");
        }

        Point start = _inputs[0];
        Point end = _inputs[_inputs.length - 1];

        boolean isPickingTime = (end.time() - start.time()) < PICKING_TIME;
        // With 100 pixels per inch, the pick limit is about 11.8 pixels of length.
        boolean isPickingDistance = pixelToInch(Point.length(_inputs)) < PICKING_INCH_DISTANCE;
        return isPickingTime && isPickingDistance;
    }

    private static double inchToCm(double _inch) {
        return _inch * 2.54;
    }

    private double pixelToInch(double _pixel) {
        return _pixel / m_ppi;
    }
}
