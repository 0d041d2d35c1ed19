package jp.garbevo.skit;

import java.io.IOException;
import java.net.Socket;

class DummyClient implements Runnable {

    DummyClient(Socket _socket) {
    }

    void sendDummyInfo(double _gridSize) throws IOException {
        throw new UnsupportedOperationException("session: issue 6");
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("session: issue 6");
    }
}
