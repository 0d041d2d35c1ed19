/*
 * Paints the model's shapes as a transparent overlay component, drawing every primitive curve of
 * every shape after mapping it from model to view coordinates. paint reads the view-to-model
 * matrix once, inverts it, and hands the result down through three shape loops and their per-curve
 * routines, one for each shape state: inactive, active and hot. Active and hot curves are chained:
 * each curve after the first is joined to the end of the one before by a dotted line, curve ends
 * get dots, and the last curve gets an arrowhead instead of an end dot. Hot curves also carry a
 * label with their primitive type.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * プリミティブ曲線の描画を行うレイヤーです。
 *
 * <p>このクラスのインスタンスを生成するには、{@link #create(jp.garbevo.skit.ReadOnlySKITModel, int, int)}メソッドを使用します。
 *
 */
@SuppressWarnings("serial")
public class PrimitiveCurveLayer extends Component {

  /**
   * Hot curves are drawn fully opaque, and this color is also used for the type label text.
   */
  private static final Color HOT_PRIMITIVE_COLOR =
      new Color(214, 247, 59, 255);
  private static final Stroke HOT_PRIMITIVE_STROKE =
      new BasicStroke(2.5f);
  /**
   * Alpha 190 of 255 lets whatever lies under an active curve show through.
   */
  private static final Color ACTIVE_PRIMITIVE_COLOR =
      new Color(99, 191, 17, 190);
  private static final Stroke ACTIVE_PRIMITIVE_STROKE =
      new BasicStroke(2.5f);
  private static final Color INACTIVE_PRIMITIVE_COLOR =
      new Color(230, 230, 230, 255);
  private static final Stroke INACTIVE_PRIMITIVE_STROKE =
      new BasicStroke(2.5f);
  private static final Color PRIMITIVE_SHADOW_COLOR =
      new Color(63, 63, 63, 255);
  /**
   * One-pixel line dashed 2 on and 3 off, so the pattern repeats every 5 units; used for the links
   * between consecutive curves.
   */
  private static final BasicStroke DOTTED_LINE_STROKE =
      new BasicStroke(
      1,
      BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER,
      10.0f, new float[] {2.0f, 3.0f}, 0.0f);

  static private final Font FONT = new Font("serif", Font.BOLD, 24);

  private final ReadOnlySKITModel m_model;

  /**
   * プリミティブ曲線の描画を行う新しいインスタンスを生成して返します。
   *
   * @param _model モデル
   * @param _width 横幅（ピクセル）
   * @param _height 縦幅（ピクセル）
   * @return プリミティブ曲線の描画を行うインスタンス
   * @throws NullPointerException 引数 {@code _model} に {@code null} が指定された場合
   * @throws IllegalArgumentException 引数 {@code _width} 及び {@code _height} に0以下の値が指定された場合
   */
  public static PrimitiveCurveLayer create(
      ReadOnlySKITModel _model,
      int _width, int _height) {
    if (_model == null) {
      throw new NullPointerException("_model is null.");
    }
    if (_width <= 0) {
      throw new IllegalArgumentException("_width <= 0");
    }
    if (_height <= 0) {
      throw new IllegalArgumentException("_height <= 0");
    }
    return new PrimitiveCurveLayer(_model, _width, _height);
  }

  private PrimitiveCurveLayer(
      final ReadOnlySKITModel _model,
      final int _width, final int _height) {
    m_model = _model;
    // Fully transparent background (alpha 0), so only the drawn curves cover whatever lies beneath
    // this layer.
    setBackground(new Color(0, 0, 0, 0));
    setSize(_width, _height);
  }

  @Override
  public void paint(Graphics _g) {
    final Graphics2D g = (Graphics2D)_g;
    // The model holds the view-to-model mapping, so its inverse is what brings curve coordinates
    // onto the screen; it is computed once per paint and shared by all three passes.
    final TransformMatrix matModelToView
        = m_model.getViewToModel().inverse();
    // The call order sets the stacking: inactive first, then active, then hot, so hot curves end
    // up on top.
    drawInactiveShapes(
        g, m_model.getInactiveShapes(), matModelToView);
    drawActiveShapes(
        g, m_model.getActiveShapes(), matModelToView);
    drawHotShapes(
        g, m_model.getHotShapes(), matModelToView);
  }

  private static void drawInactiveShapes(
      final Graphics2D _g, final List<Shape> _shapes,
      final TransformMatrix _matModelToView) {
    for (Shape s : _shapes) {
      drawInactivePrimitiveCurves(_g, s.primitives(), _matModelToView);
    }
  }

  private static void drawActiveShapes(
      final Graphics2D _g, final List<Shape> _shapes,
      final TransformMatrix _matModelToView) {
    for (Shape s : _shapes) {
      drawActivePrimitiveCurves(_g, s.primitives(), _matModelToView);
    }
  }

  private static void drawHotShapes(
      final Graphics2D _g, final List<Shape> _shapes,
      final TransformMatrix _matModelToView) {
    for (Shape s : _shapes) {
      drawHotPrimitiveCurves(_g, s.primitives(), _matModelToView);
    }
  }

  /**
   * Plain rendering with one color and stroke for all curves: no links, dots or arrowhead.
   */
  private static void drawInactivePrimitiveCurves(
      final Graphics2D _g,
      final List<PrimitiveCurve> _primitives,
      final TransformMatrix _matModelToView) {
    _g.setColor(INACTIVE_PRIMITIVE_COLOR);
    _g.setStroke(INACTIVE_PRIMITIVE_STROKE);
    for (PrimitiveCurve primitive : _primitives) {
      final PrimitiveCurve transed = (PrimitiveCurve) primitive.transform(_matModelToView);
      SKITPanelHelper.drawPrimitive(_g, transed);
    }
  }

  /**
   * Draws a shape's curves as a chain, and the list must hold at least one curve: when it is
   * empty, times is -1 and get(-1) throws. With three curves, the loop handles indices 0 and 1 and
   * the code after it handles index 2; with one curve the loop is skipped and only the final step
   * runs.
   */
  private static void drawActivePrimitiveCurves(
      final Graphics2D _g,
      final List<PrimitiveCurve> _primitives,
      final TransformMatrix _matModelToView) {
    final int times = _primitives.size() - 1;
    // End of the previously drawn curve in view coordinates; it stays null until the first curve
    // is drawn, so no link is drawn ahead of that curve.
    Point otherEndPoint = null;
    _g.setColor(ACTIVE_PRIMITIVE_COLOR);
    for (int i = 0; i < times; ++i) {
      final PrimitiveCurve transed
          = (PrimitiveCurve) _primitives.get(i).transform(_matModelToView);
      // Draws a link for every curve but the first, whether or not the two points coincide.
      if (otherEndPoint != null) {
        final Point startPoint
            = transed.locus(transed.range().start());
        _g.setStroke(DOTTED_LINE_STROKE);
        SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
      }
      // The stroke has to be switched back after the dotted link, because the link and the curve
      // share one graphics context.
      _g.setStroke(ACTIVE_PRIMITIVE_STROKE);
      SKITPanelHelper.drawPrimitive(_g, transed);
      SKITPanelHelper.fillCircle(
          _g, transed.locus(transed.range().start()), 4.0);
      SKITPanelHelper.fillCircle(
          _g, transed.locus(transed.range().end()), 4.0);
      // Kept so that the next curve can be linked to it.
      otherEndPoint = transed.locus(transed.range().end());
    }
    // The last curve gets only a start dot; its end is marked by the arrowhead.
    final PrimitiveCurve transed
        = (PrimitiveCurve) _primitives.get(times).transform(_matModelToView);
    if (otherEndPoint != null) {
      final Point startPoint
          = transed.locus(transed.range().start());
      _g.setStroke(DOTTED_LINE_STROKE);
      SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
    }
    _g.setStroke(ACTIVE_PRIMITIVE_STROKE);
    SKITPanelHelper.drawPrimitive(_g, transed);
    SKITPanelHelper.fillCircle(
        _g, transed.locus(transed.range().start()), 4.0);
    SKITPanelHelper.drawArrowHeadOfCurve(_g, transed);
  }

  /**
   * Uses the same chaining as drawActivePrimitiveCurves, adds a type label on every curve, and
   * needs the same non-empty list.
   */
  private static void drawHotPrimitiveCurves(
      final Graphics2D _g,
      final List<PrimitiveCurve> _primitives,
      final TransformMatrix _matModelToView) {
    final int times = _primitives.size() - 1;
    Point otherEndPoint = null;
    for (int i = 0; i < times; ++i) {
      final PrimitiveCurve transed
          = (PrimitiveCurve) _primitives.get(i).transform(_matModelToView);
      // The color is set on every pass, before the dotted link, so the link, curve and dots of
      // each pass after a drawPrimitiveType call get the hot color.
      _g.setColor(HOT_PRIMITIVE_COLOR);
      if (otherEndPoint != null) {
        final Point startPoint
            = transed.locus(transed.range().start());
        _g.setStroke(DOTTED_LINE_STROKE);
        SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
      }
      _g.setStroke(HOT_PRIMITIVE_STROKE);
      SKITPanelHelper.drawPrimitive(_g, transed);
      SKITPanelHelper.fillCircle(
          _g, transed.locus(transed.range().start()), 4.0);
      SKITPanelHelper.fillCircle(
          _g, transed.locus(transed.range().end()), 4.0);
      // The label uses FONT, with the hot color over the shadow color.
      SKITPanelHelper.drawPrimitiveType(
          _g, transed, FONT, HOT_PRIMITIVE_COLOR, PRIMITIVE_SHADOW_COLOR);
      otherEndPoint = transed.locus(transed.range().end());
    }
    final PrimitiveCurve transed
        = (PrimitiveCurve) _primitives.get(times).transform(_matModelToView);
    if (otherEndPoint != null) {
      final Point startPoint
          = transed.locus(transed.range().start());
      _g.setStroke(DOTTED_LINE_STROKE);
      SKITPanelHelper.drawLine(_g, otherEndPoint, startPoint);
    }
    _g.setColor(HOT_PRIMITIVE_COLOR);
    _g.setStroke(HOT_PRIMITIVE_STROKE);
    SKITPanelHelper.drawPrimitive(_g, transed);
    SKITPanelHelper.fillCircle(
        _g, transed.locus(transed.range().start()), 4.0);
    SKITPanelHelper.drawArrowHeadOfCurve(_g, transed);
    SKITPanelHelper.drawPrimitiveType(
        _g, transed, FONT, HOT_PRIMITIVE_COLOR, PRIMITIVE_SHADOW_COLOR);
  }
}
