/*
 * Key listener that drives the editing session from the keyboard. The factory rejects null
 * collaborators and non-positive, NaN or infinite pixels-per-inch values. keyPressed switches on
 * the key code combined with the extended modifiers. Enter hides the frame, sends the model's
 * shapes through the server and closes it; Ctrl+Q does the same with a send that carries no
 * shapes. Space toggles between stroke input and model-space manipulation by swapping the layer at
 * index 0 of the container and replacing all of its mouse listeners. The other keys move, rotate
 * or scale through the relative model-space controller, undo or redo in the model, or reset the
 * view with an animation.
 */
package jp.garbevo.skit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.event.MouseInputListener;

public class KeyController extends KeyAdapter {
    private final SKITModel m_model;
    private final XMLServer m_server;
    private final Container m_container;
    private final RelativeModelSpaceController m_relativeModelSpaceController;
    /**
     * True while mouse strokes are drawn as input points. Space flips it only after the layer and
     * listener swap has happened.
     */
    private boolean m_isInputPointsMode = true;
    private final double m_ppi;
    /**
     * π/12 radians, that is 15 degrees per key press.
     */
    private static final double BASE_OF_ROTATE = Math.PI / 12;
    /**
     * Ctrl+Up or Ctrl+W scale by 1/2 = 0.5, and Ctrl+Down or Ctrl+S scale by 2.
     */
    private static final double BASE_OF_SCALE = 2.0;

    public static KeyController create(SKITModel _model, XMLServer _server,
                                       Container _container, RelativeModelSpaceController _relative, double _ppi) {
        // The checks run in order. NaN passes the `<= 0` test because every comparison with NaN is
        // false, so it is caught by the separate isNaN check.
        if (_model == null) {
            throw new NullPointerException("_model is null.");
        } else if (_server == null) {
            throw new NullPointerException("_server is null.");
        } else if (_container == null) {
            throw new NullPointerException("_container is null.");
        } else if (_relative == null) {
            throw new NullPointerException("_relative is null.");
        } else if (_ppi <= 0) {
            throw new IllegalArgumentException("_ppi <= 0");
        } else if (Double.isNaN(_ppi)) {
            throw new IllegalArgumentException("_ppi is NaN.");
        } else if (Double.isInfinite(_ppi)) {
            throw new IllegalArgumentException("_ppi is inf.");
        }
        return new KeyController(_model, _server, _container, _relative, _ppi);
    }

    private KeyController(SKITModel _model, XMLServer _server, Container _container,
                          RelativeModelSpaceController _relative, double _ppi) {
        m_model = _model;
        m_server = _server;
        m_container = _container;
        m_relativeModelSpaceController = _relative;
        m_ppi = _ppi;
    }

    @Override
    public void keyPressed(KeyEvent _ev) {
        // The grid step is read on every key press, even for keys that do not move anything.
        double step = m_model.getGridSpace().grid().scalarize();

        // Key code combined with the extended modifiers, so Ctrl+key is a separate case
        switch (_ev.getKeyCode() | _ev.getModifiersEx()) {
            case KeyEvent.VK_ENTER: {
                // The frame is hidden and its content pane emptied before the shapes are sent.
                closeFrame();

                try {
                    m_server.send(m_model.getShapes());
                    m_server.close();
                } catch (IOException ex) {
                    // Send and close failures are only logged; "exit" is printed either way.
                    Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalStateException ex) {
                    Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
                }

                System.out.println("exit");
                break;
            }
            case KeyEvent.VK_ESCAPE:
                // The reset animation only starts when the view-to-model matrix differs from its
                // initial state.
                if (m_model.isChangedViewToModelMatrix()) {
                    ModelSpaceInitializer initializer = ModelSpaceInitializer.create(m_model, m_container);
                    initializer.startAnimation();
                }
                break;
            case KeyEvent.VK_SPACE:
            {
                Dimension dimension = m_container.getPreferredSize();
                if (m_isInputPointsMode) {
                    MouseAbsoluteModelSpaceController absoluteModelSpaceController;
                    try {
                        // If the controller cannot be created, the method returns before any
                        // listener, layer or mode change, so the current mode stays.
                        absoluteModelSpaceController = MouseAbsoluteModelSpaceController.create(m_model);
                    } catch (IllegalStateException ex) {
                        return;
                    }
                    switchMouseInputListener(absoluteModelSpaceController);
                    FeaturePointsLayer featurePointsLayer = FeaturePointsLayer.create(m_model, dimension.width, dimension.height);
                    // Replaces whatever component sits at index 0 of the container.
                    setLayer(featurePointsLayer, 0);
                } else {
                    ScratchLayer scratchLayer = ScratchLayer.create(dimension.width, dimension.height);
                    setLayer(scratchLayer, 0);
                    InputPointsController inputPointsController = InputPointsController.create(m_model, m_ppi);
                    switchMouseInputListener(inputPointsController);
                    // switchMouseInputListener removes every mouse listener, so the scratch layer
                    // must be added after it. Both the layer and the input controller then receive
                    // the events.
                    m_container.addMouseListener(scratchLayer);
                    m_container.addMouseMotionListener(scratchLayer);
                    // Feature points are cleared when returning to stroke input.
                    m_model.resetFeaturePoints();
                }

                m_container.repaint();
                m_isInputPointsMode = !m_isInputPointsMode;
                break;
            }
            case KeyEvent.VK_W:
                // W and Up move +step along the second axis, and S and Down move −step. A and Left
                // move +step along the first axis, and D and Right move −step.
                m_relativeModelSpaceController.move(0, step, 0);
                break;
            case KeyEvent.VK_S:
                m_relativeModelSpaceController.move(0, -step, 0);
                break;
            case KeyEvent.VK_A:
                m_relativeModelSpaceController.move(step, 0, 0);
                break;
            case KeyEvent.VK_D:
                m_relativeModelSpaceController.move(-step, 0, 0);
                break;
            case KeyEvent.VK_UP:
                m_relativeModelSpaceController.move(0, step, 0);
                break;
            case KeyEvent.VK_DOWN:
                m_relativeModelSpaceController.move(0, -step, 0);
                break;
            case KeyEvent.VK_LEFT:
                m_relativeModelSpaceController.move(step, 0, 0);
                break;
            case KeyEvent.VK_RIGHT:
                m_relativeModelSpaceController.move(-step, 0, 0);
                break;
            case KeyEvent.VK_E:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_RIGHT:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_D:
                // E, Ctrl+Right and Ctrl+D rotate by −15 degrees. Q, Ctrl+Left and Ctrl+A below
                // rotate by +15 degrees.
                m_relativeModelSpaceController.rotate(-BASE_OF_ROTATE);
                break;
            case KeyEvent.VK_Q:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_LEFT:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_A:
                m_relativeModelSpaceController.rotate(BASE_OF_ROTATE);
                break;
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_UP:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_W:
                m_relativeModelSpaceController.scale(1 / BASE_OF_SCALE);
                break;
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_DOWN:
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_S:
                m_relativeModelSpaceController.scale(BASE_OF_SCALE);
                break;
            case KeyEvent.VK_U:
                m_model.undo();
                break;
            case KeyEvent.VK_R:
                m_model.redo();
                break;
            case KeyEvent.CTRL_DOWN_MASK | KeyEvent.VK_Q:
                closeFrame();
                // Unlike Enter, this path calls send without the model's shapes, and nothing is
                // printed.
                m_server.send();

                try {
                    m_server.close();
                } catch (IOException ex) {
                    Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IllegalStateException ex) {
                    Logger.getLogger(KeyController.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every mouse and motion listener on the container, including ones not added by this
     * class, then registers the given listener for both kinds of event.
     */
    private void switchMouseInputListener(MouseInputListener _listener) {
        MouseListener[] mouseListeners = m_container.getMouseListeners();
        MouseMotionListener[] mouseMotionListeners = m_container.getMouseMotionListeners();
        for (MouseListener mouseListener : mouseListeners) {
            m_container.removeMouseListener(mouseListener);
        }
        for (MouseMotionListener mouseMotionListener : mouseMotionListeners) {
            m_container.removeMouseMotionListener(mouseMotionListener);
        }
        m_container.addMouseListener(_listener);
        m_container.addMouseMotionListener(_listener);
    }

    private void setLayer(Component _layer, int _index) {
        // The container must already hold a component at _index; Container.remove(int) throws
        // ArrayIndexOutOfBoundsException otherwise.
        m_container.remove(_index);
        m_container.add(_layer, _index);
    }

    private JFrame getParentJFrame() {
        // The search starts at the container's parent, so the container must sit inside a JFrame.
        // Otherwise getParent eventually returns null and the loop throws NullPointerException.
        Component component = m_container.getParent();
        while (!(component instanceof JFrame)) {
            component = component.getParent();
        }
        return (JFrame) component;
    }

    private void closeFrame() {
        JFrame frame = getParentJFrame();
        // The frame is hidden and emptied but not disposed.
        frame.setVisible(false);
        frame.getContentPane().removeAll();
    }
}
