/*
 * Sends rhythm frames over a TCP session through a service looked up via ARouter, stamping each
 * payload with a sequence number. After each send, a copy wrapped with an OK ack, the device id
 * and the session id is fed back through the service's onMessage, at most once per 700 ms. The
 * enable and theme setters do nothing here.
 */
package com.garnorex.sender;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.serviceinterface.TcpService;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpRhythmSender extends RhythmSender {

    private String sessionId;

    private String address;

    /**
     * Sequence counter seeded by the constructor; each send adds 3, so a seed of 10 yields 13,
     * then 16.
     */
    AtomicLong ascNumber;

    private String devId;

    /**
     * Starts at 0, so the first send always passes the 700 ms check.
     */
    long lastSendTime = 0L;

    TcpService tcpService;

    public TcpRhythmSender(String sessionId, String address, long ascNumber, String devId) {
        this.sessionId = sessionId;
        this.address = address;
        this.ascNumber = new AtomicLong(ascNumber);
        this.devId = devId;
        this.lastSendTime = 0L;
        tcpService = ARouter.getInstance().navigation(TcpService.class);
    }

    private JSONObject wrapMessage(JSONObject message) {
        JSONObject object = new JSONObject();
        try {
            JSONObject ack = new JSONObject();
            ack.put("code", 200).put("desc", "OK");
            // This changes the caller's message in place. If there is no payload object, the
            // exception skips the final put and an empty object is returned.
            message.put("ack", ack);
            JSONObject payload = message.getJSONObject("payload");
            payload.put("ascNumber", ascNumber.get());
            payload.put("devId", devId);
            message.put("payload", payload);
            object.put("message", message).put("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private long nextAscNumber() {
        return ascNumber.addAndGet(3L);
    }

    // Echoes the sent message back to local listeners, at most once every 700 ms.
    private void sendThrottled(JSONObject message) {
        // The comparison is strict: after an echo at 1000 ms, a send at 1700 ms is skipped and one
        // at 1701 ms is echoed.
        if (System.currentTimeMillis() - lastSendTime > 700L) {
            JSONObject object = wrapMessage(message);
            if (tcpService != null)
                tcpService.onMessage("onMessage", object.toString());
            lastSendTime = System.currentTimeMillis();
        }
    }

    @Override
    public void sendRhythm(String action, JSONObject message) {
        if (tcpService != null) {
            long ascNumber = nextAscNumber();
            try {
                message.getJSONObject("payload").put("ascNumber", ascNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tcpService.setActionTcpSend(sessionId, message.toString(), address, "");
            sendThrottled(message);
        }
    }

    @Override
    public void setRhythmEnable(String mac, String deviceId, byte value, HttpCallback callback) {

    }

    @Override
    public void setRhythmTheme(String mac, String deviceId, int[] theme) {

    }
}
