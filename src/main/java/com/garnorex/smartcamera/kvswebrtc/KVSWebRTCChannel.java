/*
 * Requests are matched to answers by id: send takes the next number from a counter, keeps the
 * callbacks in the pending map and writes the JSON to the data channel, and answered, running on
 * the WebRTC thread, removes the entry named by the answer's id and calls either its answer or its
 * failure. peerConnection and dataChannel are shared between createSdpOffer, close and the request
 * methods, so createSdpOffer must run first; until the channel exists, every request fails at once
 * with "data channel not open". close and a closed channel fail all outstanding requests.
 */
package com.garnorex.smartcamera.kvswebrtc;

import android.content.Context;

import com.garnorex.smartcamera.kvswebrtc.signaling.DataChannelObserver;
import com.garnorex.smartcamera.kvswebrtc.signaling.SignalingListener;
import com.garnorex.smartcamera.listener.ListResultCallback;
import com.garnorex.smartcamera.listener.ResultCallback;
import com.garnorex.smartcamera.logreport.LogReportManager;
import com.garnorex.smartcamera.reporters.StatusReporter;
import com.garnorex.smartcamera.reporters.data.LiveStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * A camera's WebRTC peer for its requests over the data channel (the SD card's recordings): the
 * signaling asks for the SDP offer, the offer's connection opens the data channel, and each request is a
 * JSON message {"id", "cmd", ...} that the camera answers with the same id ("error" when it fails).
 * One connection at a time: a new offer closes the previous one. The live status of each connection
 * (progress, then success or fail) is reported to the logger.
 */
public class KVSWebRTCChannel {

    private static final String TAG = "KVSWebRTCChannel";

    /**
     * A JSONException thrown here is caught in answered and only logged, so neither callback runs.
     */
    private interface Answer {
        void onAnswer(JSONObject answer) throws JSONException;
    }

    private interface Failure {
        void onFail(String error);
    }

    private static final class Pending {
        final Answer answer;
        final Failure fail;

        Pending(Answer answer, Failure fail) {
            this.answer = answer;
            this.fail = fail;
        }
    }

    private final Context context;
    /**
     * Starts at 1 because optInt gives 0 for an answer without an "id", so such an answer matches
     * no request.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Concurrent because send runs on the caller's thread, answered on the channel's thread, and
     * failPending on close.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    /**
     * Built lazily on the first offer and reused for later ones; PeerConnectionFactory.initialize
     * is called only that first time.
     */
    private PeerConnectionFactory factory;
    /**
     * Volatile because send and requestStringResult read these without holding the lock that
     * createSdpOffer and close take.
     */
    private volatile PeerConnection peerConnection;
    private volatile DataChannel dataChannel;
    private String deviceId = "";
    private String peerId = "";

    public KVSWebRTCChannel(Context context) {
        this.context = context;
    }

    /**
     * The camera's signaling. The camera is reached directly (there is no signaling service), so it is
     * ready for an offer once connected.
     */
    public void connect(String deviceId, SignalingListener listener) {
        this.deviceId = deviceId;
        // Both callbacks run synchronously on the caller's thread before connect returns.
        listener.onConnected();
        listener.onReadyForOffer();
    }

    /** Creates the connection and its data channel, whose state and messages go to the observer. */
    public synchronized void createSdpOffer(DataChannelObserver observer) {
        // Ends any earlier connection first, so its pending requests fail with "closed" before the
        // new channel is created.
        close();
        if (factory == null) {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                    .setInjectableLogger(new WebRtcLogListener(), Logging.Severity.LS_INFO)
                    .createInitializationOptions());
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        // A new peer id per offer keys this connection's live status and log reports.
        peerId = UUID.randomUUID().toString();
        LiveStatus status = StatusReporter.getInstance().obtainStatus(peerId, deviceId);
        status.getLiveplay().markProgress();
        // Local copies keep the callbacks reporting for this connection even after a later offer
        // changes the fields.
        String device = deviceId;
        String peer = peerId;
        PeerConnection connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), state -> {
            observer.onIceConnectionChange(state);
            if (state == PeerConnection.IceConnectionState.FAILED) {
                status.getLiveplay().markFail();
                reportStatus(device, peer, status);
                observer.onError("ICE failed");
            }
        });
        // The data channel is created before the offer, so the offer includes it.
        DataChannel channel = connection.createDataChannel("data", new DataChannel.Init());
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
                DataChannel.State state = channel.state();
                // OPEN marks success and reports it before onChannelReady; CLOSED fails the
                // requests still waiting; onChannelState is called for every state, after that
                // handling.
                if (state == DataChannel.State.OPEN) {
                    status.getLiveplay().markSuccess();
                    reportStatus(device, peer, status);
                    observer.onChannelReady();
                } else if (state == DataChannel.State.CLOSED) {
                    failPending("data channel closed");
                }
                observer.onChannelState(state);
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                // Copies the remaining bytes out of the buffer; the observer gets the raw message
                // before it is matched to a request.
                byte[] bytes = new byte[buffer.data.remaining()];
                buffer.data.get(bytes);
                observer.onChannelMessage(bytes);
                answered(bytes);
            }
        });
        // The fields are set only once the observer is registered; a send made before this sees a
        // null channel.
        peerConnection = connection;
        dataChannel = channel;
        connection.createOffer(new SdpLogObserver() {
            @Override
            public void onCreateSuccess(SessionDescription offer) {
                // The offer becomes the local description; the camera's answer is set as the
                // remote one in requestStringResult.
                connection.setLocalDescription(new SdpLogObserver(), offer);
            }
        }, new MediaConstraints());
    }

    /** The camera's recordings from offset (at most limit), newest first, added to list as times (ms). */
    public void requestListResult(int offset, int limit, List list, ListResultCallback callback) {
        JSONObject request = new JSONObject();
        try {
            // Sent as, for example, {"cmd":"sdList","offset":0,"limit":20,"id":5}.
            request.put("cmd", "sdList").put("offset", offset).put("limit", limit);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(request, answer -> {
            // Without a "list" the callback still succeeds, with the list unchanged.
            JSONArray times = answer.optJSONArray("list");
            for (int i = 0; times != null && i < times.length(); i++) {
                list.add(times.getLong(i));
            }
            callback.onSuccess(list);
        }, callback::onFail);
    }

    /** A command to the camera (cmd with its value and count) that answers success or an error. */
    public void requestResult(String cmd, String value, int count, ResultCallback callback) {
        // Any answer without "error" counts as success, and its content is ignored.
        send(command(cmd, value, count), answer -> callback.onSuccess(), callback::onFail);
    }

    /**
     * A command to the camera that answers an SDP answer (a playback stream): it is set as the
     * connection's remote description and handed to the callback.
     */
    public void requestStringResult(String cmd, String value, int count, StringResultCallback callback) {
        send(command(cmd, value, count), answer -> {
            // A missing "sdp" throws here, inside answered's try.
            String sdp = answer.getString("sdp");
            // Read once; if the connection closed in the meantime, the sdp still goes to the
            // callback without being set.
            PeerConnection connection = peerConnection;
            if (connection != null) {
                connection.setRemoteDescription(new SdpLogObserver(), new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
            callback.onSuccess(sdp);
        }, callback::onFail);
    }

    public synchronized void close() {
        PeerConnection connection = peerConnection;
        // Fields are cleared before closing, so a send from this point on fails at once.
        peerConnection = null;
        dataChannel = null;
        if (connection != null) {
            connection.close();
        }
        failPending("closed");
    }

    private static JSONObject command(String cmd, String value, int count) {
        try {
            return new JSONObject().put("cmd", cmd).put("value", value).put("count", count);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(JSONObject request, Answer answer, Failure fail) {
        DataChannel channel = dataChannel;
        // The id is used up even when the send then fails.
        int id = nextId.getAndIncrement();
        try {
            request.put("id", id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Registered before sending, so an answer that arrives at once on the channel's thread
        // finds it.
        pending.put(id, new Pending(answer, fail));
        byte[] bytes = request.toString().getBytes(StandardCharsets.UTF_8);
        // channel.send returns false when the channel cannot take the message; the entry is
        // removed and the failure reported synchronously on the caller's thread.
        if (channel == null || !channel.send(new DataChannel.Buffer(ByteBuffer.wrap(bytes), false))) {
            pending.remove(id);
            fail.onFail("data channel not open");
        }
    }

    private void answered(byte[] bytes) {
        try {
            JSONObject answer = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            // Removing the entry means an answer is handled only once; a duplicate or unknown id
            // is ignored.
            Pending request = pending.remove(answer.optInt("id"));
            if (request == null) {
                return;
            }
            // An "error" key wins over any other content of the answer.
            if (answer.has("error")) {
                request.fail.onFail(answer.getString("error"));
            } else {
                request.answer.onAnswer(answer);
            }
        } catch (JSONException e) {
            Timber.tag(TAG).w("bad answer: %s", e.getMessage());
        }
    }

    private void failPending(String error) {
        // Works over a copy of the keys, and each entry is removed before its callback, so if
        // answered removes it at the same time only one of them calls it.
        for (Integer id : new ArrayList<>(pending.keySet())) {
            Pending request = pending.remove(id);
            if (request != null) {
                request.fail.onFail(error);
            }
        }
    }

    private static void reportStatus(String deviceId, String peerId, LiveStatus status) {
        // For example "status=… elapsed=… networkChange=…", with the values taken from the live
        // status at report time.
        LogReportManager.getInstance().reportEvent(deviceId, peerId, "liveplay",
                "status=" + status.getLiveplay().getStatusType() + " elapsed=" + status.getLiveplay().getElapsedMillis()
                        + " networkChange=" + status.getNetworkChange());
    }
}
