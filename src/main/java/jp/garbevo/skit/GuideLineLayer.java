/*
 * Paints guide lines for the shapes the model returns from getHotShapes, converting each shape's
 * primitives from model to view coordinates before handing them to SKITPanelHelper.drawGuideline.
 * The model-to-view transform is recomputed on every paint by inverting getViewToModel.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

public class GuideLineLayer extends Component {

    private static final Color GUIDELINE_COLOR = new Color(233, 195, 88, 255);
    private static final Stroke GUIDELINE_STROKE = new BasicStroke(1.3f);
    private final ReadOnlySKITModel m_model;

    public static GuideLineLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        if(_model == null) {
            throw new NullPointerException("_model is null.");
        }
        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }
        return new GuideLineLayer(_model, _width, _height);
    }

    private GuideLineLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;
        this.setBackground(new Color(0, 0, 0, 0));
        this.setSize(_width, _height);
    }

    @Override
    public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;
        //スナップ対象図形のガイドライン表示
        drawShapeGuideLines(g, m_model.getHotShapes(), m_model.getViewToModel().inverse());
    }

    /**
     * An empty shape list draws nothing. Color and stroke are set again for each shape before its
     * primitives are drawn.
     */
    private static void drawShapeGuideLines(Graphics2D _g, List<Shape> _shapes, TransformMatrix _modelToView) {
        for(Shape shape : _shapes) {
            _g.setColor(GUIDELINE_COLOR);
            _g.setStroke(GUIDELINE_STROKE);
            for(PrimitiveCurve primitive : shape.primitives()) {
                // The transformed copy is what gets drawn, but the snapping data is looked up with
                // the original model-space primitive, since the map is read with keys from
                // shape.primitives(). The result of transform is cast to PrimitiveCurve, so any
                // other return type throws ClassCastException.
                PrimitiveCurve transed = (PrimitiveCurve) primitive.transform(_modelToView);
                SKITPanelHelper.drawGuideline(_g, transed, shape.snappingTargetDataMap().get(primitive), _modelToView);
            }
        }
    }
}
