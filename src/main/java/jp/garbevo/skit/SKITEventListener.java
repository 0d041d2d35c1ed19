package jp.garbevo.skit;

import jp.garbevo.jflib.GestureEventListener;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * スケッチモデルのイベントを受け取るリスナです。
 *
 */
public interface SKITEventListener
    extends GestureEventListener {

  /**
   * スケッチモデルのアクティブ状態にある図形群が更新されたときに呼び出されます。
   *
   * @param _added 追加された図形からなる配列
   * @param _removed 削除された図形からなる配列
   */
  void activeShapesChanged(Shape[] _added, Shape[] _removed);

  /**
   * スケッチモデルのインアクティブ状態にある図形群が更新されたときに呼び出されます。
   *
   * @param _added 追加された図形からなる配列
   * @param _removed 削除された図形からなる配列
   */
  void inactiveShapesChanged(Shape[] _added, Shape[] _removed);

  /**
   * グリッドスペースが変更された時に呼び出されます。
   *
   * @param _grid グリッドスペース
   */
  void gridSpaceChanged(GridSpace _grid);

  /**
   * 変換行列が変更された時に呼び出されます。
   *
   * @param _mat 変換行列
   */
  void transformChanged(TransformMatrix _mat);

  /**
   * 特徴点列が変更された時に呼び出されます。
   *
   * @param _featurePoints 変更後の特徴点列
   */
  void featurePointsChanged(Point[] _featurePoints);

  /**
   * ピボットポイントが変更された時に呼び出されます。
   *
   * @param _pivotIndex 変更後のピボットポイントインデックス
   * @param _selectedIndex 変更後の選択点インデックス
   */
  void regardPointIndexChanged(
      int _pivotIndex, int _selectedIndex);
}
