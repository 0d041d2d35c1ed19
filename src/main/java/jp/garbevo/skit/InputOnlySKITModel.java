package jp.garbevo.skit;

import jp.garbevo.jftk.Point;

/**
 * The model as the mouse input sees it: strokes and picks go in.
 */
public interface InputOnlySKITModel {

    void cancelLearning();

    /**
     * @param _point the click in view space
     * @param _lpd centimetres per view pixel
     * @param _threshold pick distance in centimetres
     */
    void picking(Point _point, double _lpd, double _threshold);

    void putPoints(Point[] _points);
}
