package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Setter-only side of the model; no method here returns model state.
 */
public interface WriteOnlySKITModel {

    void setViewToModel(TransformMatrix _t);

    void setGridSpace(GridSpace _gs);

    void setFeaturePoints(Point[] _sogc);

    void setRegardPointIndexes(int i1, int i2);

    void resetFeaturePoints();
}
