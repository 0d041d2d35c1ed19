package jp.garbevo.skit;

import java.io.IOException;

/**
 * A 3D input device read over a port: its position, orientation and buttons.
 */
public interface DeviceInterface {

    void closePort() throws IOException;

    void update();

    int getButtonsNum();

    boolean[] getButtonsState();

    float[] getPosition();

    float[] getOrientation();
}
