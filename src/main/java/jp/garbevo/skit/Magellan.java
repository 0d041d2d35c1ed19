/*
 * Driver for a serial input device reporting three position values, three rotation values and nine
 * buttons, built on the gnu.io serial API. The factory opens the named port, configures it,
 * registers this object for data events, waits three seconds and writes a fixed command sequence.
 * On the serial event thread, serialEvent reads up to 256 bytes and parse splits them into records
 * after the terminator byte. Position records are decoded into six offset 16-bit values and key
 * records into button flags. Each result replaces a volatile array in one assignment, and the
 * getters hand out clones. closePort releases the streams, the port and the two log handlers the
 * constructor added.
 */
package jp.garbevo.skit;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TooManyListenersException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class Magellan implements SerialPortEventListener, DeviceInterface {

    private OutputStream m_outputStream = null;
    private final SerialPort m_serialPort;
    private final InputStream m_inputStream;
    private static final Logger m_logger = Logger.getLogger(Magellan.class.getName());
    /**
     * Also the size of each read buffer; with the timeout set below, a read returns once 256 bytes
     * arrive or after 200 ms.
     */
    private static final int M_RECEIVE_THRESHOLD = 256;

    // Replaced by the serial event thread and read by others.
    private volatile float[] m_position = new float[3];
    private volatile float[] m_rotation = new float[3];
    private final int M_BUTTONS_NUM = 9;
    /**
     * These arrays are never changed in place. Each update assigns a new array, so a reader sees
     * either the old set or the new one, never a mix.
     */
    private volatile boolean[] m_buttonsState = new boolean[M_BUTTONS_NUM];
    private static final int M_TEMP_BUFFER_SIZE = 32;
    /**
     * Carries an unfinished record between parse calls. A zero byte marks an unused slot.
     */
    private final byte[] m_tempBuffer = new byte[M_TEMP_BUFFER_SIZE];

    private static final byte M_HEADER_POS_EVENT = 0x64;
    private static final byte M_HEADER_KEY_EVENT = 0x6b;
    /**
     * Terminator that precedes each record header in the stream.
     */
    private static final byte M_LINEFEED_CODE = 0xD;
    private final Handler m_consoleHandler;
    private final Handler m_fileHandler;

    static Magellan setting(String _portName) throws TooManyListenersException, IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
        return new Magellan(_portName);
    }

    private Magellan(String _portName) throws TooManyListenersException, IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
        Handler handler = new ConsoleHandler();
        handler.setFormatter(new SimpleFormatter());
        handler.setLevel(Level.INFO);
        // Each construction adds a console handler and a file handler to the shared static
        // logger, and closePort removes them again; instances open at once duplicate log output.
        m_logger.addHandler(handler);
        m_consoleHandler = handler;

        Handler handler_fine = new FileHandler(Magellan.class.getName() + ".log");
        handler_fine.setFormatter(new SimpleFormatter());
        handler_fine.setLevel(Level.FINEST);
        m_logger.addHandler(handler_fine);
        m_fileHandler = handler_fine;

        m_logger.setLevel(Level.FINEST);

        CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(_portName);
        // Opens the port under the panel class's name, waiting up to 3000 ms. PortInUseException
        // is thrown if another owner holds it.
        m_serialPort = (SerialPort) portID.open(SKITPanel.class.getName(), 3000);

        try {
            // 9600 baud, 8 data bits, 2 stop bits, no parity.
            m_serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_2, SerialPort.PARITY_NONE);
            m_outputStream = m_serialPort.getOutputStream();
            m_inputStream = m_serialPort.getInputStream();
            m_serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
            m_serialPort.notifyOnDataAvailable(true);
            m_serialPort.enableReceiveThreshold(M_RECEIVE_THRESHOLD);
            m_serialPort.enableReceiveTimeout(200);
            // The listener is registered before initialSettings, so replies to the setup commands
            // already reach serialEvent.
            m_serialPort.addEventListener(this);
            // The constructor blocks for about three seconds here.
            initialSettings();
        } catch (IOException | TooManyListenersException | UnsupportedCommOperationException ex) {
            // The port was opened above; it is released before the failure is passed on.
            m_serialPort.close();
            throw ex;
        }
    }

    private void initialSettings() throws IOException {
        byte[] shortBeepCommand = {0x62, 0x08, 0x0D};
        byte[] setDataRate60To80Command = {0x70, 0x04, 0x02, 0x0D};
        byte[] setSensitivityCommand = {0x71, 0x00, 0x00, 0x0D};
        byte[] setNullRadiusCommand = {0x6E, 0x00, 0x0D};
        byte[] zeroingCommand = {0x7a, 0x0D};
        byte[] lightCommand = {0x6c, 0x07, 0x0d};
        byte[] setOperationModeCommand = {0x6d, 0x07, 0x0d};

        // Give the device time to come up before sending commands
        try {
            // An interrupt during the wait is logged and the commands are still sent.
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Logger.getLogger(Magellan.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The commands go out in this fixed order and are flushed once after the last one.
        m_outputStream.write(setDataRate60To80Command);
        m_outputStream.write(setNullRadiusCommand);
        m_outputStream.write(zeroingCommand);
        m_outputStream.write(setSensitivityCommand);
        m_outputStream.write(setOperationModeCommand);
        m_outputStream.write(lightCommand);
        m_outputStream.write(shortBeepCommand);
        m_outputStream.flush();
    }

    @Override
    public void closePort() throws IOException {
        m_outputStream.close();
        m_inputStream.close();
        m_serialPort.notifyOnDataAvailable(false);
        m_serialPort.close();
        m_logger.removeHandler(m_consoleHandler);
        m_logger.removeHandler(m_fileHandler);
        m_fileHandler.close();
    }

    /**
     * Nothing to poll, because state is pushed in by serialEvent.
     */
    @Override
    public void update() {}

    @Override
    public int getButtonsNum() {
        return M_BUTTONS_NUM;
    }

    @Override
    public boolean[] getButtonsState() {
        // A copy, so callers cannot change the shared state.
        return m_buttonsState.clone();
    }

    @Override
    public float[] getPosition() {
        return m_position.clone();
    }

    @Override
    public float[] getOrientation() {
        return m_rotation.clone();
    }

    @Override
    public void serialEvent(SerialPortEvent _ev) {
        if (_ev.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
            byte[] buf = new byte[M_RECEIVE_THRESHOLD];
            try {
                // The returned count, which can be below 256 after a timeout, tells parse how much
                // of buf is valid.
                int numOfRead = m_inputStream.read(buf);
                parse(buf, numOfRead);
            } catch (IOException ex) {
                m_logger.log(Level.SEVERE, null, ex);
            }
        }
    }

    // Splits the received data at line feeds; an incomplete tail is kept in m_tempBuffer
    private void parse(byte[] _buf, int _size) {
        ByteBuffer localBuffer;
        // Room for a full 32-byte carried tail plus the new bytes. The limit stays at capacity, so
        // unused zero capacity at the end is part of the scanned range.
        localBuffer = ByteBuffer.allocate(M_TEMP_BUFFER_SIZE + _size);

        // The carried tail goes in front of the new data with its zero bytes dropped.
        localBuffer.put(removeZeros(m_tempBuffer));
        Arrays.fill(m_tempBuffer, (byte) 0);
        localBuffer.put(_buf, 0, _size);
        // Scanning restarts at the carried tail, so a record split across two reads is seen whole.
        localBuffer.position(0);

        int dataHead = -1;
        int lastHead = 0;

        while (true) {
            // Searches from the current position without moving it and returns the absolute index.
            dataHead = getIndex(localBuffer, M_LINEFEED_CODE);

            if (dataHead == -1) {
                break;
            }
            lastHead = dataHead;

            // Skips the terminator and reads the header byte after it.
            localBuffer.position(dataHead + 1);
            switch (localBuffer.get()) {
                case M_LINEFEED_CODE:
                    // Two terminators in a row: stepping back lets the second one be found as the
                    // next record start.
                    localBuffer.position(localBuffer.position() - 1);
                    break;
                case M_HEADER_POS_EVENT:
                    // The 24 bytes are six values of 4 bytes each. They are only consumed when
                    // another terminator follows. Otherwise the next search fails, the loop ends,
                    // and the record is kept from lastHead for the next call.
                    if (getIndex(localBuffer, M_LINEFEED_CODE) != -1) {
                        byte[] dataSet = new byte[24];
                        localBuffer.get(dataSet);
                        receivedPositionEvent(dataSet);
                    }
                    break;
                case M_HEADER_KEY_EVENT:
                    if (getIndex(localBuffer, M_LINEFEED_CODE) != -1) {
                        // A key record is 3 bytes after the header, read only when a later
                        // terminator exists.
                        byte[] dataSet = new byte[3];
                        localBuffer.get(dataSet);
                        receivedKeyEvent(dataSet);
                    }
                    break;

            }
        }

        // What follows the last line feed, with that line feed, may be an incomplete record; it is
        // kept for the next call, at most 32 bytes, so the zero padding after it is left out.
        localBuffer.position(lastHead);
        // The read-only view checks the byte at lastHead without moving the position. When no
        // terminator was seen, lastHead stays 0 and up to the first 32 bytes are carried over.
        if (localBuffer.asReadOnlyBuffer().get() != 0) {
            localBuffer.get(m_tempBuffer, 0, Math.min(localBuffer.remaining(), M_TEMP_BUFFER_SIZE));
        }
    }

    private int getIndex(ByteBuffer _buf, byte _target) {
        // A read-only view has its own position, so scanning leaves _buf's position where it was.
        ByteBuffer buffer = _buf.asReadOnlyBuffer();
        while (buffer.hasRemaining()) {
            if (buffer.get() == _target) {
                return buffer.position() - 1;
            }
        }
        return -1;
    }

    private byte[] removeZeros(byte[] _buf) {
        // {a, 0, b, 0} becomes {a, b}. Every zero byte is dropped, wherever it sits.
        byte[] copiedArray = _buf.clone();
        int nonZeroCount = 0;
        for (byte b : copiedArray) {
            if (b != 0) {
                ++nonZeroCount;
            }
        }

        byte[] byteArray = new byte[nonZeroCount];
        int i = 0;
        for (byte b : copiedArray) {
            if (b != 0) {
                byteArray[i++] = b;
            }
        }

        return byteArray;
    }

    private void receivedKeyEvent(byte[] _buf) {
        byte[] copiedArray = _buf.clone();
        boolean[] buttonsState = new boolean[M_BUTTONS_NUM];
        // Button 0 comes from bit 0 of the third byte. Buttons 1–4 come from the low four bits of
        // the first byte, and buttons 5–8 from the low four bits of the second.
        buttonsState[0] = (copiedArray[2] & 0x01) != 0;
        buttonsState[1] = (copiedArray[0] & 0x01) != 0;
        buttonsState[2] = (copiedArray[0] & 0x02) != 0;
        buttonsState[3] = (copiedArray[0] & 0x04) != 0;
        buttonsState[4] = (copiedArray[0] & 0x08) != 0;
        buttonsState[5] = (copiedArray[1] & 0x01) != 0;
        buttonsState[6] = (copiedArray[1] & 0x02) != 0;
        buttonsState[7] = (copiedArray[1] & 0x04) != 0;
        buttonsState[8] = (copiedArray[1] & 0x08) != 0;

        m_buttonsState = buttonsState;
    }

    private void receivedPositionEvent(byte[] _bytes) {
        // Six values of 4 consecutive bytes each. The first three become the position and the last
        // three the rotation.
        int[] pos = new int[6];
        for (int j = 0; j < 6; ++j) {
            byte[] aData = new byte[4];

            for (int i = 0; i < 4; ++i) {
                aData[i] = _bytes[j * 4 + i];
            }

            pos[j] = decode(aData);
        }

        m_position = new float[]{pos[0], pos[1], pos[2]};
        m_rotation = new float[]{pos[3], pos[4], pos[5]};
    }


    // Each byte carries 4 bits of a 16-bit value offset by 32768
    private int decode(byte[] _byteData) {

        // The result lies in −32768..32767. Low nibbles 8,0,0,0 give 0x8000 − 32768 = 0, and
        // F,F,F,F give 65535 − 32768 = 32767.
        return ((0x0f & _byteData[0]) << 12 | (0x0f & _byteData[1]) << 8 | (0x0f & _byteData[2]) << 4 | 0x0f & _byteData[3])
                - 32768;
    }
}
