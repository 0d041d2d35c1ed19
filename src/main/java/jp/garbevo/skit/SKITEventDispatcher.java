/*
 * Extends the gesture dispatcher with sketch model events: each listener is registered both with
 * the superclass and in a local list, and each package-private fire method calls one callback on
 * every listener in that list.
 */
package jp.garbevo.skit;

import java.util.concurrent.CopyOnWriteArrayList;

import jp.garbevo.jflib.GestureEventDispatcher;
import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * スケッチモデルのイベントを配送するイベントディスパッチャです。
 *
 */
public class SKITEventDispatcher extends GestureEventDispatcher {

  /**
   * A copy-on-write list: adding or removing a listener while an event is being fired does not
   * change that round. Duplicates are kept, so a listener added twice is called twice.
   */
  private final CopyOnWriteArrayList<SKITEventListener> m_listeners
      = new CopyOnWriteArrayList<SKITEventListener>();

  /**
   * 登録された全てのイベントリスナを返します。
   *
   * @return このクラスにおいて管理されているイベントリスナ群
   */
  public SKITEventListener[] getShapeListeners() {
    return m_listeners.toArray(new SKITEventListener[m_listeners.size()]);
  }

  /**
   * イベントリスナをこのクラスに登録します。
   *
   * @param _listener イベントリスナ
   *
   */
  public void addSKITEventListener(SKITEventListener _listener) {
    addGestureListener(_listener);
    m_listeners.add(_listener);
  }

  /**
   * これまでに登録されたリスナの中から引数 {@code _listener} を削除します。
   *
   * @param _listener イベントリスナ
   *
   */
  public void removeSKITEventListener(SKITEventListener _listener) {
    removeGestureListener(_listener);
    m_listeners.remove(_listener);
  }

  /**
   * Each listener gets its own clones of both arrays, so one listener altering its arrays does not
   * affect the next.
   */
  void fireActiveShapesEvent(Shape[] _added, Shape[] _removed) {
    for (SKITEventListener l : m_listeners) {
      l.activeShapesChanged(_added.clone(), _removed.clone());
    }
  }

  void fireInactiveShapesEvent(Shape[] _added, Shape[] _removed) {
    for (SKITEventListener l : m_listeners) {
      l.inactiveShapesChanged(_added.clone(), _removed.clone());
    }
  }

  void fireGridEvent(GridSpace _grid) {
    for (SKITEventListener l : m_listeners) {
      l.gridSpaceChanged(_grid);
    }
  }

  void fireTransformEvent(TransformMatrix _mat) {
    for (SKITEventListener l : m_listeners) {
      l.transformChanged(_mat);
    }
  }

  /**
   * Unlike the shape arrays, the feature point array is passed uncloned, as the same instance to
   * every listener.
   */
  void fireFeaturePointsEvent(Point[] _featurePoints) {
    for (SKITEventListener l : m_listeners) {
      l.featurePointsChanged(_featurePoints);
    }
  }

  void fireRegardPointIndexEvent(int _pivotIndex, int _selectedIndex) {
    for (SKITEventListener l : m_listeners) {
      l.regardPointIndexChanged(_pivotIndex, _selectedIndex);
    }
  }
}
