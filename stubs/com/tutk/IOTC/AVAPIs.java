// Stand-in for TUTK's AV library (proprietary, not served; native), over the IOTCAPIs stand-in's session:
// the client logs in with the camera's account and password, then receives the camera's frames (video and
// audio, each with a 16-byte frame info: codec 2 bytes, flags 1 byte (bit 0 key frame, bit 1 audio),
// reserved, timestamp ms 8 bytes at 8, all little-endian) and its IO-control answers, and sends IO-control commands and talk audio.
package com.tutk.IOTC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AVAPIs {

    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_TIMEOUT = -20011;

    public static final int FRAME_INFO_SIZE = 16;

    private static final Object LOCK = new Object();
    private static final java.util.Map<Integer, Channel> CHANNELS = new java.util.HashMap<>();

    /** Messages of one session, sorted by kind by a reader thread. */
    private static final class Channel {
        final IOTCAPIs.Session session;
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<byte[]> ioctrl = new LinkedBlockingQueue<>();
        volatile boolean closed;

        Channel(IOTCAPIs.Session session) {
            this.session = session;
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        Object[] m = session.receive();
                        int kind = (int) m[0];
                        if (kind == 'F') frames.add((byte[]) m[1]);
                        else if (kind == 'I') ioctrl.add((byte[]) m[1]);
                    }
                } catch (IOException e) {
                    closed = true;
                    try {
                        session.socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }, "av channel");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public static int avInitialize(int maxChannels) {
        return 0;
    }

    /** Logs in; the AV index (the session id) or AV_ER_WRONG_VIEWACCorPWD. */
    public static int avClientStart(int sid, String account, String password, int timeoutSec, int[] servType, int channel) {
        IOTCAPIs.Session session = IOTCAPIs.session(sid);
        if (session == null) return IOTCAPIs.IOTC_ER_INVALID_SID;
        try {
            session.send('L', ((account == null ? "" : account) + "\n" + (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8));
            Object[] answer = session.receive();
            if ((int) answer[0] != 'L' || !"ok".equals(new String((byte[]) answer[1], StandardCharsets.UTF_8))) {
                return AV_ER_WRONG_VIEWACCorPWD;
            }
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        synchronized (LOCK) {
            CHANNELS.put(sid, new Channel(session));
        }
        return sid;
    }

    private static Channel channel(int avIndex) {
        synchronized (LOCK) {
            return CHANNELS.get(avIndex);
        }
    }

    /**
     * The next frame into buf and its info into frameInfo; the frame's size, AV_ER_DATA_NOREADY when none
     * came within 100 ms, AV_ER_SESSION_CLOSE_BY_REMOTE once the camera closed the session.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrameSize,
                                       byte[] frameInfo, int frameInfoSize, int[] outFrameInfoSize, int[] frameIndex) {
        Channel c = channel(avIndex);
        if (c == null) return AV_ER_INVALID_ARG;
        byte[] m;
        try {
            m = c.frames.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_DATA_NOREADY;
        }
        if (m == null) return c.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_DATA_NOREADY;
        int size = m.length - FRAME_INFO_SIZE;
        if (size > bufSize) return AV_ER_INVALID_ARG;
        System.arraycopy(m, 0, frameInfo, 0, Math.min(FRAME_INFO_SIZE, frameInfoSize));
        System.arraycopy(m, FRAME_INFO_SIZE, buf, 0, size);
        if (outBufSize != null) outBufSize[0] = size;
        if (outFrameSize != null) outFrameSize[0] = size;
        if (outFrameInfoSize != null) outFrameInfoSize[0] = FRAME_INFO_SIZE;
        return size;
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        Channel c = channel(avIndex);
        if (c == null) return AV_ER_INVALID_ARG;
        byte[] m = new byte[4 + length];
        m[0] = (byte) type;
        m[1] = (byte) (type >> 8);
        m[2] = (byte) (type >> 16);
        m[3] = (byte) (type >> 24);
        System.arraycopy(data, 0, m, 4, length);
        try {
            c.session.send('I', m);
            return 0;
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    /** The next IO-control answer into buf (its type in type[0]); its length or AV_ER_TIMEOUT. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        Channel c = channel(avIndex);
        if (c == null) return AV_ER_INVALID_ARG;
        byte[] m;
        try {
            m = c.ioctrl.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        if (m == null) return c.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : AV_ER_TIMEOUT;
        type[0] = (m[0] & 0xff) | (m[1] & 0xff) << 8 | (m[2] & 0xff) << 16 | (m[3] & 0xff) << 24;
        int n = Math.min(maxSize, m.length - 4);
        System.arraycopy(m, 4, buf, 0, n);
        return n;
    }

    /** Talk: one audio frame to the camera, with its frame info. */
    public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] frameInfo, int frameInfoSize) {
        Channel c = channel(avIndex);
        if (c == null) return AV_ER_INVALID_ARG;
        byte[] m = new byte[FRAME_INFO_SIZE + length];
        System.arraycopy(frameInfo, 0, m, 0, Math.min(FRAME_INFO_SIZE, frameInfoSize));
        System.arraycopy(data, 0, m, FRAME_INFO_SIZE, length);
        try {
            c.session.send('T', m);
            return 0;
        } catch (IOException e) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
    }

    public static void avClientStop(int avIndex) {
        Channel c;
        synchronized (LOCK) {
            c = CHANNELS.remove(avIndex);
        }
        if (c != null) {
            c.closed = true;
        }
    }
}
