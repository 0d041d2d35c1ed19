package jp.garbevo.jflib;

/**
 * Receives the gestures a GestureEventDispatcher fires.
 */
public interface GestureEventListener {

	void receivedGesture(GestureEvent _gesture);
}
