/*
 * Pans, rotates and scales the model's view-to-model matrix and its grid space together, keeping
 * both within scale limits. Each operation builds one step matrix for the model and one for the
 * grid. The model step is applied through updateTransform and, only if that succeeds, the grid
 * step through updateGridSpace. If the grid step is rejected, the earlier view-to-model matrix is
 * put back, so either both change or neither does. Rotation and scaling pivot on a point that
 * create computes once.
 */
package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * モデル座標系の部分更新処理を扱うコントローラです。
 *
 * <p>
 * {@link RelativeModelSpaceController} クラスはモデル座標系の相対的な部分更新を行うクラスです。
 * 平行移動、回転、拡大縮小を行うことができます。
 * なお、スケッチモデルにおける座標系には絶対座標系と相対座標系の二つがあります。
 * </p>
 *
 */
public class RelativeModelSpaceController {

  private final ReadWriteSKITModel m_model;
  /**
   * Pivot point for rotate and scale, set once in create and never updated afterwards.
   */
  private final Point m_originOfGridSpace;
  /**
   * The view-to-model scale may range from 1/1024 to 1024; the grid allows a range 1000 times
   * wider each way.
   */
  private static final double MAX_SCALE = 1024.0;

  /**
   * このクラスの新しいインスタンスを生成して返します。
   *
   * @param _model スケッチモデル
   * @param _mi モデル空間
   * @param _vi ビューポート
   *
   * @return {@link RelativeModelSpaceController} クラスの新しいインスタンス
   * @throws NullPointerException 引数 {@code _model} に {@code null} が指定された場合
   * @throws NullPointerException 引数 {@code _mi} に {@code null} が指定された場合
   * @throws NullPointerException 引数 {@code _vi} に {@code null} が指定された場合
   */
  public static RelativeModelSpaceController create(
      ReadWriteSKITModel _model,
      ModelSpaceInfo _mi, ViewportInfo _vi) {
    if (_model == null) {
      throw new NullPointerException("_model is null.");
    }
    if (_mi == null) {
      throw new NullPointerException("_mi is null.");
    }
    if (_vi == null) {
      throw new NullPointerException("_vi is null.");
    }

    final TransformMatrix initViewToModel
        = _model.getInitialViewToModel();
    // Centre of the viewport, e.g. (400, 300, 0) for an 800 by 600 viewport.
    final Point centerOfViewport = Point.createXYZ(
        (_vi.width() / 2.0), (_vi.height() / 2.0), 0.0);

    // The centre is mapped through the model space matrix and snapped to the initial grid, then
    // carried back through the inverse of the initial view-to-model matrix to give the pivot.
    Point originOfGridSpace
        = IFGSSnapper.snapBasedGrid(
            _model.getInitialGridSpace(), 
            centerOfViewport.transform(_mi.mappingMatrix()));
    originOfGridSpace
        = originOfGridSpace.transform(initViewToModel.inverse());
    return new RelativeModelSpaceController(
        _model, originOfGridSpace);
  }

  private RelativeModelSpaceController(
      ReadWriteSKITModel _model, Point _origin) {
    m_model = _model;
    m_originOfGridSpace = _origin;
  }

  /**
   * モデル座標系を平行移動します。
   * @param _x 画面座標系のx距離
   * @param _y 画面座標系のy距離
   * @param _z 画面座標系のz距離（通常は0）
   */
  public void move(double _x, double _y, double _z) {
    // Screen distances are divided by each matrix's scale: with a scale of 2, a 10 pixel drag
    // becomes a translation of 5.
    final double modelScale = m_model.getViewToModel().scalarize();
    final double gridScale = m_model.getGridSpace().grid().scalarize();

    final TransformMatrix transModelSpace
        = TransformMatrix.translation(_x / modelScale, _y / modelScale, _z / modelScale);
    final TransformMatrix transGridSpace
        = TransformMatrix.translation(_x / gridScale, _y / gridScale, _z / gridScale);

    // The matrix is saved before updateTransform replaces it, so a rejected grid step can restore
    // it; the && skips the grid step when the transform step was rejected.
    final TransformMatrix tmp = m_model.getViewToModel();
    if (updateTransform(transModelSpace)
        && !updateGridSpace(transGridSpace)) {
      m_model.setViewToModel(tmp);
    }
  }

  /**
   * モデル座標系を回転します。
   * @param _angle 回転角θ
   */
  public void rotate(double _angle) {
    final Vector AXIS_Z = Vector.createXYZ(0.0, 0.0, 1.0);
    final TransformMatrix rotateModelSpace
        = TransformMatrix.identity().rotate(
        _angle, AXIS_Z, m_originOfGridSpace);
    final TransformMatrix rotateGridSpace
        = TransformMatrix.rotation(_angle, AXIS_Z);

    final TransformMatrix tmp = m_model.getViewToModel();
    if (updateTransform(rotateModelSpace)
        && !updateGridSpace(rotateGridSpace)) {
      m_model.setViewToModel(tmp);
    }
  }

  /**
   * モデル座標系を拡大・縮小します。
   * @param _rate 拡大縮小率
   */
  public void scale(double _rate) {
    // A zero or negative rate is replaced by 1.0, so the space is neither collapsed nor flipped.
    final double rate = (_rate <= 0.0) ? 1.0 : _rate;

    final TransformMatrix scaleModelSpace
        = TransformMatrix.identity().scale(rate, m_originOfGridSpace);
    final TransformMatrix scaleGridSpace
        = TransformMatrix.scaling(rate);

    final TransformMatrix tmp = m_model.getViewToModel();
    if (updateTransform(scaleModelSpace)
        && !updateGridSpace(scaleGridSpace)) {
      m_model.setViewToModel(tmp);
    }
  }

  private boolean updateTransform(TransformMatrix _mat) {
    // The step is multiplied onto the current matrix, and the result is accepted only if its scale
    // stays in range; otherwise the model is left untouched and false is returned.
    final TransformMatrix mat = _mat.product(m_model.getViewToModel());
    final double min = 1.0 / MAX_SCALE;
    final double max = MAX_SCALE;
    if (mat.scalarize() >= min && mat.scalarize() <= max) {
      m_model.setViewToModel(mat);
      return true;
    }
    return false;
  }

  private boolean updateGridSpace(TransformMatrix _mat) {
    final double scale = _mat.scalarize();
    final GridSpace grid = m_model.getGridSpace();
    // The fuzziness is multiplied by the step's scale, and the new GridSpace is stored only if the
    // combined grid scale lies between 1/1024000 and 1024000.
    final TransformMatrix mat = _mat.product(grid.grid());
    final GridSpace gridSpace = GridSpace.create(mat,
                         scale * grid.basedFuzziness(), grid.factor());

    final double min = 1.0 / (MAX_SCALE * 1000.0);
    final double max = MAX_SCALE * 1000.0;
    if (mat.scalarize() >= min && mat.scalarize() <= max) {
      m_model.setGridSpace(gridSpace);
      return true;
    }
    return false;
  }
}
