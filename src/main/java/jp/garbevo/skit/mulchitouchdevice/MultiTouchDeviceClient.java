/*
 * Connects over TCP to a multi-touch device server, sends a one-byte client id, then reads
 * fixed-size binary records on a background thread and passes each decoded event to the registered
 * listeners. connect() closes any earlier link before opening a new one. The reader thread clears
 * the shared socket field only when that field still holds its own socket, so isConnected()
 * follows the latest link. Listeners are kept in a copy-on-write list, so they can be added or
 * removed from any thread while events are being dispatched.
 */
package jp.garbevo.skit.mulchitouchdevice;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.garbevo.skit.ViewportInfo;

public class MultiTouchDeviceClient {

    /**
     * Copy-on-write list, so adding or removing a listener while the reader thread iterates never
     * throws a concurrent modification error.
     */
    private final CopyOnWriteArrayList<MTDeviceListener> listeners;
    private Socket socket;
    private final ViewportInfo vi;

    public MultiTouchDeviceClient(ViewportInfo _vi) {
        this.listeners = new CopyOnWriteArrayList<MTDeviceListener>();
        vi = _vi;
    }

    public boolean connect(final String serverName,final int portNumber,final int id) {
        // The earlier link is closed first. Its reader thread then ends, and because the field no
        // longer holds that thread's socket, it leaves the new link alone.
        disconnect();
        try {
            // Blocks until the connection is made or fails. A refused connection returns false
            // without logging, and other failures are logged before returning false.
            socket = new Socket(serverName, portNumber);
            final Socket connected = socket;
            Thread receiveThread = new Thread() {
                @Override
                public void run() {
                    // The socket this connect opened, so a later disconnect() or connect() that
                    // changes the field does not affect this thread.
                    final Socket socket = connected;
                    try {
                        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                        // The server receives this byte before any records are read, and only the
                        // low eight bits of id are sent.
                        output.writeByte(id);
                        DataInputStream input = new DataInputStream(socket.getInputStream());
                        while (true) {
                            // Each record is 34 bytes: a type byte, a finger byte, three doubles
                            // for x, y and z, and a long time, all read big-endian.
                            int eventType = input.readUnsignedByte();
                            int fingerID = input.readUnsignedByte();
                            // vi.X() and vi.Y() are subtracted from x and y, and z is kept as
                            // read. For example, a read x of 500 with vi.X() of 120 gives 380.
                            double[] position = {input.readDouble() - vi.X(), input.readDouble() - vi.Y(), input.readDouble()};
                            long time = input.readLong();
                            MTDeviceEvent event = null;
                            // A type code other than 0, 1 or 2 leaves event null. The whole record
                            // has still been read, so the stream stays aligned, and
                            // processDeviceEvent ignores the null.
                            switch (eventType) {
                                case 0:
                                    event = MTDeviceEvent.createPressedEvent(fingerID, position, time);
                                    break;
                                case 1:
                                    event = MTDeviceEvent.createReleasedEvent(fingerID, position, time);
                                    break;
                                case 2:
                                    event = MTDeviceEvent.createMovedEvent(fingerID, position, time);
                                    break;
                            }
                            // Listeners run on this reader thread, so a slow listener delays the
                            // reading of later records.
                            processDeviceEvent(event);
                        }
                    } catch (SocketException e) {
                        // Closing the socket with disconnect() during a blocked read lands here,
                        // and only a console message is printed.
                        System.out.println("MultiTouch Device Client was disconnected.");
                    } catch (IOException e) {
                        // End of stream arrives here as an EOFException and is logged as severe
                        // before the socket is closed.
                        Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, e);
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException ex) {
                                Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } finally {
                        // A link that ended by itself is closed and forgotten, so isConnected()
                        // reports false.
                        if (MultiTouchDeviceClient.this.socket == socket) {
                            disconnect();
                        }
                    }
                }
            };
            receiveThread.start();
        } catch (ConnectException e) {
            return false;
        } catch (UnknownHostException e) {
            Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, e);
            return false;
        } catch (IOException e) {
            Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
        return true;
    }

    /**
     * Closing the socket makes a read blocked in the reader thread throw, which ends that thread.
     * The field is then nulled, so isConnected() returns false.
     */
    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                Logger.getLogger(MultiTouchDeviceClient.class.getName()).log(Level.SEVERE, null, ex);
            }
            socket = null;
        }
    }

    public void addDeviceListener(MTDeviceListener listener) {
        // A listener equal to one already held is ignored, so adding the same listener twice still
        // gives it one call per event.
        if (this.listeners.indexOf(listener)<0) this.listeners.add(listener);
    }

    public void removeDeviceListener(MTDeviceListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * True from a successful connect() until disconnect() runs or until the reader thread's own
     * link ends.
     */
    public boolean isConnected(){
        return socket != null;
    }

    protected void processDeviceEvent(MTDeviceEvent event) {
        if (event != null) {
            // Dispatch works on a snapshot, so a listener that adds or removes listeners during a
            // callback does not change who receives the current event.
            List<MTDeviceListener> listeners = new ArrayList<MTDeviceListener>(this.listeners);
            for (MTDeviceListener listener : listeners) {
                switch (event.getType()) {
                    case FINGER_PRESSED:
                        listener.devicePressed(event);
                        break;
                    case FINGER_RELEASED:
                        listener.deviceReleased(event);
                        break;
                    case FINGER_MOVED:
                        listener.deviceMoved(event);
                        break;
                    default:System.out.println("Unknown event");
                }
            }
        }
    }
}
