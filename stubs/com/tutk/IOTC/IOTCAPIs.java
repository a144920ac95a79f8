// Stand-in for TUTK's IOTC P2P library (proprietary, not served; native): a session to a camera is a TCP
// connection to the camera's stand-in, whose address ("host:port") is the setting "ipcPeerAddress" in
// place of the P2P lookup of the camera's UID. A camera that cannot be reached is offline.
package com.tutk.IOTC;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    public static final int IOTC_ER_INVALID_SID = -14;

    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static int nextSid;

    /** One connection: messages are [kind 1 byte][length 4 bytes][payload]. */
    static final class Session {
        final String uid;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;

        Session(String uid, Socket socket) throws IOException {
            this.uid = uid;
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(int kind, byte[] payload) throws IOException {
            out.writeByte(kind);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        /** The next message; {kind, payload}. */
        Object[] receive() throws IOException {
            int kind = in.readUnsignedByte();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            return new Object[]{kind, payload};
        }

        /** Ends the session after what was sent (a command just before): the camera reads it, then closes its end. */
        void close() {
            try {
                socket.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    static synchronized Session session(int sid) {
        return SESSIONS.get(sid);
    }

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    /** A session id (>= 0), or IOTC_ER_DEVICE_OFFLINE. */
    public static int IOTC_Connect_ByUID(String uid) {
        String address = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "ipcPeerAddress", "");
        int colon = address.lastIndexOf(':');
        if (uid == null || colon < 0) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 3000);
            Session session = new Session(uid, socket);
            session.send('U', uid.getBytes(StandardCharsets.UTF_8));
            Object[] answer = session.receive();
            if ((int) answer[0] != 'U' || !"online".equals(new String((byte[]) answer[1], StandardCharsets.UTF_8))) {
                session.close();
                return IOTC_ER_DEVICE_OFFLINE;
            }
            synchronized (IOTCAPIs.class) {
                int sid = nextSid++;
                SESSIONS.put(sid, session);
                return sid;
            }
        } catch (IOException | RuntimeException e) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
    }

    public static void IOTC_Session_Close(int sid) {
        Session session;
        synchronized (IOTCAPIs.class) {
            session = SESSIONS.remove(sid);
        }
        if (session != null) {
            session.close();
        }
    }
}
