package jp.garbevo.skit;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Abstract of serial communication
 *
 */
public abstract class AbstractSerialInputDevice {

    protected SerialPort m_serialPort;

    protected InputStream m_inputStream;
    protected OutputStream m_outputStream;
    private BufferedReader m_bufferReader;

    /**
     * A list of flow rates when connecting serial communication. This enum is
     * used for open().
     */
    public enum BAUD_RATE {

        VALUE_1200, // 1200[bps]
        VALUE_2400, // 2400[bps]
        VALUE_4800, // 4800[bps]
        VALUE_9600, // 9600[bps]
        VALUE_19200, // 19200[bps]
        VALUE_38400, // 38400[bps]
        VALUE_57600, // 57600[bps]
        VALUE_115200, // 115200[bps]
        VALUE_230400, // 230400[bps]
        VALUE_460800; // 460800[bps]

        public int toInt() {
            switch (this) {

                case VALUE_1200:
                    return 1200;

                case VALUE_2400:
                    return 2400;

                case VALUE_4800:
                    return 4800;

                case VALUE_9600:
                    return 9600;

                case VALUE_19200:
                    return 19200;

                case VALUE_38400:
                    return 38400;

                case VALUE_57600:
                    return 57600;

                case VALUE_115200:
                    return 115200;

                case VALUE_230400:
                    return 230400;

                case VALUE_460800:
                    return 460800;
            }

            // Reached only if a constant is added without a matching case above; such a constant
            // would silently open the port at 1200 bps.
            return 1200;
        }
    }

    /**
     * Open serial communication port.
     *
     * @param _portName
     * @param _baudrate
     * @throws NoSuchPortException
     * @throws PortInUseException
     * @throws UnsupportedCommOperationException
     * @throws IOException
     */
    protected void open(String _portName, BAUD_RATE _baudrate) throws
            NoSuchPortException, PortInUseException,
            UnsupportedCommOperationException, IOException {

        try {

            CommPortIdentifier portID = CommPortIdentifier.getPortIdentifier(_portName);
            // The port name doubles as the owner name; 3000 ms is how long open waits for another
            // owner to release the port before PortInUseException. The cast fails with
            // ClassCastException if the port is not a serial port.
            m_serialPort = (SerialPort) portID.open(_portName, 3 * 1000);
            // Framing is fixed at 8 data bits, 2 stop bits and no parity; only the rate comes from
            // the caller.
            m_serialPort.setSerialPortParams(_baudrate.toInt(), // BAUD RATE 
                    SerialPort.DATABITS_8, // DATABITS(8) 
                    SerialPort.STOPBITS_2, // STOPBITS(2) 
                    SerialPort.PARITY_NONE);     // PARITY(none) 

            // The streams are stored only after the parameters are accepted, and write, read and
            // readLine use them, so open must succeed before any of those is called.
            m_inputStream = m_serialPort.getInputStream();
            m_outputStream = m_serialPort.getOutputStream();
            // One reader for the port's life, so bytes it buffers past a line wait for the next
            // readLine. Bytes are decoded with the platform default charset.
            m_bufferReader = new BufferedReader(new InputStreamReader(m_inputStream));

        }
        catch (NoSuchPortException e) {
            throw e;
        }
        catch (PortInUseException e) {
            throw e;
        }
        catch (UnsupportedCommOperationException e) {
            m_serialPort.close();
            throw e;
        }
        catch (IOException e) {
            m_serialPort.close();
            throw e;
        }
    }

    /**
     * Send strings to serial communication
     *
     * @param _message
     * @throws IOException
     * @return Number of Sent Data
     */
    protected synchronized int write(String _message) throws IOException {

        try {
            m_outputStream.write(_message.getBytes());
        }
        catch (IOException e) {
            throw e;
        }

        // Returns the character count, which equals the number of bytes sent only when every
        // character encodes to one byte in the platform charset.
        return _message.length();
    }

    /**
     * Read data from serial communication
     *
     * @param _dataByte
     * @return
     * @throws IOException
     */
    protected synchronized String read(int _dataByte) throws IOException {

        long startTime = System.currentTimeMillis();
        long spendTime = 0;
        // The 3000 ms limit is measured from entry but checked only between read calls, so a
        // single blocking read can run past it.
        long TIMEOUT = 3 * 1000;

        int readByte = 0;
        byte[] buffer = new byte[_dataByte];

        try {

            while (readByte < _dataByte && spendTime < TIMEOUT) {

                int count = m_inputStream.read(buffer, readByte, _dataByte - readByte);
                // At the end of the stream the bytes read so far are returned.
                if (count < 0) {
                    break;
                }
                readByte += count;
                spendTime = System.currentTimeMillis() - startTime;
            }
        }
        catch (IOException e) {
            throw e;
        }

        return new String(buffer, 0, readByte);
    }

    /**
     * Read strings line by line from serial communication
     *
     * @return
     * @throws IOException
     */
    protected synchronized String readLine() throws IOException {

        return m_bufferReader.readLine();
    }
}
