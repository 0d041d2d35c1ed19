/*
 * Animates the model's view-to-model and grid-space matrices from their current values back to
 * their initial values. The animation runs for 10 frames on a Swing Timer at 20 fps.
 * startAnimation snapshots the current matrices and the container's mouse and key listeners,
 * detaches those listeners so input can't disturb the scene, and starts the timer. Each tick calls
 * updateScene; when it reports false, the timer stops and the listeners are restored. The frame
 * index is never reset, so a second startAnimation on the same instance ends on its first tick.
 */
package jp.garbevo.skit;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import jp.garbevo.jftk.Matrix;
import jp.garbevo.jftk.snapper.GridSpace;
import jp.garbevo.jftk.transform.TransformMatrix;

public class ModelSpaceInitializer implements ActionListener, AnimationData
{
    /**
     * Gives a timer delay of round(1000 / 20) = 50 ms. With FRAME_NUM at 10, one run takes about
     * 500 ms.
     */
    private static final int ANIMATION_FPS = 20;
    /**
     * Must be at least 2: with 1, the weight becomes 0/0, which is NaN.
     */
    private static final int FRAME_NUM = 10;

    private final ReadWriteSKITModel m_model;
    private final Container m_container;

    private MouseListener[] m_mouseListeners;
    private MouseMotionListener[] m_mouseMotionListeners;
    private KeyListener[] m_keyListeners;

    /**
     * The targets of the animation, captured once at construction from the model's initial state.
     */
    private final Matrix m_initMat;
    private Matrix m_changedMat;

    private final Matrix m_initGridSpaceMat;
    private Matrix m_changedGridSpaceMat;

    private final javax.swing.Timer m_animator;

    private int m_currentFrameIndex = 0;

    public static ModelSpaceInitializer create(ReadWriteSKITModel _model, Container _container)
    {
        if (_model == null)
        {
            throw new NullPointerException("_model is null.");
        }
        if (_container == null)
        {
            throw new NullPointerException("_container is null.");
        }

        return new ModelSpaceInitializer(_model, _container);
    }

    private ModelSpaceInitializer(ReadWriteSKITModel _model, Container _container)
    {
        m_model = _model;
        m_container = _container;

        m_initMat = Matrix.create(m_model.getInitialViewToModel().elements());
        {
            // 1000 / 20 = 50 ms between ticks. The timer calls actionPerformed on the event
            // thread.
            int delay = (int)Math.round(1000d / ANIMATION_FPS);
            m_animator = new javax.swing.Timer(delay, this);
        }

        m_initGridSpaceMat = Matrix.create(m_model.getInitialGridSpace().grid().elements());
    }

    public void startAnimation()
    {
        // Listeners must be recorded before removal; otherwise there is nothing to re-add when the
        // animation ends.
        m_mouseListeners = m_container.getMouseListeners();
        m_mouseMotionListeners = m_container.getMouseMotionListeners();
        m_keyListeners = m_container.getKeyListeners();
        // The animation's starting point: the model's state at the moment startAnimation is
        // called.
        m_changedMat = Matrix.create(m_model.getViewToModel().elements());
        m_changedGridSpaceMat = Matrix.create(m_model.getGridSpace().grid().elements());

        removeMouseInputListeners();
        removeKeyListeners();
        m_animator.start();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Frames 0 to 9 update the scene; the 11th tick finds the index at 10 and ends the
        // animation.
        if (! updateScene())
        {
            m_animator.stop();
            addMouseInputListeners();
            addKeyListeners();
        }
    }

    @Override
    public boolean updateScene()
    {
        if (m_currentFrameIndex < FRAME_NUM)
        {
            // Runs from 0 to exactly 1: index 0 gives 0, and index 9 gives 9/9 = 1, so the last
            // frame lands on the initial matrix.
            double weight = m_currentFrameIndex/(double)(FRAME_NUM - 1);

            // モデル空間位置情報の更新
            Matrix weightMat0 = createWeightMatrix(weight);
            Matrix weightMat1 = createWeightMatrix(1d - weight);
            // Computes changed × (1 − w) + initial × w. At index 3, w = 3/9 ≈ 0.333, giving about
            // 0.667 × changed + 0.333 × initial.
            Matrix internalDivisionMatrix = internalDivision(m_changedMat, m_initMat, weightMat0, weightMat1);

            TransformMatrix mat = TransformMatrix.create(internalDivisionMatrix.elements());
            m_model.setViewToModel(mat);

            // グリッド情報の更新
            Matrix internalDivisionGridSpaceMat = internalDivision(m_changedGridSpaceMat,
                                                                   m_initGridSpaceMat,
                                                                   weightMat0,
                                                                   weightMat1);
            // Only the matrix is interpolated; fuzziness and factor are taken unchanged from the
            // initial grid space.
            GridSpace initialGridSpace = m_model.getInitialGridSpace();
            GridSpace gridSpace = GridSpace.create(TransformMatrix.create(internalDivisionGridSpaceMat.elements()),
                                                   initialGridSpace.basedFuzziness(),
                                                   initialGridSpace.factor());
            m_model.setGridSpace(gridSpace);

            ++m_currentFrameIndex;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * Reads the container's listeners afresh, which at this point are the same ones snapshotted in
     * startAnimation.
     */
    private void removeMouseInputListeners()
    {
        MouseListener[] mouseListeners = m_container.getMouseListeners();
        MouseMotionListener[] mouseMotionListeners = m_container.getMouseMotionListeners();

        for (MouseListener mouseListener : mouseListeners)
        {
            m_container.removeMouseListener(mouseListener);
        }

        for (MouseMotionListener mouseMotionListener : mouseMotionListeners)
        {
            m_container.removeMouseMotionListener(mouseMotionListener);
        }
    }

    private void removeKeyListeners()
    {
        KeyListener[] keyListeners = m_container.getKeyListeners();

        for (KeyListener keyListener : keyListeners)
        {
            m_container.removeKeyListener(keyListener);
        }
    }

    /**
     * Re-adds the listeners from the snapshot in their original order.
     */
    private void addMouseInputListeners()
    {
        for (MouseListener mouseListener : m_mouseListeners)
        {
            m_container.addMouseListener(mouseListener);
        }

        for (MouseMotionListener mouseMotionListener : m_mouseMotionListeners)
        {
            m_container.addMouseMotionListener(mouseMotionListener);
        }
    }

    private void addKeyListeners()
    {
        for (KeyListener keyListener : m_keyListeners)
        {
            m_container.addKeyListener(keyListener);
        }
    }

    /**
     * A scalar times the identity matrix, so multiplying by it scales every element of a 4×4
     * matrix by _weight.
     */
    private static Matrix createWeightMatrix(double _weight)
    {
        return Matrix.create(new double[][] {{_weight, 0d,      0d,     0d},
                                             {0d     , _weight, 0d,     0d},
                                             {0d     , 0d,      _weight,0d},
                                             {0d     , 0d,      0d,     _weight}});
    }

    /**
     * The ratios are crossed: _matA is scaled by _ratioMatB and _matB by _ratioMatA. With A as the
     * changed matrix and ratioA = w, a weight of 0 returns A and a weight of 1 returns B.
     */
    private static Matrix internalDivision(Matrix _matA, Matrix _matB, Matrix _ratioMatA, Matrix _ratioMatB)
    {
        return _matA.product(_ratioMatB).plus(_matB.product(_ratioMatA));
    }
}
