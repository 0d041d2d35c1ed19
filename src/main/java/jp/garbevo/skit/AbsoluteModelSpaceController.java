package jp.garbevo.skit;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.Vector;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

/**
 * Turns and scales the model space about a pivot so that a chosen model point comes under the
 * cursor. The grid space takes the same step, so the grid stays where it is on the screen.
 */
public class AbsoluteModelSpaceController {

    private final ReadWriteSKITModel m_model;

    public static AbsoluteModelSpaceController create(ReadWriteSKITModel _model) {
        if (_model == null) {
            throw new NullPointerException("_model is null.");
        }
        return new AbsoluteModelSpaceController(_model);
    }

    private AbsoluteModelSpaceController(ReadWriteSKITModel _model) {
        m_model = _model;
    }

    /**
     * Changes the view by the rotation and uniform scale about _pivot that takes _target onto
     * _selected. All three points are in model space; _target is the model position of the cursor,
     * so afterwards _selected lies under the cursor and _pivot keeps its place on the screen.
     * Nothing changes when _target or _selected coincides with _pivot.
     *
     * @param _pivot the fixed point
     * @param _selected the point that is moved
     * @param _target the current model position of the cursor
     */
    public void move(Point _pivot, Point _selected, Point _target) {
        final double tx = _target.x() - _pivot.x();
        final double ty = _target.y() - _pivot.y();
        final double sx = _selected.x() - _pivot.x();
        final double sy = _selected.y() - _pivot.y();

        // The angle and ratio that take the pivot-to-target vector onto the pivot-to-selected one.
        final double angle = Math.atan2(tx * sy - ty * sx, tx * sx + ty * sy);
        final double rate = Math.hypot(sx, sy) / Math.hypot(tx, ty);
        if (!(rate > 0.0) || Double.isInfinite(rate) || Double.isNaN(angle)) {
            return;
        }

        final TransformMatrix step = TransformMatrix.identity()
                .rotate(angle, Vector.createXYZ(0.0, 0.0, 1.0), _pivot)
                .scale(rate, _pivot);

        final GridSpace grid = m_model.getGridSpace();
        m_model.setViewToModel(m_model.getViewToModel().product(step));
        m_model.setGridSpace(GridSpace.create(grid.grid().product(step),
                grid.basedFuzziness() * step.scalarize(), grid.factor()));
    }
}
