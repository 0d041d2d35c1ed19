/*
 * Holds one finger action reported by a multi-touch device: a finger number, a position array, a
 * time stamp and whether the finger was pressed, released or moved. The constructor is private, so
 * events are built only through the three static factories, each of which fixes the type. The
 * getters read x, y and z from the array's first three slots.
 */
package jp.garbevo.skit.mulchitouchdevice;

public class MTDeviceEvent {

    private final int m_fingerID;
    private final double m_position[];
    private final long m_time;
    private final DeviceEventType m_type;
    
    private MTDeviceEvent(int fingerID, double[] position, long time, DeviceEventType type){
        m_fingerID = fingerID;
        // The array is stored as given, not copied, so changes the caller makes to it later show
        // through the getters.
        m_position = position;
        m_time = time;
        m_type = type;
    }

    public static MTDeviceEvent createPressedEvent(int fingerID, double[] position, long time) {
        return new MTDeviceEvent(fingerID, position, time, DeviceEventType.FINGER_PRESSED);
    }

    public static MTDeviceEvent createReleasedEvent(int fingerID, double[] position, long time) {
        return new MTDeviceEvent(fingerID, position, time, DeviceEventType.FINGER_RELEASED);
    }

    public static MTDeviceEvent createMovedEvent(int fingerID, double[] position, long time) {
        return new MTDeviceEvent(fingerID, position, time, DeviceEventType.FINGER_MOVED);
    }

    public int getFingerID(){
        return m_fingerID;
    }

    public double getX(){
        // A null position gives 0 on every axis, while a non-null array with fewer than three
        // entries throws on the missing index.
        if(m_position != null) return m_position[0];
        return 0;
    }

    public double getY(){
        if(m_position != null) return m_position[1];
        return 0;
    }

    public double getZ(){
        if(m_position != null) return m_position[2];
        return 0;
    }

    public long getTime() {
        return m_time;
    }

    public DeviceEventType getType() {
        return m_type;
    }

    public enum DeviceEventType{
        FINGER_PRESSED, FINGER_RELEASED, FINGER_MOVED
    }
}
