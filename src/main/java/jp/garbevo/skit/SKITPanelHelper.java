/*
 * Static helpers that draw a sketch editor's view onto a Graphics2D: reference grids and snap
 * markers, sampled and Bézier-converted curves, arrow heads, primitive-type labels, text and
 * bounding-box guidelines. Grid drawing follows one path. Corner points are mapped into grid
 * units, createUnitGridBox rounds them outward into an integer Box, and drawGrid maps every
 * integer grid line back through the grid and model-to-view matrices. Primitive curves become
 * cubic Béziers through PrimitiveCurve.convert before they are stroked or given an arrow head.
 * Only drawPrimitiveType and drawText set a paint, so the other methods draw with the Graphics2D's
 * current paint, and only x and y of each point reach the screen.
 */
package jp.garbevo.skit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.curve.BezierCurve;
import jp.garbevo.jftk.curve.ParametricCurve;
import jp.garbevo.jftk.curve.ParametricEvaluable;
import jp.garbevo.jftk.curve.Range;
import jp.garbevo.jftk.curve.primitive.Circle;
import jp.garbevo.jftk.curve.primitive.CircularArc;
import jp.garbevo.jftk.curve.primitive.ClosedFreeCurve;
import jp.garbevo.jftk.curve.primitive.Ellipse;
import jp.garbevo.jftk.curve.primitive.EllipticArc;
import jp.garbevo.jftk.curve.primitive.Line;
import jp.garbevo.jftk.curve.primitive.OpenFreeCurve;
import jp.garbevo.jftk.curve.primitive.PrimitiveCurve;
import jp.garbevo.jftk.recognition.BoundingBox;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.SnappingTargetData;
import jp.garbevo.jftk.transform.TransformMatrix;

class SKITPanelHelper {

	/**
	 * Integer bounds in grid units: the origin (x, y, z) plus extents, so the far corner is (x +
	 * width, y + height, z + depth), and drawGrid treats both ends as inclusive.
	 */
	private static class Box {

		private final int x;
		private final int y;
		private final int z;
		private final int width;
		private final int height;
		private final int depth;

		/**
		 * Box
		 * 
		 * @param _x
		 * @param _y
		 * @param _z
		 * @param _width
		 * @param _height
		 * @param _depth
		 */
		private Box(int _x, int _y, int _z, int _width, int _height, int _depth) {
			this.x = _x;
			this.y = _y;
			this.z = _z;
			this.width = _width;
			this.height = _height;
			this.depth = _depth;
		}

		/**
		 * @return x;
		 */
		public int x() {
			return this.x;
		}

		/**
		 * @return y;
		 */
		public int y() {
			return this.y;
		}

		/**
		 * @return z;
		 */
		public int z() {
			return this.z;
		}

		/**
		 * @return width;
		 */
		public int width() {
			return this.width;
		}

		/**
		 * @return height;
		 */
		public int height() {
			return this.height;
		}

		/**
		 * @return depth;
		 */
		public int depth() {
			return this.depth;
		}

	}

	/**
	 * SKITPanelHelperはインスタンスを生成すること無くバイナリにアクセスのみで使われます
	 */
	private SKITPanelHelper() {
		// Throws even on reflective access, so the class is only ever used through its static
		// methods.
		throw new UnsupportedOperationException("Not create instance.");
	}

	/**
	 * グリッド単位に直したボックスを作成します
	 * 
	 * @param _vertices
	 * @return
	 */
	private static Box createUnitGridBox(final Point[] _vertices) {
		// グリッド単位(座標系単位)に直したボックスを作る
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		double minZ = Double.POSITIVE_INFINITY;
		double maxZ = Double.NEGATIVE_INFINITY;
		// Starting from the opposite infinities lets the first vertex set every bound, so the
		// bounds fit the points tightly before rounding.
		for (final Point vertex : _vertices) {
			final double x = vertex.x();
			final double y = vertex.y();
			final double z = vertex.z();
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
			if (z < minZ) {
				minZ = z;
			}
			if (z > maxZ) {
				maxZ = z;
			}
		}
		// Rounding minima down and maxima up makes the box cover every input point with whole grid
		// cells; e.g. x values -1.3 and 2.4 give x = -2 and width = 3 - (-2) = 5.
		minX = Math.floor(minX);
		maxX = Math.ceil(maxX);
		minY = Math.floor(minY);
		maxY = Math.ceil(maxY);
		minZ = Math.floor(minZ);
		maxZ = Math.ceil(maxZ);

		return new Box((int) minX, (int) minY, (int) minZ, (int) maxX - (int) minX, (int) maxY - (int) minY, (int) maxZ
				- (int) minZ);
	}

	/**
	 * 基準となる格子点を書きます
	 * 
	 * @param _g
	 * @param _basedGridSpace
	 * @param _relativeGridResolution 
	 * @param _matViewToModel
	 * @param _width
	 * @param _height
	 */
	static void drawBasedGrid(final Graphics2D _g, final GridSpace _basedGridSpace, final int _relativeGridResolution, final TransformMatrix _matViewToModel,
			final double _width, final double _height) {
		// downResolution is applied once per step below zero and upResolution once per step above
		// zero, so at most one loop runs; e.g. -2 calls downResolution twice and 0 keeps the based
		// grid.
		GridSpace gridSpace = _basedGridSpace;
		for (int i = 0; i > _relativeGridResolution; --i) {
			gridSpace = gridSpace.downResolution();
		}
		for (int i = 0; i < _relativeGridResolution; ++i) {
			gridSpace = gridSpace.upResolution();
		}
		final TransformMatrix grid = gridSpace.grid();
		final TransformMatrix matModelToView = _matViewToModel.inverse();

		// All four corners of the _width by _height view are mapped, not just two opposite ones,
		// so the box still covers the view whatever the view-to-model matrix does to the
		// rectangle's orientation.
		final Point leftTop = Point.createXYZ(0.0, 0.0, 0.0).transform(_matViewToModel);
		final Point rightTop = Point.createXYZ(_width, 0.0, 0.0).transform(_matViewToModel);
		final Point leftBottom = Point.createXYZ(0.0, _height, 0.0).transform(_matViewToModel);
		final Point rightBottom = Point.createXYZ(_width, _height, 0.0).transform(_matViewToModel);

		final TransformMatrix invGrid = grid.inverse();
		// The inverse grid matrix expresses the corners in grid units, where drawGrid places lines
		// on integer coordinates.
		final Point unitLeftTop = leftTop.transform(invGrid);
		final Point unitRightTop = rightTop.transform(invGrid);
		final Point unitLeftBottom = leftBottom.transform(invGrid);
		final Point unitRightBottom = rightBottom.transform(invGrid);

		// グリッド単位(座標系単位)に直したボックスを作る
		final Box box = createUnitGridBox(new Point[] { unitLeftTop, unitRightTop, unitLeftBottom, unitRightBottom });

		// 基準となるグリッドは 1 ピクセルで書く
		double strokeWidth = 1.0;
		final BasicStroke wideStroke;
		// Finer grids are dashed with a pattern tied to the cell size on the screen: dash 0.5 cell,
		// gap 1.5 cells, phase 1.25 cells.
		if (0 < _relativeGridResolution) {
			// cell is the on-screen length of one grid cell, the grid's scale times the
			// model-to-view scale; e.g. a 20-pixel cell gives dashes of 10, gaps of 30 and a phase
			// of 25.
			final double cell = grid.scalarize() * matModelToView.scalarize();
			final float dash1 = (float) (cell / 2.0);
			final float dash2 = (float) (cell * 3.0 / 2.0);
			final float phase = (float) (cell * 5.0 / 4.0);
			wideStroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
					new float[] { dash1, dash2 }, phase);
		} else {
			// Each step below zero multiplies the line width by 2^0.8: 0 keeps 1.0, -1 gives about
			// 1.74 pixels and -2 about 3.03.
			strokeWidth = Math.pow(2.0, (-_relativeGridResolution) * .8);
			wideStroke = new BasicStroke((float) strokeWidth);
		}
		_g.setStroke(wideStroke);

		drawGrid(_g, box, grid, matModelToView);

		if (0 == _relativeGridResolution) {
			// 基準のグリッドの場合は中心点を書く
			final double span = grid.scalarize() * matModelToView.scalarize();
			// The grid origin is read from the translation column of the grid matrix, mapped to
			// view space and ringed with a circle whose radius is half a cell on screen.
			Point origin = Point.createXYZ(grid.get(0, 3), grid.get(1, 3), grid.get(2, 3));
			origin = origin.transform(matModelToView);

			drawCircle(_g, origin, span / 2.0);
		}
	}

	/**
	 * スナップしたことを知らせる印を描きます
	 * 
	 * @param _g
	 * @param _p
	 * @param _gridSpace
	 * @param _matModelToView
	 */
	static void drawGridBox(final Graphics2D _g, final Point _p, final GridSpace _gridSpace,
			final TransformMatrix _matModelToView) {
		final TransformMatrix grid = _gridSpace.grid();

		// span is half a grid cell in model units; the four points half a cell to the right,
		// above, left and below _p, converted to grid units and rounded outward, give a box of the
		// cells around the snapped point.
		final double span = grid.scalarize() / 2.0;

		final TransformMatrix invGrid = grid.inverse();

		final Point[] points = {
				Point.createXYZ(_p.x() + span, _p.y(), _p.z()).transform(invGrid),
				Point.createXYZ(_p.x(), _p.y() + span, _p.z()).transform(invGrid),
				Point.createXYZ(_p.x() - span, _p.y(), _p.z()).transform(invGrid),
				Point.createXYZ(_p.x(), _p.y() - span, _p.z()).transform(invGrid) };
		// グリッド単位(座標系単位)に直したボックスを作る
		final Box box = createUnitGridBox(points);

		// スナップ時は 1 ピクセルで書く
		final double strokeWidth = 1.0;
		final BasicStroke wideStroke = new BasicStroke((float) strokeWidth);
		_g.setStroke(wideStroke);

		// The model-to-view matrix comes straight from the caller and the grid is used at its
		// given resolution.
		drawGrid(_g, box, grid, _matModelToView);
	}

	/**
	 * ボックスの範囲と座標系の情報からグリッドを書きます
	 * 
	 * @param _g
	 * @param _box
	 * @param _grid
	 * @param _matModelToView
	 */
	private static void drawGrid(final Graphics2D _g, final Box _box, final TransformMatrix _grid,
			final TransformMatrix _matModelToView) {
		// Both ends are inclusive, so a box of width w yields w + 1 lines across that axis.
		final int startX = _box.x();
		final int startY = _box.y();
		final int startZ = _box.z();
		final int endX = _box.x() + _box.width();
		final int endY = _box.y() + _box.height();
		final int endZ = _box.z() + _box.depth();

		// YZ 平面 左右
		for (int j = startY; j <= endY; ++j) {
			for (int k = startZ; k <= endZ; ++k) {
				final Point start = Point.createXYZ(startX, j, k).transform(_grid).transform(_matModelToView);
				final Point end = Point.createXYZ(endX, j, k).transform(_grid).transform(_matModelToView);
				_g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
			}
		}
		// XZ 平面 上下
		for (int j = startX; j <= endX; ++j) {
			for (int k = startZ; k <= endZ; ++k) {
				final Point start = Point.createXYZ(j, startY, k).transform(_grid).transform(_matModelToView);
				final Point end = Point.createXYZ(j, endY, k).transform(_grid).transform(_matModelToView);
				_g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
			}
		}
		// XY 平面 前後
		for (int j = startX; j <= endX; ++j) {
			for (int k = startY; k <= endY; ++k) {
				final Point start = Point.createXYZ(j, k, startZ).transform(_grid).transform(_matModelToView);
				final Point end = Point.createXYZ(j, k, endZ).transform(_grid).transform(_matModelToView);
				_g.draw(new Line2D.Double(start.x(), start.y(), end.x(), end.y()));
			}
		}
	}

	/**
	 * 逐点曲線を書きます
	 * 
	 * @param _g
	 * @param _curve
	 */
	static void drawFragment(final Graphics2D _g, final ParametricCurve _curve) {

		// One sample per 0.01 of parameter range, never fewer than 2: a range of length 1.0 gives
		// 100 samples, and 0.005 gives ceil(0.5) = 1, raised to 2.
		final int num = (int) Math.max(2.0, Math.ceil(_curve.range().length() / 0.01));

		final Point[] evaluated = _curve.evaluateAll(num, ParametricEvaluable.EvaluationType.TIME);
		for (final Point p : evaluated) {
			// Each sample is outlined as a circle whose radius is the point's fuzziness.
			drawCircle(_g, p, p.fuzziness());
		}
	}

	/**
	 * プリミティブを書きます
	 * 
	 * @param _g
	 * @param _primitive
	 */
	static void drawPrimitive(final Graphics2D _g, final PrimitiveCurve _primitive) {
		// Every primitive is drawn through its Bézier conversion, so arcs and ellipses share the
		// cubic path code of drawBezierCurve.
		BezierCurve[] beziers = _primitive.convert();
		for (final BezierCurve bezier : beziers) {
			drawBezierCurve(_g, bezier);
		}
	}

	/**
	 * ベジエ曲線を書きます
	 * 
	 * @param _g
	 * @param _bezier
	 */
	static void drawBezierCurve(final Graphics2D _g, final BezierCurve _bezier) {
		final Path2D.Double path = new Path2D.Double();
		// Only the first four control points are read, so each curve is drawn as a cubic, needs at
		// least four points, and loses z.
		final Point cp[] = _bezier.controlPoints();
		path.moveTo(cp[0].x(), cp[0].y());
		path.curveTo(cp[1].x(), cp[1].y(), cp[2].x(), cp[2].y(), cp[3].x(), cp[3].y());
		_g.draw(path);
	}

	/**
	 * 点を書きます
	 * 
	 * @param _g
	 * @param _points
	 */
	static void drawFuzzyPoints(final Graphics2D _g, final Point[] _points) {
		for (final Point p : _points) {
			drawCircle(_g, p, p.fuzziness());
		}
	}

	/**
	 * 矢印を書きます
	 * 
	 * @param _g
	 * @param _curve
	 */
	static void drawArrowHeadOfCurve(final Graphics2D _g, final PrimitiveCurve _curve) {
		final double LENGTH = 15.0;
		final double ARROW_HEAD_ACUTE_ANGLE = Math.PI / 4.0;

		final BezierCurve[] beziers = _curve.convert();

		// Beziers are searched from the last one, and within each the control-polygon legs from
		// the last backwards, to find the curve's final direction; a leg for which fillArrowHead
		// returns false is skipped and the next earlier leg is tried.
		for (int i = 0; i < beziers.length; ++i) {
			// 逆順で回る
			final BezierCurve bezier = beziers[beziers.length - i - 1];
			final Point[] cp = bezier.controlPoints();
			final int degree = cp.length - 1;
			// 向こう側（後ろ）から回る
			for (int j = 0; j < degree; j++) {
				// For j = 0 the leg runs from cp[degree - 1] to cp[degree], so the arrow lands on
				// the curve's end point; the search stops at the first arrow drawn, and if every
				// leg fails none is drawn.
				final Point start = cp[cp.length - j - 2];
				final Point end = cp[cp.length - j - 1];

				final Vector vector = Vector.createSE(start, end);
				if (fillArrowHead(_g, end, vector, LENGTH, ARROW_HEAD_ACUTE_ANGLE)) {
					return;
				}
			}
		}
	}

	/**
	 * 矢印を埋めます
	 * 
	 * @param _g
	 * @param _point
	 * @param _vector
	 * @param _length
	 * @param _acuteAngle
	 * 
	 * @return
	 */
	static boolean fillArrowHead(final Graphics2D _g, final Point _point, final Vector _vector, final double _length,
			final double _acuteAngle) {

		final double halfLength = _length / 2.0;
		// With the values from drawArrowHeadOfCurve, 15 and π/4, halfLength is 7.5 and halfWidth
		// is 15·tan(π/8) ≈ 6.21.
		final double halfWidth = _length * Math.tan(_acuteAngle / 2.0);

		// The triangle is built pointing along +x, with its tip at (halfLength, 0) and its base
		// corners at -halfLength, centred on the origin.
		final Point[] vertices = { Point.createXYZ(-halfLength, -halfWidth, 0.0),
				Point.createXYZ(halfLength, 0.0, 0.0), Point.createXYZ(-halfLength, halfWidth, 0.0) };

		final Vector initVector = Vector.createXYZ(1.0, 0.0, 0.0);
		double angle = initVector.angle(_vector);
		if (!Double.isNaN(angle)) {
			// The angle from +x is used as unsigned here, so a vector below the x axis is turned
			// the other way; e.g. (0, -1) yields -π/2.
			if (_vector.y() < 0.0) {
				angle *= -1.0;
			}

			// Rotation about z aligns the triangle with the vector, and the translation then moves
			// it onto _point.
			TransformMatrix mat = TransformMatrix.rotation(angle, Vector.createXYZ(0.0, 0.0, 1.0));
			mat = mat.product(TransformMatrix.translation(_point.x(), _point.y(), _point.z()));

			for (int i = 0; i < vertices.length; ++i) {
				vertices[i] = vertices[i].transform(mat);
			}
			fillPolygon(_g, vertices);
			return true;
		}
		// false means nothing was drawn because the angle was NaN, which makes
		// drawArrowHeadOfCurve try an earlier leg.
		return false;
	}

	/**
	 * 円を書きます
	 * 
	 * @param _g
	 * @param _center
	 * @param _radius
	 */
	static void fillCircle(final Graphics2D _g, final Point _center, final double _radius) {
		// Ellipse2D takes the top-left corner and size of the bounding square, so the centre is
		// shifted back by the radius: centre (10, 10) and radius 3 give x = 7, y = 7 and size 6.
		final double size = _radius * 2.0;
		final double x = _center.x() - _radius;
		final double y = _center.y() - _radius;

		final Ellipse2D circle = new Ellipse2D.Double(x, y, size, size);
		_g.fill(circle);
	}

	/**
	 * 円を書きます
	 * 
	 * @param _g
	 * @param _center
	 * @param _radius
	 */
	static void drawCircle(final Graphics2D _g, final Point _center, final double _radius) {
		// Same bounding-square arithmetic as fillCircle, but only the outline is stroked.
		final double size = _radius * 2.0;
		final double x = _center.x() - _radius;
		final double y = _center.y() - _radius;

		final Ellipse2D circle = new Ellipse2D.Double(x, y, size, size);
		_g.draw(circle);
	}

	/**
	 * 線を書きます
	 * 
	 * @param _g
	 * @param _pre
	 * @param _post
	 */
	static void drawLine(final Graphics2D _g, final Point _pre, final Point _post) {

		// z is dropped, and the stroke and paint already set on _g are used.
		final Line2D line = new Line2D.Double(_pre.x(), _pre.y(), _post.x(), _post.y());
		_g.draw(line);
	}

	/**
	 * 多角形を描画します
	 * 
	 * @param _g
	 * @param _vertices
	 */
	private static void drawPolygon(final Graphics2D _g, final Point[] _vertices) {
		final Path2D.Double path = new Path2D.Double();
		// Needs at least one vertex; closePath adds the edge from the last vertex back to the
		// first, so each corner is listed once.
		path.moveTo(_vertices[0].x(), _vertices[0].y());
		for (int i = 1; i < _vertices.length; ++i) {
			path.lineTo(_vertices[i].x(), _vertices[i].y());
		}
		path.closePath();
		_g.draw(path);
	}

	/**
	 * 多角形を描画します
	 * 
	 * @param _g
	 * @param _vertices
	 */
	static void fillPolygon(final Graphics2D _g, final Point[] _vertices) {
		final Path2D.Double path = new Path2D.Double();
		// Same closed path as drawPolygon, filled instead of stroked.
		path.moveTo(_vertices[0].x(), _vertices[0].y());
		for (int i = 1; i < _vertices.length; ++i) {
			path.lineTo(_vertices[i].x(), _vertices[i].y());
		}
		path.closePath();
		_g.fill(path);
	}

	/**
	 * プリミティブのタイプの記号をカーブの中央に描画します
	 * 
	 * @param _g
	 * @param _primitive
	 * @param _font
	 * @param _fgColor
	 * @param _bgColor
	 */
	static void drawPrimitiveType(final Graphics2D _g, final PrimitiveCurve _primitive, final Font _font,
			final Color _fgColor, final Color _bgColor) {
		// The shadow offset is 8% of the font size: a 20-point font shifts the shadow by 1.6 in
		// both x and y.
		final float shadowDistance = _font.getSize2D() * .08f;
		final Range range = _primitive.range();
		// The label sits at the parameter midpoint, e.g. a range of 2 to 6 gives parameter 4,
		// which need not be the middle of the curve's length.
		final Point c = _primitive.locus((range.end() - range.start()) / 2.0 + range.start());

		final String primitiveName;
		// A Line reporting isClosed gets P and other lines get L; each other class checked gets
		// its own code.
		if (_primitive instanceof Line) {
			primitiveName = _primitive.isClosed() ? "P" : "L";
		} else if (_primitive instanceof Circle) {
			primitiveName = "C";
		} else if (_primitive instanceof CircularArc) {
			primitiveName = "CA";
		} else if (_primitive instanceof Ellipse) {
			primitiveName = "E";
		} else if (_primitive instanceof EllipticArc) {
			primitiveName = "EA";
		} else if (_primitive instanceof ClosedFreeCurve) {
			primitiveName = "FC";
		} else if (_primitive instanceof OpenFreeCurve) {
			primitiveName = "FO";
		} else {
			primitiveName = null;
		}

		_g.setFont(_font);

		// The background colour is drawn first, offset down and right, so the foreground text
		// painted over it reads as text with a shadow.
		_g.setPaint(_bgColor);
		_g.drawString(primitiveName, (float) c.x() + shadowDistance, (float) c.y() + shadowDistance);

		_g.setPaint(_fgColor);
		_g.drawString(primitiveName, (float) c.x(), (float) c.y());
	}

	static void drawText(final Graphics2D _g, final String _text, final Point _position, final Font _font,
			final Color _color) {
		// The string's baseline starts at _position's x and y, and z is ignored.
		_g.setFont(_font);
		_g.setPaint(_color);
		_g.drawString(_text, (float) _position.x(), (float) _position.y());
	}

	/**
	 * ガイドラインを書きます
	 * 
	 * @param _g
	 * @param _primitive
	 * @param _snappingData
	 * @param _matModelToView
	 */
	static void drawGuideline(final Graphics2D _g, final PrimitiveCurve _primitive,
			final SnappingTargetData _snappingData, final TransformMatrix _matModelToView) {
		// Only circles, ellipses and their arcs get guidelines; any other primitive draws nothing.
		if (_primitive instanceof Circle || _primitive instanceof CircularArc) {
			drawCircularGuideLine(_g, (CircularArc) _primitive, _snappingData, _matModelToView);
		} else if (_primitive instanceof Ellipse || _primitive instanceof EllipticArc) {
			drawEllipticGuideLine(_g, (EllipticArc) _primitive, _snappingData, _matModelToView);
		}
	}

	/**
	 * 円弧の対称ガイドラインを書きます
	 * 
	 * @param _g
	 * @param _circular
	 * @param _snappingData
	 * @param _matModelToView
	 */
	private static void drawCircularGuideLine(final Graphics2D _g, final CircularArc _circular,
			final SnappingTargetData _snappingData, final TransformMatrix _matModelToView) {
		// With no bounding box in the snapping data nothing is drawn; otherwise each small
		// rectangle's corners are mapped from model to view and outlined as a closed polygon.
		final BoundingBox boundingBox = _snappingData.getBoundingBox();
		if (boundingBox != null) {
			// bouding が計算される => 弓なり状の対称があることを反映する
			for (int i = 0; i < boundingBox.getSmallRectLength(); ++i) {
				Point[] miniBox = boundingBox.getSmallRectangle(i);
				for (int j = 0; j < miniBox.length; ++j) {
					miniBox[j] = miniBox[j].transform(_matModelToView);
				}
				drawPolygon(_g, miniBox);
			}
		}
	}

	/**
	 * 楕円弧の対称ガイドラインを書きます
	 * 
	 * @param _g
	 * @param _elliptic
	 * @param _snappingData
	 * @param _matModelToView
	 */
	private static void drawEllipticGuideLine(final Graphics2D _g, final EllipticArc _elliptic,
			final SnappingTargetData _snappingData, final TransformMatrix _matModelToView) {
		// Draws like drawCircularGuideLine: each small rectangle of the snapping data's bounding
		// box is outlined in view space.
		final BoundingBox boundingBox = _snappingData.getBoundingBox();
		if (boundingBox != null) {
			// bouding が計算される => 弓なり状の対称があることを反映する
			for (int i = 0; i < boundingBox.getSmallRectLength(); ++i) {
				Point[] miniBox = boundingBox.getSmallRectangle(i);
				for (int j = 0; j < miniBox.length; ++j) {
					miniBox[j] = miniBox[j].transform(_matModelToView);
				}
				drawPolygon(_g, miniBox);
			}
		}
	}
}
