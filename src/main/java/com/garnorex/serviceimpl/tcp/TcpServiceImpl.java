/*
 * Keeps one client Socket per session id in a map that every access guards by synchronizing on the
 * map itself. Connects and sends run on one single-thread executor, so they happen in order of
 * arrival. session returns the stored open socket or opens a new one and starts a daemon thread
 * that reads from it, forwarding each chunk to the page, until end of stream or an error, then
 * removes and closes it. Disconnect and a failed send close the session, which ends that reader.
 * Answers go through answer, which drops them when there is no callback id.
 */
package com.garnorex.serviceimpl.tcp;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.bean.Constants;
import com.garnorex.serviceinterface.TcpService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * TCP sessions to LAN devices: one socket a session id, to its address "host:port", opened by the
 * page's connect (or the first send that names the address). What a device sends back reaches the
 * page as Tcp.onMessage {sessionId, message}.
 * Page actions (data {sessionId, address, message}): connect, send, disconnect answer {"code":200}
 * or -1; getConnectStatus answers data {sessionId, status: 1 connected, 0 not}.
 */
@Route(path = "/tcpservice/tcp")
public class TcpServiceImpl implements TcpService {

    private static final String TAG = "TcpService";

    /**
     * Read and written from the bridge thread, the executor and the reader threads, always inside
     * synchronized(sessions), since HashMap is not thread-safe.
     */
    private final Map<String, Socket> sessions = new HashMap<>();
    /**
     * A single worker queues connects and sends, so a slow connect, up to its 5-second timeout,
     * delays the sends behind it; disconnect and getConnectStatus do not go through it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    @Override
    public void init(Context context) {
    }

    @Override
    public void handleData(String type, Activity _this, String data, String callbackid) {
        JSONObject params;
        try {
            // null data is treated as "{}", which makes sessionId "".
            params = new JSONObject(data == null ? "{}" : data);
        } catch (Exception e) {
            answer(callbackid, "{\"code\":-1,\"desc\":\"bad data\"}");
            return;
        }
        String sessionId = params.optString("sessionId");
        switch (type) {
            case Constants.ACTION_TCP_CONNECT:
                // Socket.connect blocks, so connect runs on the worker and answers from there.
                sender.execute(() -> {
                    try {
                        session(sessionId, params.optString("address"));
                        answer(callbackid, "{\"code\":200}");
                    } catch (Exception e) {
                        Timber.tag(TAG).e("connect " + sessionId + " failed:" + e.getMessage());
                        answer(callbackid, "{\"code\":-1}");
                    }
                });
                break;
            case Constants.ACTION_TCP_SEND:
                // message goes through String.valueOf, so {"message":42} sends "42" and a missing
                // message sends the text "null".
                setActionTcpSend(sessionId, String.valueOf(params.opt("message")), params.optString("address"), callbackid);
                break;
            case Constants.ACTION_TCP_DISCONNECT:
                // Closing runs at once on the calling thread; a send already queued for the
                // session opens it again if it names an address.
                close(sessionId);
                answer(callbackid, "{\"code\":200}");
                break;
            case Constants.ACTION_TCP_GETCONNECT_STATUS:
                boolean connected;
                synchronized (sessions) {
                    Socket socket = sessions.get(sessionId);
                    // A session counts as connected only if it is stored, connected and not
                    // closed.
                    connected = socket != null && socket.isConnected() && !socket.isClosed();
                }
                // quote escapes the id so the answer stays valid JSON.
                answer(callbackid, "{\"code\":200,\"data\":{\"sessionId\":" + JSONObject.quote(sessionId) + ",\"status\":" + (connected ? 1 : 0) + "}}");
                break;
            default:
                answer(callbackid, "{\"code\":-1,\"desc\":\"unsupported Tcp." + type + "\"}");
                break;
        }
    }

    @Override
    public void onMessage(String action, String data) {
        // Delivers the data to the page as a call in the Tcp namespace named by action; receive
        // always uses "onMessage".
        EventBus.getDefault().post(new JsCallH5ByNativeEvent("Tcp", action, data));
    }

    @Override
    public void setActionTcpSend(String sessionId, String message, String address, String callbackId) {
        sender.execute(() -> {
            boolean sent;
            try {
                OutputStream out = session(sessionId, address).getOutputStream();
                // The UTF-8 bytes of message are written as they are, with no framing or
                // terminator added.
                out.write(message.getBytes(StandardCharsets.UTF_8));
                out.flush();
                sent = true;
            } catch (Exception e) {
                Timber.tag(TAG).e("send on " + sessionId + " to " + address + " failed:" + e.getMessage());
                // A failed send drops the session, so the next send that names an address
                // reconnects.
                close(sessionId);
                sent = false;
            }
            answer(callbackId, sent ? "{\"code\":200}" : "{\"code\":-1}");
        });
    }

    private static void answer(String callbackId, String json) {
        // Without a callback id nothing is posted, but the action itself still runs.
        if (callbackId != null && !callbackId.isEmpty()) {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackId, json));
        }
    }

    private Socket session(String sessionId, String address) throws Exception {
        Socket socket;
        synchronized (sessions) {
            socket = sessions.get(sessionId);
            // An open stored socket is reused and address is ignored, so a different address on an
            // open session still goes to the old peer.
            if (socket != null && !socket.isClosed()) {
                return socket;
            }
        }
        int colon = address.lastIndexOf(':');
        socket = new Socket();
        // The connect timeout is 5000 ms, and the map lock is not held while connect blocks.
        socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), 5000);
        synchronized (sessions) {
            // session runs only on the single worker, so two opens for one id never overlap here.
            sessions.put(sessionId, socket);
        }
        Socket created = socket;
        Thread receiver = new Thread(() -> receive(sessionId, created), "tcp " + sessionId);
        // As a daemon, a reader blocked in read does not keep the process alive.
        receiver.setDaemon(true);
        receiver.start();
        return socket;
    }

    private void receive(String sessionId, Socket socket) {
        byte[] buffer = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            int read;
            // read returns -1 at end of stream, which ends the loop; each chunk read becomes one
            // onMessage, so one message from the device may arrive in several pieces, or several
            // messages in one.
            while ((read = in.read(buffer)) > 0) {
                String message = new String(buffer, 0, read, StandardCharsets.UTF_8);
                onMessage("onMessage", new JSONObject().put("sessionId", sessionId).put("message", message).toString());
            }
        } catch (Exception e) {
            // A closed socket here means close ended the read on purpose, so nothing is logged.
            if (!socket.isClosed()) {
                Timber.tag(TAG).e("receive on " + sessionId + " failed:" + e.getMessage());
            }
        }
        synchronized (sessions) {
            // The entry is removed only if it is still this socket, because after a disconnect the
            // id may already hold a newer session.
            if (sessions.get(sessionId) == socket) {
                sessions.remove(sessionId);
            }
        }
        try {
            socket.close();
        } catch (Exception ignored) {
            // already closed
        }
    }

    private void close(String sessionId) {
        synchronized (sessions) {
            // An unknown id does nothing; removing and closing happen under the same lock.
            Socket socket = sessions.remove(sessionId);
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                    // already closed
                }
            }
        }
    }
}
