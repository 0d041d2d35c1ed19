/*
 * Mouse handler that moves the model by dragging its feature points, which are the distinct points
 * gathered from every shape in the model. Feature points are compared in view space, using the
 * inverse of the view-to-model matrix. The cursor is taken into model space with the view-to-model
 * matrix itself. Press and move choose a selected point (the one nearest the cursor) and a pivot.
 * Press and drag pass the pivot, the selected point and the cursor position to
 * AbsoluteModelSpaceController.move, and release first snaps the cursor to the model's grid. The
 * pivot and selected indexes persist across events and are published to the model with
 * setRegardPointIndexes.
 */
package jp.garbevo.skit;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.MouseInputAdapter;

import jp.garbevo.jflib.Shape;
import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.snapper.IFGSSnapper;
import jp.garbevo.jftk.transform.TransformMatrix;

public class MouseAbsoluteModelSpaceController extends MouseInputAdapter
{
        private final ReadWriteSKITModel m_model;
        private final Point[] m_featurePoints;

        /**
         * Both are -1 until the first press and stay set from then on. Before that press, drag and
         * release do nothing.
         */
        private int m_pivotIndex;
        private int m_selectedIndex;

        private final AbsoluteModelSpaceController m_absoluteModelSpaceController;

        public static MouseAbsoluteModelSpaceController create(ReadWriteSKITModel _model)
        {
                if (_model == null)
                {
                        throw new NullPointerException("_model is null.");
                }

                Point[] featurePoints = createFeaturePoints(_model);
                // At least two points are needed so a pivot distinct from the selected point
                // exists. With none, the nearest search would return -1.
                if (featurePoints.length < 2)
                {
                        throw new IllegalStateException("Length of featurePoints < 2");
                }

                return new MouseAbsoluteModelSpaceController(_model, featurePoints);
        }

        private MouseAbsoluteModelSpaceController(ReadWriteSKITModel _model, Point[] _featurePoints)
        {
                m_model = _model;
                m_featurePoints = _featurePoints;

                m_pivotIndex = -1;
                m_selectedIndex = -1;

                m_absoluteModelSpaceController = AbsoluteModelSpaceController.create(_model);

                // The same array is given to the model, so the indexes published later refer to
                // it.
                _model.setFeaturePoints(m_featurePoints);
        }

        @Override
        public void mousePressed(MouseEvent me)
        {
                TransformMatrix mat = m_model.getViewToModel();
                TransformMatrix invMat = mat.inverse();
                Point current = Point.createXYZ(me.getX(), me.getY(), 0d);

                int preSelected = m_selectedIndex;
                // Nearest is measured in view space against the raw cursor position.
                int selectedIndex = searchNearestFeaturePoint(current, null);
                int pivotIndex = m_pivotIndex;
                // First press: the pivot is the feature point farthest from the selected one, and
                // the selected point itself is excluded from that search.
                if (pivotIndex == -1)
                {
                        Point p = m_featurePoints[selectedIndex].transform(invMat);
                        pivotIndex = searchFarthestFeaturePoint(p, m_featurePoints[selectedIndex]);
                }
                else if (selectedIndex != preSelected)
                {
                        pivotIndex = preSelected;
                }

                // A press moves the model at once, bringing the selected point to the unsnapped
                // cursor position.
                m_absoluteModelSpaceController.move(m_featurePoints[pivotIndex], m_featurePoints[selectedIndex], current.transform(mat));
                m_pivotIndex = pivotIndex;
                m_selectedIndex = selectedIndex;

                m_model.setRegardPointIndexes(m_pivotIndex, m_selectedIndex);
        }

        /**
         * Applies the same choice rules as a press, but only publishes the resulting pair; it
         * neither stores the indexes nor moves anything.
         */
        @Override
        public void mouseMoved(MouseEvent me)
        {
                TransformMatrix mat = m_model.getViewToModel();
                TransformMatrix invMat = mat.inverse();
                Point current = Point.createXYZ(me.getX(), me.getY(), 0d);

                int preSelected = m_selectedIndex;
                int selectedIndex = searchNearestFeaturePoint(current, null);
                int pivotIndex = m_pivotIndex;
                // Until the first press, the farthest point is recomputed on every move.
                if (pivotIndex == -1)
                {
                        Point p = m_featurePoints[selectedIndex].transform(invMat);
                        pivotIndex = searchFarthestFeaturePoint(p, m_featurePoints[selectedIndex]);
                }
                else if (selectedIndex != preSelected)
                {
                        pivotIndex = preSelected;
                }

                m_model.setRegardPointIndexes(pivotIndex, selectedIndex);
        }

        @Override
        public void mouseDragged(MouseEvent me)
        {
                Point current = Point.createXYZ(me.getX(), me.getY(), 0d);

                if (m_pivotIndex == -1 || m_selectedIndex == -1)
                {
                        return;
                }

                // Dragging uses the raw cursor position; snapping happens only on release.
                TransformMatrix mat = m_model.getViewToModel();
                m_absoluteModelSpaceController.move(m_featurePoints[m_pivotIndex],
                                                m_featurePoints[m_selectedIndex],
                                                current.transform(mat));
        }

        @Override
        public void mouseReleased(MouseEvent me)
        {
                if (m_pivotIndex == -1 || m_selectedIndex == -1)
                {
                        return;
                }

                GridSpace gridSpace = m_model.getGridSpace();
                TransformMatrix mat = m_model.getViewToModel();
                Point current = Point.createXYZ(me.getX(), me.getY(), 0d);
                // Snaps in model space against the model's current grid space.
                Point point = IFGSSnapper.snapBasedGrid(gridSpace,
                                                        current.transform(mat));

                m_absoluteModelSpaceController.move(m_featurePoints[m_pivotIndex],
                                                    m_featurePoints[m_selectedIndex],
                                                    point);
        }

        /**
         * Compares view-space positions by squared distance, which keeps the same order as true
         * distance without a square root. Strict > keeps the first index on ties. The exclusion is
         * matched by reference, and -1 is returned if every point is excluded.
         */
        private int searchFarthestFeaturePoint(Point _point, Point _exclusion)
        {
                double x = _point.x();
                double y = _point.y();
                double z = _point.z();
                TransformMatrix mat = m_model.getViewToModel().inverse();
                int farthestPoint = -1;
                // Starting at negative infinity makes the first non-excluded point always the
                // initial candidate.
                double maxDistance = Double.NEGATIVE_INFINITY;

                for (int i = 0; i < m_featurePoints.length; ++i)
                {
                        if (_exclusion != null && m_featurePoints[i] == _exclusion)
                        {
                                continue;
                        }

                        Point p = m_featurePoints[i].transform(mat);

                        double distX = p.x() - x;
                        double distY = p.y() - y;
                        double distZ = p.z() - z;
                        double squaredDistance = (distX * distX) + (distY * distY) + (distZ * distZ);

                        if (squaredDistance > maxDistance)
                        {
                                farthestPoint = i;
                                maxDistance = squaredDistance;
                        }
                }

                return farthestPoint;
        }

        /**
         * Mirror of the farthest search: strict < keeps the first index on ties, and infinity as
         * the start makes the first candidate always qualify.
         */
        private int searchNearestFeaturePoint(Point _point, Point _exclusion)
        {
                double x = _point.x();
                double y = _point.y();
                double z = _point.z();
                TransformMatrix mat = m_model.getViewToModel().inverse();
                int nearestPoint = -1;
                double minDistance = Double.POSITIVE_INFINITY;

                for (int i = 0; i < m_featurePoints.length; ++i)
                {
                        if (_exclusion != null && m_featurePoints[i] == _exclusion)
                        {
                                continue;
                        }

                        Point p = m_featurePoints[i].transform(mat);

                        double distX = p.x() - x;
                        double distY = p.y() - y;
                        double distZ = p.z() - z;
                        double squaredDistance = (distX * distX) + (distY * distY) + (distZ * distZ);

                        if (squaredDistance < minDistance)
                        {
                                nearestPoint = i;
                                minDistance = squaredDistance;
                        }
                }

                return nearestPoint;
        }

        private static Point[] createFeaturePoints(ReadWriteSKITModel _model)
        {
                List<Shape> shapes = _model.getShapes();
                // A set drops points shared by several shapes, using Point's equals and hashCode.
                // The array order then follows the set's iteration order, not the order of the
                // shapes.
                Set<Point> featurePoints = new HashSet<Point>(shapes.size() * 2);
                for (Shape s : shapes)
                {
                        featurePoints.addAll(Arrays.asList(s.featurePoints()));
                }

                return featurePoints.toArray(new Point[featurePoints.size()]);
        }
}
