/*
 * Declares setter-only operations on a model: the view-to-model matrix, grid space, feature
 * points, two regard indexes, and a reset of the feature points.
 */
package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public interface WriteOnlySKITModel {

    void setViewToModel(TransformMatrix _t);

    void setGridSpace(GridSpace _gs);

    void setFeaturePoints(Point[] _points);

    void setRegardPointIndexes(int _pivotIndex, int _selectedIndex);

    void resetFeaturePoints();
}
