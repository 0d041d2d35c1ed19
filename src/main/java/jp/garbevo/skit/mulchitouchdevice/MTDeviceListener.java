/*
 * Receives decoded finger events, with one callback for each event type.
 */
package jp.garbevo.skit.mulchitouchdevice;

public interface MTDeviceListener {
    public void devicePressed(MTDeviceEvent e);
    public void deviceMoved(MTDeviceEvent e);
    public void deviceReleased(MTDeviceEvent e);
}
