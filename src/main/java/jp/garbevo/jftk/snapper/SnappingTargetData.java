package jp.garbevo.jftk.snapper;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.recognition.BoundingBox;

/**
 * What a primitive was snapped to: its snapped points, the grid each was snapped on
 * (index-aligned) and, for circles and ellipses, its bounding box.
 */
public final class SnappingTargetData {

	public static SnappingTargetData create(Point[] _snappedPoints, GridSpace[] _grids, BoundingBox _boundingBox) {
		return new SnappingTargetData(_snappedPoints.clone(), _grids.clone(), _boundingBox);
	}

	public Point[] getSnappedPoints() { return m_snappedPoints.clone(); }

	public GridSpace[] getGridSpaceSet() { return m_grids.clone(); }

	/**
	 * @return the bounding box, or null
	 */
	public BoundingBox getBoundingBox() { return m_boundingBox; }

	private SnappingTargetData(Point[] _snappedPoints, GridSpace[] _grids, BoundingBox _boundingBox) {
		m_snappedPoints = _snappedPoints;
		m_grids = _grids;
		m_boundingBox = _boundingBox;
	}

	private final Point[] m_snappedPoints;
	private final GridSpace[] m_grids;
	private final BoundingBox m_boundingBox;
}
