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

/**
 * Overlay which provides drawing fragments.
 */
public
class FragmentLayer
extends Component {

  public
  static
  FragmentLayer
  create(
      ReadOnlySKITModel _model,
      int _width,
      int _height ) {

    // A null model gives NullPointerException, unlike the IllegalArgumentException used for the
    // sizes.
    if (_model == null) {
      throw new NullPointerException("_model is null.");
    }

    if (_width <= 0) {
      throw new IllegalArgumentException("_width <= 0");
    }

    if (_height <= 0) {
      throw new IllegalArgumentException("_height <= 0");
    }

    return new FragmentLayer(_model, _width, _height);
  }

  private
  static
  void
  drawActiveShapes(
      Graphics2D _g,
      List<Shape> _shapes,
      TransformMatrix _modelToView,
      boolean _isHot ) {

    for (Shape s : _shapes) {

      // Each shape's fragments are copied into an array of their current size so drawFragments can
      // take them.
      drawFragments(_g, s.fragments().toArray(new Fragment[s.fragments().size()]), _modelToView, _isHot);
    }

    return;
  }

  private
  static
  void
  drawFragments(
      Graphics2D _g,
      Fragment[] _fragments,
      TransformMatrix _modelToView,
      boolean _isHot ) {

    // The stroke is set once for the whole batch; the hot and active strokes are both 0.8 wide.
    Stroke fuzzyPointStroke = _isHot ? HOT_FUZZY_POINT_STROKE : ACTIVE_FUZZY_POINT_STROKE;
    _g.setStroke(fuzzyPointStroke);

    for (Fragment fragment : _fragments) {

      // Exact class comparison: subclasses of either fragment type are not drawn, and any other
      // fragment type is skipped.
      if (fragment.getClass() == IdentificationFragment.class) {

        // Identification fragments transform only their curve, while partition fragments transform
        // the whole fragment and are cast back, which relies on transform returning a
        // PartitionFragment.
        drawIdentificationFragment(_g, fragment.curve().transform(_modelToView), _isHot);
      }
      else if (fragment.getClass() == PartitionFragment.class) {

        drawPartitionFragment(_g, (PartitionFragment) fragment.transform(_modelToView));
      }
    }

    return;
  }

  private
  static
  void
  drawIdentificationFragment(
      Graphics2D _g,
      ParametricCurve _fragment,
      boolean _isHot ) {

    Color fuzzyPointColor = _isHot ? HOT_FUZZY_POINT_COLOR : ACTIVE_FUZZY_POINT_COLOR;
    Color fuzzyPointColorDraw = _isHot ? HOT_FUZZY_POINT_COLOR_DRAW : ACTIVE_FUZZY_POINT_COLOR_DRAW;

    // フラグメントの描画
    _g.setColor(fuzzyPointColor);
    SKITPanelHelper.drawFragment(_g, _fragment);

    // フラグメントの端点の描画
    _g.setColor(fuzzyPointColorDraw);
    Point[] startAndEnd = {_fragment.evaluateAtStart(),
      _fragment.evaluateAtEnd()};
    SKITPanelHelper.drawFuzzyPoints(_g, startAndEnd.clone());

    return;
  }

  private
  static
  void
  drawPartitionFragment(
      Graphics2D _g,
      PartitionFragment _partition ) {

    _g.setColor(PARTITION_FUZZY_POINT_COLOR);

    // 中心点,スタート座標,エンド座標の描画
    Point body = _partition.body();
    // The body's fuzziness is used as the circle radius.
    SKITPanelHelper.drawCircle(_g, body, body.fuzziness());

    Point start = _partition.start();
    Point end = _partition.end();

    // Either end may be null; a missing end simply gets no line to the body.
    if (start != null) {
      SKITPanelHelper.drawLine(_g, start, body);
    }

    if (end != null) {
      SKITPanelHelper.drawLine(_g, end, body);
    }

    return;
  }

  @Override
  public
  void
  paint( Graphics _g ) {

    Graphics2D g = (Graphics2D) _g;
    // The model stores view-to-model, so its inverse maps fragments into view coordinates.
    TransformMatrix modelToView = m_model.getViewToModel().inverse();
    // active, hot の両方を描画
    drawActiveShapes(g, m_model.getActiveShapes(), modelToView, false);
    // Hot shapes are drawn after active ones so they appear on top.
    drawActiveShapes(g, m_model.getHotShapes(), modelToView, true);

    return;
  }

  private FragmentLayer( ReadOnlySKITModel _model, int _width, int _height ) {

    m_model = _model;
    // A fully transparent background lets the layers beneath show through.
    this.setBackground(new Color(0, 0, 0, 0));
    this.setSize(_width, _height);

    return;
  }
  /**
   * Hot and active styles differ only in colour and alpha, and each DRAW colour matches its fill
   * colour.
   */
  private static final Stroke HOT_FUZZY_POINT_STROKE = new BasicStroke((float) 0.8);
  private static final Color HOT_FUZZY_POINT_COLOR_DRAW = new Color(120, 206, 44, 230);
  private static final Color HOT_FUZZY_POINT_COLOR = new Color(120, 206, 44, 230);
  private static final Stroke ACTIVE_FUZZY_POINT_STROKE = new BasicStroke((float) 0.8);
  private static final Color ACTIVE_FUZZY_POINT_COLOR_DRAW = new Color(101, 156, 55, 220);
  private static final Color ACTIVE_FUZZY_POINT_COLOR = new Color(101, 156, 55, 220);
  private static final Color PARTITION_FUZZY_POINT_COLOR = new Color(222, 98, 50, 255);
  private final ReadOnlySKITModel m_model;
}
