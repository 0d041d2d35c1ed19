package jp.garbevo.skit;

import java.util.List;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * スケッチの基本情報を管理するモデルの読み取り専用インタフェースです。
 *
 */
public interface ReadOnlySKITModel {

  /**
   * スケッチ入力された全ての図形を返します。
   *
   * @return 全ての図形からなるリスト
   */
  public List<Shape> getShapes();

  /**
   * ホットな図形だけを返します。
   *
   * @return ホットな図形のリスト
   */
  public List<Shape> getHotShapes();

  /**
   * アクティブな図形だけを返します。
   * <p>
   * アクティブな図形とは、ユーザが手書きしてからインタプリタリクエストを受け付けていない状態の図形です。
   * </p>
   * @return アクティブな図形からなるリスト
   */
  public List<Shape> getActiveShapes();

  /**
   * インアクティブな図形だけを返します。
   * <p>
   * インアクティブな図形とは、ユーザが手書きしてからインタプリタリクエストを受け付けた状態の図形です。
   * </p>
   * @return インアクティブな図形からなるリスト
   */
  public List<Shape> getInactiveShapes();

  /**
   * 特徴点の配列を返します。
   *
   * @return 特徴点からなる配列
   */
  public Point[] getFeaturePoints();

  /**
   * ピボットポイントへのインデックスを返します。
   *
   * @return ピボットポイントへのインデックス
   */
  public int getPivotPointIndex();

  /**
   * 選択点へのインデックスを返します。
   *
   * @return 選択点へのインデックス
   */
  public int getSelectedPointIndex();

  /**
   * 初期値としての変換行列を返します。
   *
   * @return 変換行列
   */
  public TransformMatrix getInitialViewToModel();

  /**
   * 初期値としてのグリッドスペースを返します。
   *
   * @return グリッドスペース
   */
  public GridSpace getInitialGridSpace();

  /**
   * 変換行列を返します。
   *
   * @return 変換行列
   */
  public TransformMatrix getViewToModel();

  /**
   * グリッドスペースを返します。
   *
   * @return グリッドスペース
   */
  public GridSpace getGridSpace();
}
