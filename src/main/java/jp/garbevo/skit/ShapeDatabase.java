/*
 * Keeps shapes in three ordered lists, hot, active and inactive, all guarded by the instance's own
 * lock. addAndRemoveActiveShapes moves the current hot shapes to the end of the active list and
 * makes the newly added shapes hot. addAndRemoveInactiveShapes edits the inactive list on its own.
 * Every reader takes the same lock and returns a new ArrayList, so callers can iterate the result
 * while the database changes.
 */
package jp.garbevo.skit;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.garbevo.jflib.Shape;

/**
 * シェイプをホット・アクティブ・インアクティブに分けて管理します
 */
public class ShapeDatabase {

	/**
	 * ホットなシェイプ達
	 */
	private final List<Shape> m_hots;
	/**
	 * アクティブなシェイプ達
	 */
	private final List<Shape> m_actives;
	/**
	 * インアクティブなシェイプ達
	 */
	private final List<Shape> m_inactives;

	/**
	 * 空のデータベースを生成します
	 * 
	 * @return database
	 */
	public static ShapeDatabase create() {

		return new ShapeDatabase(new LinkedList<Shape>(), new LinkedList<Shape>(),
				new LinkedList<Shape>());
	}

	/**
	 * ShapeDatabase
	 */
	protected ShapeDatabase(final List<Shape> _hots, final List<Shape> _actives, final List<Shape> _inactives) {
		// The given lists are kept by reference, not copied.
		m_hots = _hots;
		m_actives = _actives;
		m_inactives = _inactives;
	}

	/**
	 * シェイプを削除し、それまでのホットなシェイプをアクティブに移して新しいシェイプをホットにします
	 * 
	 * @param _add
	 * @param _remove
	 */
	void addAndRemoveActiveShapes(final List<Shape> _add, final List<Shape> _remove) {

		synchronized (this) {

			// Removal comes first, so a removed shape leaves both lists before the hot shapes
			// move; e.g. hots [A], actives [B], add [C], remove [B] ends with actives [A] and hots
			// [C].
			m_hots.removeAll(_remove);
			m_actives.removeAll(_remove);

			// この処理の結果は常にこの順番になっていなければならない
			m_actives.addAll(m_hots);

			m_hots.clear();
			// この処理の結果は常にこの順番になっていなければならない
			m_hots.addAll(_add);
		}
	}

	/**
	 * インアクティブなシェイプを追加・削除します
	 * 
	 * @param _add
	 * @param _remove
	 */
	void addAndRemoveInactiveShapes(final List<Shape> _add, final List<Shape> _remove) {

		synchronized (this) {

			// Adding before removing means a shape listed in both _add and _remove ends up absent.
			m_inactives.addAll(_add);
			m_inactives.removeAll(_remove);
		}
	}

	/**
	 * 全てのシェイプを返します
	 * 
	 * @return result
	 */
	public List<Shape> allShapes() {
		final List<Shape> allShapes;
		synchronized (this) {
			allShapes = new ArrayList<Shape>(m_hots.size() + m_actives.size() + m_inactives.size());
			// Order is inactive, then active, then hot.
			allShapes.addAll(m_inactives);
			allShapes.addAll(m_actives);
			allShapes.addAll(m_hots);
		}
		return allShapes;
	}

	/**
	 * ホットとアクティブなシェイプを返します
	 * 
	 * @return result
	 */
	public List<Shape> hotAndActiveShapes() {
		final List<Shape> shapes;
		synchronized (this) {
			shapes = new ArrayList<Shape>(m_actives.size() + m_inactives.size());
			// Active shapes come before hot ones, matching the order of allShapes.
			shapes.addAll(m_actives);
			shapes.addAll(m_hots);
		}
		return shapes;
	}

	/**
	 * ホットなシェイプを返します
	 * 
	 * @return result
	 */
	public List<Shape> hotShapes() {
		synchronized (this) {
			// The copy is taken under the lock, so later changes do not show in it.
			return new ArrayList<Shape>(m_hots);
		}
	}

	/**
	 * アクティブなシェイプを返します
	 * 
	 * @return result
	 */
	public List<Shape> activeShapes() {
		synchronized (this) {
			return new ArrayList<Shape>(m_actives);
		}
	}

	/**
	 * インアクティブなシェイプを返します
	 * 
	 * @return result
	 */
	public List<Shape> inactiveShapes() {
		synchronized (this) {
			return new ArrayList<Shape>(m_inactives);
		}
	}
}
