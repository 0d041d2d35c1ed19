/*
 * Turns finger events into changes of the model-space view, and keeps the panel's mouse and key
 * listeners detached while any finger is down. The last point of each finger is kept by finger id.
 * On a move or release, the new point is compared with that last point. With one finger down the
 * view pans through the relative controller. With two fingers down, the other finger's point
 * serves as the pivot, and the pivot, old point and new point are mapped by the model's
 * view-to-model matrix and passed to the absolute controller. All three callbacks are
 * synchronized, so events are handled one at a time.
 */
package jp.garbevo.skit.mulchitouchdevice;

import java.awt.Container;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.garbevo.jftk.Point;
import jp.garbevo.jftk.transform.TransformMatrix;
import jp.garbevo.skit.AbsoluteModelSpaceController;
import jp.garbevo.skit.RelativeModelSpaceController;
import jp.garbevo.skit.SKITModel;
import jp.garbevo.skit.SKITPanel;

/**
 * マルチタッチデバイスの指の操作でモデル空間を動かすコントローラ．
 * 1本指で移動，2本指で片方の指を基準点とした操作を行う．
 */
public class MultiTouchModelSpaceController implements MTDeviceListener {

    private final Container m_container;
    /**
     * Listeners taken off the panel by retractInputListener() and put back by undoInputListener().
     * They only mean anything while isNoInput is true.
     */
    private MouseListener[] m_savedMouseListeners;
    private MouseMotionListener[] m_savedMouseMotionListeners;
    private KeyListener[] m_savedKeyListeners;
    /**
     * Records where the finger touched down, so the next move for that id has a starting point. A
     * repeated press with the same id replaces the stored point.
     */
    public synchronized void devicePressed(MTDeviceEvent e) {
        // Runs on every press, but the isNoInput guard makes repeats do nothing, so the listeners
        // saved at the first press are not overwritten by the now empty set.
        retractInputListener();
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        m_fingers.put(e.getFingerID(), current);
        switch(m_fingers.size()){
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    public synchronized void deviceMoved(MTDeviceEvent e) {
        //押されていないにも関わらずムーブが読み込まれた場合
        if(!m_fingers.containsKey(e.getFingerID())){
            // A move for an unknown finger is first recorded as a press at the same spot, so last
            // has the same coordinates as current on this first step.
            devicePressed(e);
        }
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        Point last = m_fingers.get(e.getFingerID());
        switch (m_fingers.size()) {
            case 1://移動処理
                // Pans by last minus current, with z fixed at 0. For example, a finger going from
                // x 100 to x 130 gives a move of -30 in x.
                m_RMC.move(last.x() - current.x(), last.y() - current.y(), 0);
                break;
            case 2://拡大・縮小・回転処理
                Point pivot = null;
                // With exactly two entries, the loop leaves pivot at the one finger whose id
                // differs from this event's.
                for (int i : m_fingers.keySet()) {
                    if (i == e.getFingerID()) {
                        continue;
                    }
                    pivot = m_fingers.get(i);
                }
                TransformMatrix mat = m_model.getViewToModel();
                // All three points are mapped into model coordinates before the absolute
                // controller applies the two-finger change about the pivot.
                m_AMC.move(pivot.transform(mat), last.transform(mat), current.transform(mat));
                break;
            case 3:
                break;
        }
        // The point is stored only after it has been used, so the next move is measured from here.
        m_fingers.put(e.getFingerID(),current);
    }

    public synchronized void deviceReleased(MTDeviceEvent e) {
        //押されていないにも関わらずリリースが読み込まれた場合
        if(!m_fingers.containsKey(e.getFingerID())){
            devicePressed(e);
        }
        Point current = Point.createXYZT(e.getX(), e.getY(), e.getZ(), e.getTime());
        Point last = m_fingers.get(e.getFingerID());
        // The release position also counts as a final movement, applied as in deviceMoved before
        // the finger is dropped.
        switch(m_fingers.size()){
            case 1://移動処理
                m_RMC.move(last.x() - current.x(), last.y() - current.y(), 0);
                break;
            case 2://拡大・縮小・回転処理
                Point pivot = null;
                for(int i: m_fingers.keySet()){
                    if(i == e.getFingerID()) continue;
                    pivot = m_fingers.get(i);
                }
                TransformMatrix mat = m_model.getViewToModel();
                m_AMC.move(pivot.transform(mat),last.transform(mat),current.transform(mat));
                break;
            case 3:
                break;
        }
        // If the count falls from two to one, the remaining finger pans from its own last stored
        // point on its next move.
        m_fingers.remove(e.getFingerID());
        if(m_fingers.isEmpty()){
            try {
                // Waits 100 ms on the calling thread before restoring input. An interrupt cuts the
                // wait short, and the interrupt flag is not set again.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ;
            }
            undoInputListener();
        }else{
            // With fingers still down this call does nothing, because the listeners are already
            // detached.
            retractInputListener();
        }

    }

    private void undoInputListener(){
        // Any listener added to the panel in the meantime is removed first, so the panel ends up
        // with exactly the listeners saved at the first press.
        if(isNoInput){
            MouseListener[] mouseListeners = m_container.getMouseListeners();
            MouseMotionListener[] mouseMotionListeners = m_container.getMouseMotionListeners();
            KeyListener[] keyListeners = m_container.getKeyListeners();
            for(MouseListener m : mouseListeners){
                m_container.removeMouseListener(m);
            }
            for(MouseMotionListener m : mouseMotionListeners){
                m_container.removeMouseMotionListener(m);
            }
            for(KeyListener k: keyListeners){
                m_container.removeKeyListener(k);
            }
            for(MouseListener m : m_savedMouseListeners){
                m_container.addMouseListener(m);
            }
            for(MouseMotionListener m : m_savedMouseMotionListeners){
                m_container.addMouseMotionListener(m);
            }
            for(KeyListener k: m_savedKeyListeners){
                m_container.addKeyListener(k);
            }
            
        }
        isNoInput = false;
    }

    private void retractInputListener(){
                // Saves the panel's current mouse, motion and key listeners, then removes them, so
                // the panel gets no mouse or key events until undoInputListener() runs.
                if(!isNoInput){
                    m_savedMouseListeners = m_container.getMouseListeners();
                    m_savedMouseMotionListeners= m_container.getMouseMotionListeners();
                    m_savedKeyListeners = m_container.getKeyListeners();
                    for(MouseListener m : m_savedMouseListeners){
                        m_container.removeMouseListener(m);
                    }
                    for(MouseMotionListener m : m_savedMouseMotionListeners){
                        m_container.removeMouseMotionListener(m);
                    }
                    for(KeyListener k: m_savedKeyListeners){
                        m_container.removeKeyListener(k);
                    }
                }
               isNoInput = true;
    }
    /**
     * True while the panel's input listeners are detached. It guards both helpers, so detaching
     * and restoring each happen once per touch session.
     */
    private boolean isNoInput = false;
    private final SKITModel m_model;
    private final RelativeModelSpaceController m_RMC;
    private final AbsoluteModelSpaceController m_AMC;
    /**
     * Last known point for each finger, sorted by finger id. The number of entries selects the
     * gesture.
     */
    private final SortedMap<Integer, Point> m_fingers;

    /**
     * The panel is the container whose listeners are detached, and the absolute controller is
     * built from the same model.
     */
    public MultiTouchModelSpaceController(SKITModel _model, SKITPanel _container, RelativeModelSpaceController _relativeModelSpaceController) {
        m_model = _model;
        m_container = _container;
        m_RMC = _relativeModelSpaceController;
        m_AMC = AbsoluteModelSpaceController.create(_model);
        m_fingers = new TreeMap<Integer,Point>();     
    }
}
