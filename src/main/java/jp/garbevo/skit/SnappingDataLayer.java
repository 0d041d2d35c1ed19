/*
 * Draws snapping feedback for the model's hot shapes on a transparent AWT component. On every
 * repaint, paint gets a model-to-view matrix by calling inverse() on the model's view-to-model
 * matrix. It then walks each hot shape's snapping target data and, for each snapped point, fills a
 * circle at the point's view position and draws its grid box. Instances come only from create,
 * which rejects a null model and non-positive sizes.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.SnappingTargetData;
import jp.garbevo.jftk.transform.TransformMatrix;

public class SnappingDataLayer extends Component {

    /**
     * Alpha 180 of 255 leaves the marks partly transparent.
     */
    private static final Color SNAPPED_POINT_COLOR = new Color(231, 121, 31, 180);

    private final ReadOnlySKITModel m_model;

    public static SnappingDataLayer create(final ReadOnlySKITModel _model, final int _width, final int _height) {
        if (_model == null) {
            throw new NullPointerException("_model is null.");
        }
        if (_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        if (_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }
        return new SnappingDataLayer(_model, _width, _height);
    }

    private SnappingDataLayer(final ReadOnlySKITModel _model, final int _width, final int _height) {
        m_model = _model;
        // Alpha 0 makes the background fully transparent.
        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }

    public void updateScene() {
    }

    @Override
    public void paint(final Graphics _g) {
        Graphics2D g = (Graphics2D) _g;
        // Computed on each paint, so the marks follow the model's current view-to-model matrix.
        TransformMatrix modelToView = m_model.getViewToModel().inverse();
        drawShapeSnappedPoints(g, m_model.getHotShapes(), modelToView);
    }

    private static void drawShapeSnappedPoints(final Graphics2D _g, final List<Shape> _shapes, final TransformMatrix _modelToView) {
        for (Shape shape : _shapes) {
            drawSnappedPoint(_g, shape.snappingTargetData(), _modelToView);
        }
    }

    private static void drawSnappedPoint(final Graphics2D _g, final List<SnappingTargetData> _snappingDataSet, final TransformMatrix _modelToView) {
        // The colour is set once, before the loop, for all snapping data of one shape.
        _g.setColor(SNAPPED_POINT_COLOR);
        for (SnappingTargetData snappingTargetData : _snappingDataSet) {
            Point[] snappedPoints = snappingTargetData.getSnappedPoints();
            GridSpace[] gridSpaces = snappingTargetData.getGridSpaceSet();

            // The loop length comes from snappedPoints, so gridSpaces needs at least as many
            // entries; index i pairs each point with its grid space.
            int num = snappedPoints.length;
            for (int i = 0; i < num; i++) {
                SKITPanelHelper.fillCircle(_g, snappedPoints[i].transform(_modelToView), 10);
                // Unlike the circle, the grid box receives the untransformed model point together
                // with the matrix.
                SKITPanelHelper.drawGridBox(_g, snappedPoints[i], gridSpaces[i], _modelToView);
            }

        }
    }
}
