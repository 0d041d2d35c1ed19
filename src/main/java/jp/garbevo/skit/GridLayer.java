/*
 * Paints a translucent white grid over this component's current size. The grid spacing and
 * view-to-model transform are read from the read-only model on every paint, so model changes show
 * up on the next repaint.
 */
package jp.garbevo.skit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class GridLayer extends Component {

    /**
     * White at alpha 25 out of 255, so the grid stays faint over whatever is drawn beneath it.
     */
    private static final Color GRID_COLOR = new Color(255, 255, 255, 25);
    private final ReadOnlySKITModel m_model;

    public static GridLayer create(ReadOnlySKITModel _model, int _width, int _height) {
        if(_model == null) {
            throw new NullPointerException("_model is null");
        }
        if(_width <= 0) {
            throw new IllegalArgumentException("_width <= 0");
        }
        if(_height <= 0) {
            throw new IllegalArgumentException("_height <= 0");
        }
        return new GridLayer(_model, _width, _height);
    }

    private GridLayer(ReadOnlySKITModel _model, int _width, int _height) {
        m_model = _model;
        this.setBackground(new Color(0, 0, 0, 0));
        this.setSize(_width, _height);
    }

    @Override
    public void paint(Graphics _g) {
        Graphics2D g = (Graphics2D) _g;
        Dimension dimension = this.getSize();

        g.setColor(GRID_COLOR);
        // Draws the grid in two passes with the same color, spacing and transform, passing -2 and
        // then 0 as the third argument. Both passes use the component's current width and height
        // as the drawing extent.
        SKITPanelHelper.drawBasedGrid(g, m_model.getGridSpace(), -2, m_model.getViewToModel(), dimension.getWidth(), dimension.getHeight());
        SKITPanelHelper.drawBasedGrid(g, m_model.getGridSpace(), 0, m_model.getViewToModel(), dimension.getWidth(), dimension.getHeight());
    }
}
