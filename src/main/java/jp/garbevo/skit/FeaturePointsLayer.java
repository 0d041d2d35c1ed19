/*
 * Draws a model's feature points onto a transparent, fixed-size AWT component. On every paint it
 * reads the point list and the pivot and selected indices from a read-only model. paint inverts
 * the model's view-to-model transform, and drawFeaturePoints maps each point into view coordinates
 * and picks its marker: ordinary points become plain filled circles, the pivot a shadowed triangle
 * and the selected point a shadowed circle. Instances come only from create, which checks the
 * arguments, because the constructor is private.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;

/***
 * 特徴点描画用コンポーネント
 */
public class FeaturePointsLayer extends Component
{
    /***
     * 特徴点を描画するレイヤを生成します.
     *
     * @param _model SKITモデル
     * @param _width キャンバスの幅
     * @param _height キャンバスの高さ
     * @return FeaturePointsLayer
     */
    public static FeaturePointsLayer create(ReadOnlySKITModel _model, int _width, int _height)
    {
        // A null model and non-positive sizes are rejected here, so the private constructor can
        // assume valid arguments.
        if (_model == null)
            throw new NullPointerException("_model is null.");
        if (_width <= 0)
            throw new IllegalArgumentException("_width <= 0");
        if (_height <= 0)
            throw new IllegalArgumentException("_height <= 0");

        return new FeaturePointsLayer(_model, _width, _height);
    }

    /***
     * コンストラクタ.
     *
     * @param _model SKITモデル
     * @param _width キャンバスの幅
     * @param _height キャンバスの高さ
     */
    private FeaturePointsLayer(ReadOnlySKITModel _model, int _width, int _height)
    {
        m_model = _model;

        setBackground(new Color(0, 0, 0, 0));
        // The size is fixed at creation to the canvas dimensions passed to create.
        setSize(_width, _height);
    }

    /***
     * レイヤを更新します.
     */
    public void updateScene()
    {
    }

    /***
     * 特徴点を描画します.
     */
    @Override
    public void paint(Graphics _g)
    {
        Graphics2D g = (Graphics2D) _g;
        // The inverse of the model's view-to-model transform is taken on each paint, so nothing is
        // cached and a changed view shows at the next repaint.
        TransformMatrix modelToView = m_model.getViewToModel().inverse();
        
        Point[] featurePoints = m_model.getFeaturePoints();
        int pivotIndex = m_model.getPivotPointIndex();
        int selectedIndex = m_model.getSelectedPointIndex();
        
        drawFeaturePoints(g, featurePoints, pivotIndex, selectedIndex, modelToView);
    }

    /***
     * 特徴点を描画します.
     *
     * @param _g Graphics2D
     * @param _featurePoints 特徴点集合
     * @param _pivotIndex 支点に指定されている特徴点のインデックス
     * @param _selectedIndex 選択に指定されている特徴点のインデックス
     * @param _modelToView モデル座標からビュー座標への座標変換行列
     */
    private static void drawFeaturePoints(Graphics2D _g, Point[] _featurePoints, int _pivotIndex, int _selectedIndex, TransformMatrix _modelToView)
    {
        // Ordinary points are drawn first and the pivot and selected points afterwards, so the two
        // highlighted markers are painted over any ordinary circle they overlap.
        _g.setStroke(FEATURE_POINT_STROKE);
        _g.setColor(FEATURE_POINT_COLOR);

        // The pivot and selected indices are skipped here so those points are not also drawn as
        // ordinary circles; if both indices are equal, that point gets the triangle and then the
        // selected circle on top of it.
        for (int i = 0; i < _featurePoints.length; i++)
            if(i != _pivotIndex && i != _selectedIndex)
            {
                Point featurePoint = _featurePoints[i].transform(_modelToView);
                drawFeaturePoint(_g, featurePoint, FEATURE_POINT_COLOR);
            }

        // The range checks let an out-of-range index such as -1 stand for no pivot or no
        // selection, and nothing is drawn for it.
        if(0 <= _pivotIndex && _pivotIndex < _featurePoints.length)
            drawPivotPoint(_g, _featurePoints[_pivotIndex].transform(_modelToView), FEATURE_POINT_SHADOW_COLOR, PIVOT_POINT_COLOR);

        if(0 <= _selectedIndex && _selectedIndex < _featurePoints.length)
            drawSelectedPoint(_g, _featurePoints[_selectedIndex].transform(_modelToView), FEATURE_POINT_SHADOW_COLOR, SELECTED_POINT_COLOR);
    }

    /***
     * 特徴点(通常)を描画します.
     *
     * @param _g Graphics2D
     * @param _featurePoint 特徴点
     * @param _fillColor 塗りつぶし色
     */
    private static void drawFeaturePoint(Graphics2D _g, Point _featurePoint, Color _fillColor)
    {
        _g.setColor(_fillColor);
        SKITPanelHelper.fillCircle(_g, _featurePoint, FEATURE_POINT_RADIUS);
    }

    /***
     * 特徴点(支点)を描画します.
     *
     * @param _g Graphics2D
     * @param _featurePoint 特徴点
     * @param _shadowColor 影の描画色
     * @param _fillColor 塗りつぶし色
     */
    private static void drawPivotPoint(Graphics2D _g, Point _featurePoint, Color _shadowColor, Color _fillColor)
    {
        // 支点の点:三角形で表す
        double length = 50;
        // With the feature point at (x, y), the vertices are (x, y), (x, y - 50) and (x - 25, y -
        // 25√3 ≈ y - 43.3), so the triangle's tip sits on the point and the shape extends upward
        // and to the left on screen.
        double halfLength = length / 2;

        // 三角形の各頂点
        Point[] points = {
            Point.createXYZ(_featurePoint.x(),              _featurePoint.y(),                          _featurePoint.z()),
            Point.createXYZ(_featurePoint.x(),              _featurePoint.y() - length,                 _featurePoint.z()),
            Point.createXYZ(_featurePoint.x() - halfLength, _featurePoint.y() - halfLength * Math.sqrt(3), _featurePoint.z())
        };

        // 影
        Point[] shadowPoint = new Point[3];
        // Each vertex is offset by SHADOW_DISTANCE (1.5) in x and y, so the shadow shows below and
        // to the right; it is filled before the triangle so the triangle covers most of it.
        for (int i = 0; i < 3; i++)
            shadowPoint[i] = points[i].move(SHADOW_DISTANCE, SHADOW_DISTANCE, 0);

        // 影を描画する
        _g.setColor(_shadowColor);
        SKITPanelHelper.fillPolygon(_g, shadowPoint);

        // 特徴点を描画する
        _g.setColor(_fillColor);
        SKITPanelHelper.fillPolygon(_g, points);
    }

    /***
     * 特徴点(選択状態)を描画します.
     *
     * @param _g Graphics2D
     * @param _featurePoint 特徴点
     * @param _shadowColor 影の描画色
     * @param _fillColor 塗りつぶし色
     */
    private static void drawSelectedPoint(Graphics2D _g, Point _featurePoint, Color _shadowColor, Color _fillColor)
    {
        // 影
        Point shadowDrawPoint = _featurePoint.move(SHADOW_DISTANCE, SHADOW_DISTANCE, 0);
        // The shadow circle goes down first and then the same-radius circle at the point itself,
        // so only a 1.5-pixel sliver of shadow shows at the lower right.
        _g.setColor(_shadowColor);
        SKITPanelHelper.fillCircle(_g, shadowDrawPoint, FEATURE_POINT_RADIUS);

        // 特徴点を描画する
        _g.setColor(_fillColor);
        SKITPanelHelper.fillCircle(_g, _featurePoint, FEATURE_POINT_RADIUS);
    }

    /** SKITモデル */
    private final ReadOnlySKITModel m_model;

    /** 特徴点の色 */
    private static final Color FEATURE_POINT_COLOR = new Color(221, 155, 57, 255);
    /** 支点の色 */
    private static final Color PIVOT_POINT_COLOR = new Color(215, 83, 32, 255);
    /** 選択状態の色 */
    private static final Color SELECTED_POINT_COLOR = new Color(214, 247, 59, 255);
    /** 影の色 */
    private static final Color FEATURE_POINT_SHADOW_COLOR = new Color(63, 63, 63, 255);
    /** 特徴点を描画するのに使用するストローク */
    private static final Stroke FEATURE_POINT_STROKE = new BasicStroke(3.0f);
    
    /** 特徴点の描画に使用する円の半径 */
    private static final double FEATURE_POINT_RADIUS = 15.0;
    /** 影の描画距離 */
    private static final double SHADOW_DISTANCE = 1.5;
}
