package org.webrtc;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for WebRTC's DataChannel (the app's custom native WebRTC build is not served): the channel of
 * a stand-in PeerConnection to the camera's stand-in; each message sent is one frame ('D', length,
 * bytes) on its TCP connection, and each frame the camera sends back is a message received.
 */
public class DataChannel {

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private volatile DataOutputStream out;

    DataChannel() {
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        DataOutputStream o = out;
        if (state != State.OPEN || o == null) {
            return false;
        }
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        try {
            synchronized (o) {
                o.writeByte('D');
                o.writeInt(bytes.length);
                o.write(bytes);
                o.flush();
            }
            return true;
        } catch (IOException e) {
            Logging.jni(Logging.Severity.LS_TRANSPORT_ERROR, "send failed: " + e.getMessage(), "DataChannel");
            return false;
        }
    }

    public void close() {
        setState(State.CLOSED, null);
    }

    void setState(State newState, DataOutputStream stream) {
        if (state == State.CLOSED) {
            return;
        }
        out = stream;
        state = newState;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }

    void received(byte[] bytes) {
        Observer o = observer;
        if (o != null) {
            o.onMessage(new Buffer(ByteBuffer.wrap(bytes), true));
        }
    }
}
