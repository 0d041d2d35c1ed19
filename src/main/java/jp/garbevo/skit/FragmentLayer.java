/*
 * Paints the shapes held by a read-only model onto a transparent, fixed-size AWT component, with
 * active shapes first and hot shapes drawn over them. Each shape's fragments are dispatched by
 * exact class. Identification fragments are drawn as their curve with both end points as fuzzy
 * points. Partition fragments are drawn as a circle for the body point, with lines out to their
 * optional start and end points. All geometry goes from model to view coordinates through the
 * inverse of the model's view-to-model transform, recomputed on every paint.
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
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.fragmentation.Fragment;
import jp.garbevo.jftk.fragmentation.IdentificationFragment;
import jp.garbevo.jftk.fragmentation.PartitionFragment;
import jp.garbevo.jftk.transform.TransformMatrix;

public class FragmentLayer extends Component
{
    /**
     * This is the only way to build the layer; it rejects a null model and non-positive sizes
     * before the private constructor runs.
     */
    public static FragmentLayer create(ReadOnlySKITModel _model, int _width, int _height)
    {
        if (_model == null)
            throw new NullPointerException("_model is null.");
        if (_width <= 0)
            throw new IllegalArgumentException("_width <= 0");
        if (_height <= 0)
            throw new IllegalArgumentException("_height <= 0");

        return new FragmentLayer(_model, _width, _height);
    }

    private FragmentLayer(ReadOnlySKITModel _model, int _width, int _height)
    {
        m_model = _model;

        setBackground(new Color(0, 0, 0, 0));
        setSize(_width, _height);
    }

    @Override
    public void paint(Graphics _g)
    {
        Graphics2D g = (Graphics2D) _g;
        final TransformMatrix modelToView = m_model.getViewToModel().inverse();

        // Hot shapes are painted second so they lie over any active shape in the same place.
        drawActiveShapes(g, m_model.getActiveShapes(), modelToView, false);
        drawActiveShapes(g, m_model.getHotShapes(), modelToView, true);
    }

    private static void drawActiveShapes(Graphics2D _g, List<Shape> _shapes, TransformMatrix _modelToView, boolean _isHot)
    {
        for (Shape s : _shapes)
        {
            // Fragments are copied into an array in the collection's iteration order, and they are
            // drawn in that order.
            final Fragment[] fragmentArray = s.fragments().toArray(new Fragment[s.fragments().size()]);
            drawFragments(_g, fragmentArray, _modelToView, _isHot);
        }
    }

    private static void drawFragments(Graphics2D _g, Fragment[] _fragments, TransformMatrix _modelToView, boolean _isHot)
    {
        // Both strokes are 0.8 wide, so the hot flag changes only the colours chosen for
        // identification fragments.
        final Stroke fuzzyPointStroke = _isHot ? HOT_FUZZY_POINT_STROKE : ACTIVE_FUZZY_POINT_STROKE;
        _g.setStroke(fuzzyPointStroke);

        // Matching is on the exact runtime class, so subclasses of either type and any other
        // fragment kind are skipped without drawing. Identification fragments transform only their
        // curve, while partitions transform the whole fragment, which is then cast back.
        for (Fragment fragment : _fragments)
            if(fragment.getClass() == IdentificationFragment.class)
                drawIdentificationFragment(_g, fragment.curve().transform(_modelToView), _isHot);
            else if (fragment.getClass() == PartitionFragment.class)
                drawPartitionFragment(_g, (PartitionFragment) fragment.transform(_modelToView));
    }

    private static void drawIdentificationFragment(Graphics2D _g, final ParametricCurve _fragment, boolean _isHot)
    {
        final Color fuzzyPointColor = _isHot ? HOT_FUZZY_POINT_COLOR : ACTIVE_FUZZY_POINT_COLOR;
        final Color fuzzyPointColorDraw = _isHot ? HOT_FUZZY_POINT_COLOR_DRAW : ACTIVE_FUZZY_POINT_COLOR_DRAW;
        final Point[] startAndEnd = {_fragment.evaluateAtStart(), _fragment.evaluateAtEnd()};

        _g.setColor(fuzzyPointColor);
        SKITPanelHelper.drawFragment(_g, _fragment);

        _g.setColor(fuzzyPointColorDraw);
        SKITPanelHelper.drawFuzzyPoints(_g, startAndEnd.clone());
    }

    private static void drawPartitionFragment(Graphics2D _g, PartitionFragment _partition)
    {
        _g.setColor(PARTITION_FUZZY_POINT_COLOR);
        final Point body = _partition.body();
        // The circle's radius is the body point's fuzziness after transformation, and its colour
        // is the same for hot and active shapes.
        SKITPanelHelper.drawCircle(_g, body, body.fuzziness());

        final Point start = _partition.start();
        final Point end = _partition.end();
        // Start and end may each be null, and then that connecting line is left out.
        if (start != null)
            SKITPanelHelper.drawLine(_g, start, body);
        if (end != null)
            SKITPanelHelper.drawLine(_g, end, body);
    }

    private final ReadOnlySKITModel m_model;

    private static final Stroke HOT_FUZZY_POINT_STROKE = new BasicStroke(0.8f);
    private static final Color HOT_FUZZY_POINT_COLOR_DRAW = new Color(120, 206, 44, 230);
    private static final Color HOT_FUZZY_POINT_COLOR = new Color(120, 206, 44, 230);
    private static final Stroke ACTIVE_FUZZY_POINT_STROKE = new BasicStroke(0.8f);
    private static final Color ACTIVE_FUZZY_POINT_COLOR_DRAW = new Color(101, 156, 55, 220);
    private static final Color ACTIVE_FUZZY_POINT_COLOR = new Color(101, 156, 55, 220);

    private static final Color PARTITION_FUZZY_POINT_COLOR = new Color(222, 98, 50, 255);
}
