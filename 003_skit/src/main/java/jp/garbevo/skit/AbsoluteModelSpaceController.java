package jp.garbevo.skit;

import jp.garbevo.jftk.Point;

public class AbsoluteModelSpaceController {

    public static AbsoluteModelSpaceController create(ReadWriteSKITModel _model) {
        return new AbsoluteModelSpaceController();
    }

    public void move(Point _pivot, Point _selected, Point _target) {
        throw new UnsupportedOperationException("session: issue 6");
    }
}
