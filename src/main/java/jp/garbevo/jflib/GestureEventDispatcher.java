/*
 * Keeps a list of gesture listeners and delivers each event to them synchronously, in registration
 * order, on the thread that fires it.
 */
package jp.garbevo.jflib;

import java.util.concurrent.CopyOnWriteArrayList;

public class GestureEventDispatcher {
	
	protected GestureEventDispatcher() {}
	
	public static GestureEventDispatcher create() {
		return new GestureEventDispatcher();
	}

	
	public GestureEventListener[] getGestureListeners() {
		return m_listeners.toArray(new GestureEventListener[m_listeners.size()]);
	}
	
	public void addGestureListener(GestureEventListener _listener) {
		// A listener added twice is called twice per event, and a single removal drops only its
		// first occurrence.
		m_listeners.add(_listener);
	}
	
	public void removeGestureListener(GestureEventListener _listener) {
		m_listeners.remove(_listener);
	}
	
	protected void fireGestureEvent(GestureEvent _gesture) {
		// Iteration runs over a snapshot of the copy-on-write list, so a listener may add or
		// remove listeners during dispatch without error. An exception thrown by one listener
		// stops delivery to the rest.
		for (GestureEventListener l : m_listeners) {
			l.receivedGesture(_gesture);
		}
	} 
	
	
	private final CopyOnWriteArrayList<GestureEventListener> m_listeners = new CopyOnWriteArrayList<GestureEventListener>();
	
	
}
