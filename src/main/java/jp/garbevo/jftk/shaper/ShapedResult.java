package jp.garbevo.jftk.shaper;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.snapper.GridSpace;

/**
 * A shaped primitive: the curve, the points that were snapped with the grid each was snapped on
 * (index-aligned) and, for circles and ellipses, its bounding box (else null).
 */
public final class ShapedResult {

	public static ShapedResult create(PrimitiveCurve _curve, Point[] _snappedPoints, GridSpace[] _snappedGrids, BoundingBox _boundingBox) {
		return new ShapedResult(_curve, _snappedPoints.clone(), _snappedGrids.clone(), _boundingBox);
	}

	public PrimitiveCurve getCurve() { return m_curve; }

	public Point[] getSnappedPoints() { return m_snappedPoints.clone(); }

	public GridSpace[] getSnappedGrids() { return m_snappedGrids.clone(); }

	public BoundingBox getBoundingBox() { return m_boundingBox; }

	private ShapedResult(PrimitiveCurve _curve, Point[] _snappedPoints, GridSpace[] _snappedGrids, BoundingBox _boundingBox) {
		m_curve = _curve;
		m_snappedPoints = _snappedPoints;
		m_snappedGrids = _snappedGrids;
		m_boundingBox = _boundingBox;
	}

	private final PrimitiveCurve m_curve;
	private final Point[] m_snappedPoints;
	private final GridSpace[] m_snappedGrids;
	private final BoundingBox m_boundingBox;
}
