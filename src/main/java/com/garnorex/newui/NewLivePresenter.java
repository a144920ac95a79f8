package com.garnorex.newui;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.garnorex.R;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.smartcamera.bean.KVSParamBean;
import com.garnorex.smartcamera.kvswebrtc.RadarDataParser;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarFrame;
import com.garnorex.smartcamera.kvswebrtc.beans.RadarPoint;
import com.garnorex.smartcamera.listener.RadarDataCallback;
import com.garnorex.smartcamera.listener.RadarStartCallback;
import com.garnorex.smartcamera.listener.RadarStopCallback;
import com.garnorex.view.IpcWebrtcSurfaceView;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import io.reactivex.disposables.Disposable;

import garnorex.platform.playersdk.PlayerSDK;
import timber.log.Timber;

/**
 * Presenter of the live view. A TUTK camera is reached over a P2P session (IOTC/AV): its frames go to
 * PlayerSDK, which decodes them onto the fragment's surface; camera commands (PTZ, light, siren, standby,
 * sleep, quality) go as IO-control JSON, and the camera answers with its state. The view is told through
 * LiveControlView under the names its methods have there (see each call).
 */
public class NewLivePresenter {

    private static final String TAG = "NewLivePresenter";
    /** IO-control type of the JSON commands. */
    private static final int IOCTRL_JSON = 0x1000;
    /** IO-control type of the camera's radar bytes. */
    private static final int IOCTRL_RADAR = 0x1001;
    private static final int CB_FIRST_FRAME = 0;
    private static final int CB_SNAPSHOT_OK = 4;
    private static final int CB_SNAPSHOT_FAILED = 5;
    private static final int CB_VIDEO_SIZE = 6;
    private static final int CB_RECORD_ERROR = 25;
    private static final int CB_TALK_AUDIO = 30;

    /** Timings and size of the current live view. */
    public static class PlayStats {
        public long startTime;
        public long connectedTime;
        public long firstFrameReceiveTime;
        public int videoWidth;
        public int videoHeight;
        public int framesReceived;
    }

    /** Where the user is: why the live page was last left or entered. */
    public static class PageState {
        public String leaveReason = "";
        public String state = "";
    }

    /** How the live view plays: transport and quality. */
    public static class LiveConfig {
        public boolean webrtc;
        public int quality;
        public boolean muted = true;
    }

    public IpcDeviceBean device;
    public LiveConfig config;
    public String liveSession = "";
    public String reconnectInfo = "";
    public PlayStats playStats = new PlayStats();
    public boolean isStoppingPlayback;
    public boolean inCall;
    public PageState pageState = new PageState();

    private final LiveControlView view;
    private final NewLiveFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private PlayerSDK playerSDK;
    private Surface surface;
    private volatile Session session;
    private boolean webrtc;
    private boolean liveStopped;
    private boolean resumeAfterStop;
    private String productId;
    private int audioRate = 8000;
    private String recordPath;
    private volatile RadarDataCallback radarCallback;
    private final Object playerLock = new Object();
    private boolean asleep;

    public NewLivePresenter(LiveControlView view, NewLiveFragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    /** One P2P session to a camera: a frame reader and an IO-control reader. */
    private final class Session implements IpcServiceImpl.Connection {
        final String deviceId;
        final int sid;
        final int avIndex;
        volatile boolean running = true;

        Session(String deviceId, int sid, int avIndex) {
            this.deviceId = deviceId;
            this.sid = sid;
            this.avIndex = avIndex;
        }

        void start() {
            Thread frames = new Thread(this::readFrames, "live frames " + deviceId);
            frames.setDaemon(true);
            frames.start();
            Thread ioctrl = new Thread(this::readIoCtrl, "live ioctrl " + deviceId);
            ioctrl.setDaemon(true);
            ioctrl.start();
        }

        private void readFrames() {
            byte[] buf = new byte[512 * 1024];
            byte[] info = new byte[AVAPIs.FRAME_INFO_SIZE];
            while (running) {
                int n = AVAPIs.avRecvFrameData2(avIndex, buf, buf.length, null, null, info, info.length, null, null);
                if (n == AVAPIs.AV_ER_DATA_NOREADY || n == AVAPIs.AV_ER_LOSED_THIS_FRAME || n == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    continue;
                }
                if (n < 0) {
                    if (running) {
                        lost(n, "frame read failed");
                    }
                    return;
                }
                int codec = (info[0] & 0xff) | (info[1] & 0xff) << 8;
                boolean audio = (info[2] & 2) != 0;
                long pts = 0;
                for (int i = 0; i < 8; i++) pts |= (long) (info[8 + i] & 0xff) << (8 * i);
                byte[] frame = new byte[n];
                System.arraycopy(buf, 0, frame, 0, n);
                synchronized (playerLock) {
                    PlayerSDK player = playerSDK;
                    if (player == null) {
                        continue;
                    }
                    if (audio) {
                        if (!config.muted) {
                            player.soundAudio(frame, n, pts, codec);
                        }
                    } else {
                        playStats.framesReceived++;
                        player.drawVideo(frame, n, pts, 0, 0, codec);
                    }
                }
            }
        }

        private void readIoCtrl() {
            byte[] buf = new byte[16 * 1024];
            int[] type = new int[1];
            while (running) {
                int n = AVAPIs.avRecvIOCtrl(avIndex, type, buf, buf.length, 200);
                if (n == AVAPIs.AV_ER_TIMEOUT) {
                    continue;
                }
                if (n < 0) {
                    return;
                }
                if (type[0] == IOCTRL_JSON) {
                    String json = new String(buf, 0, n, StandardCharsets.UTF_8);
                    mainHandler.post(() -> onDeviceState(json));
                } else if (type[0] == IOCTRL_RADAR) {
                    byte[] bytes = new byte[n];
                    System.arraycopy(buf, 0, bytes, 0, n);
                    onRadarBytes(bytes);
                }
            }
        }

        boolean send(JSONObject command) {
            byte[] data = command.toString().getBytes(StandardCharsets.UTF_8);
            return AVAPIs.avSendIOCtrl(avIndex, IOCTRL_JSON, data, data.length) == 0;
        }

        @Override
        public String deviceId() {
            return deviceId;
        }

        @Override
        public void close(String reason) {
            Timber.tag(TAG).i("close %s: %s", deviceId, reason);
            running = false;
            AVAPIs.avClientStop(avIndex);
            IOTCAPIs.IOTC_Session_Close(sid);
            IpcServiceImpl.removeConnection(this);
            if (session == this) {
                session = null;
            }
        }

        @Override
        public boolean wake(boolean wake) {
            return send(cmd(wake ? "wake" : "sleep"));
        }

        private void lost(int code, String message) {
            close(message);
            reconnectInfo = "lost " + code;
            mainHandler.post(() -> view.showTip(code, message));
        }
    }

    private static JSONObject cmd(String name) {
        try {
            return new JSONObject().put("cmd", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject cmd(String name, String key, Object value) {
        try {
            return cmd(name).put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends on the connection's thread: a command given while the session is being set up goes once it is up. */
    private void send(JSONObject command) {
        Session current = session;
        executor.execute(() -> {
            Session s = current != null ? current : session;
            if (s == null) {
                Timber.tag(TAG).w("no session for %s", command);
                return;
            }
            s.send(command);
        });
    }

    // ---------------------------------------------------------------- player

    public LiveConfig createConfig() {
        LiveConfig c = new LiveConfig();
        c.webrtc = webrtc;
        return c;
    }

    public void setWebrtc(boolean webrtc) {
        this.webrtc = webrtc;
    }

    public void initPlayer() {
        if (playerSDK == null) {
            playerSDK = new PlayerSDK();
            playerSDK.createPlayerSDK(1, new PlayerSDK.CallBack() {
                @Override
                public int playerCallBack(int cbType, byte[] pData, int dataLen) {
                    return onPlayerCallBack(cbType, pData, dataLen);
                }

                @Override
                public void snapYUVCallback(String fileName, byte[] yuvData, int length, int pixFormat) {
                }
            });
        }
    }

    public void onSurfaceCreated(Surface surface) {
        this.surface = surface;
        if (playerSDK != null) {
            playerSDK.startDecoderPlay(surface, 0, 0);
            playerSDK.changeMuteState(config == null || config.muted);
        }
    }

    public void onSurfaceChanged(Surface surface, int width, int height) {
        if (playerSDK != null) {
            playerSDK.surfaceChanged(width, height);
        }
    }

    /** PlayerSDK's events, by type (see PlayerSDK). */
    private int onPlayerCallBack(int type, byte[] data, int len) {
        switch (type) {
            case CB_VIDEO_SIZE: {
                int width = le32(data, 20);
                int height = le32(data, 24);
                mainHandler.post(() -> onVideoSize(width, height));
                break;
            }
            case CB_FIRST_FRAME:
                mainHandler.post(this::onFirstFrameShown);
                break;
            case CB_SNAPSHOT_OK: {
                String path = new String(data, 0, len);
                mainHandler.post(() -> view.showStatusText(path));
                break;
            }
            case CB_SNAPSHOT_FAILED:
                Timber.tag(TAG).w("snapshot failed: %s", new String(data, 0, len));
                break;
            case CB_RECORD_ERROR:
                mainHandler.post(view::onPlayStop);
                break;
            case CB_TALK_AUDIO:
                sendTalk(data, len);
                break;
            default:
                break;
        }
        return 0;
    }

    private static int le32(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    private void onVideoSize(int width, int height) {
        playStats.videoWidth = width;
        playStats.videoHeight = height;
        fragment.surfaceWidth = width;
        fragment.surfaceHeight = height;
        if (fragment.surfaceView != null) {
            fragment.surfaceView.setVideoSize(width, height);
        }
    }

    private void onFirstFrameShown() {
        playStats.firstFrameReceiveTime = System.currentTimeMillis();
        // disableTalk: the live view has started (the state view gives way to the video, the controls come).
        view.disableTalk();
    }

    public void onFirstFrame() {
        if (playStats.firstFrameReceiveTime == 0) {
            playStats.firstFrameReceiveTime = System.currentTimeMillis();
        }
    }

    public boolean isPlaying() {
        return session != null && playStats.firstFrameReceiveTime > 0;
    }

    // ---------------------------------------------------------------- live

    /** Connects to the camera (P2P UID, login) and starts its stream. */
    public void startP2pLive(String deviceId, String uid, String account, String password, boolean dtls) {
        liveStopped = false;
        playStats = new PlayStats();
        playStats.startTime = System.currentTimeMillis();
        view.postLoadingState();
        executor.execute(() -> {
            mainHandler.post(() -> view.setRotation(0));
            int sid = IOTCAPIs.IOTC_Connect_ByUID(uid);
            if (sid < 0) {
                mainHandler.post(() -> view.showTip(sid, "camera offline"));
                return;
            }
            mainHandler.post(() -> view.setRotation(1));
            int avIndex = AVAPIs.avClientStart(sid, account, password, 10, new int[1], 0);
            if (avIndex < 0) {
                IOTCAPIs.IOTC_Session_Close(sid);
                mainHandler.post(() -> view.showTip(avIndex, "login failed"));
                return;
            }
            Session s = new Session(deviceId, sid, avIndex);
            liveSession = deviceId + "-" + sid;
            playStats.connectedTime = System.currentTimeMillis();
            Session old = session;
            if (old != null) {
                old.close("replaced");
            }
            session = s;
            IpcServiceImpl.addConnection(s);
            mainHandler.post(() -> {
                // a new connection is a new stream: the decoder stopped with the last one starts again
                if (playerSDK != null && surface != null) {
                    playerSDK.startDecoderPlay(surface, 0, 0);
                    playerSDK.changeMuteState(config == null || config.muted);
                }
                s.start();
                view.setRotation(2);
            });
            // the camera's firmware versions, for the upgrade prompt
            s.send(cmd("version"));
        });
    }

    public void startSharedLive(String deviceId) {
        IpcDeviceBean d = device;
        if (d != null) {
            startP2pLive(deviceId, d.p2pId, d.account, d.password, false);
        }
    }

    public void reconnectSharedDevice(String deviceId) {
        startSharedLive(deviceId);
    }

    public void reload() {
        IpcDeviceBean d = device;
        if (d != null) {
            stopLive();
            startP2pLive(d.id, d.p2pId, d.account, d.password, d.props != null && d.props.isDTLS);
        }
    }

    public void startLive() {
        reload();
    }

    public void startLive(String deviceId) {
        reload();
    }

    /** A sleeping camera: connect again and wake it (the connection closed when it went to sleep). */
    public void tapToLive(String deviceId) {
        reload();
        send(cmd("wake"));
    }

    public void stopLive() {
        Session s = session;
        if (s != null) {
            session = null;
            // after the commands already queued for it (a sleep sent just before)
            executor.execute(() -> s.close("stopLive"));
        }
        synchronized (playerLock) {
            if (playerSDK != null) {
                // the stream ends with its connection; a player only flushed would not show the next one
                playerSDK.stopDecoderPlay();
            }
        }
    }

    public void releaseLive() {
        stopLive();
        synchronized (playerLock) {
            if (playerSDK != null) {
                playerSDK.destoryPlayerSDK();
                playerSDK = null;
            }
        }
    }

    public void release() {
        releaseLive();
        executor.shutdown();
    }

    public void setLiveStopped(boolean stopped) {
        liveStopped = stopped;
    }

    public void setResumeAfterStop(boolean resume) {
        resumeAfterStop = resume;
    }

    public void pauseLive(boolean stop, boolean keepSession) {
        if (stop && !keepSession) {
            stopLive();
        }
    }

    public void leaveLive(String reason) {
        pageState.leaveReason = reason;
    }

    public void enterPage(String deviceId) {
        pageState.state = "entered";
    }

    public void onBackground() {
        pageState.state = "background";
    }

    public void updatePageState(String reason, IpcDeviceBean device, IpcWebrtcSurfaceView surfaceView) {
        pageState.state = reason;
        if (device != null && device.props != null && device.props.TurnOnOff && session == null && !webrtc) {
            reload();
        }
    }

    public void onOnlineChange(String reason, IpcDeviceBean device, IpcWebrtcSurfaceView surfaceView) {
        updatePageState(reason, device, surfaceView);
    }

    public void markDisconnected() {
        reconnectInfo = "disconnected";
    }

    public void cancelPendingTasks() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void clearListeners() {
        releaseLive();
    }

    public void powerOn() {
        send(cmd("standby", "on", false));
    }

    // ---------------------------------------------------------------- camera state

    /** The camera's state (its answer to every command): the view and the device's props follow it. */
    private void onDeviceState(String json) {
        try {
            JSONObject state = new JSONObject(json);
            if (state.has("payload")) {
                // setTitle: the camera's firmware versions (upgrade prompt).
                view.setTitle(json);
                return;
            }
            IpcDeviceBean d = device;
            if (d != null && d.props != null) {
                d.props.LightOnOff = state.optBoolean("LightOnOff", d.props.LightOnOff);
                d.props.Dimming = state.optString("Dimming", d.props.Dimming);
                d.props.sirenRing = state.optBoolean("sirenRing", d.props.sirenRing);
                d.props.TurnOnOff = state.optBoolean("TurnOnOff", d.props.TurnOnOff);
            }
            asleep = state.optBoolean("sleeping");
            // setTalking: the light's state; setLoading: the siren's state.
            view.setTalking(state.optBoolean("LightOnOff"));
            view.setLoading(state.optBoolean("sirenRing"));
            if (state.has("quality")) {
                view.setSpeed(state.optInt("quality"));
            }
            JSONObject crop = state.optJSONObject("crop");
            if (crop != null && playStats.videoWidth > 0) {
                // setCropRegion: the part of the picture a focusing camera follows, zoomed to; the video's
                // width and height, then the crop's x, y, width and height (as the fragment reads them).
                view.setCropRegion(playStats.videoWidth, playStats.videoHeight, crop.optInt("x"), crop.optInt("y"),
                        crop.optInt("w"), crop.optInt("h"));
            }
        } catch (JSONException e) {
            Timber.tag(TAG).w(e, "camera state");
        }
    }

    /** A property change the cloud pushed over MQTT (already applied to the device by the page). */
    public void handlePartialUpdate(JSONObject update) {
        JSONObject props = update.optJSONObject("props");
        if (props != null && props.has("TurnOnOff") && !props.optBoolean("TurnOnOff")) {
            stopLive();
        }
    }

    // ---------------------------------------------------------------- PTZ

    /** dir: 1 up, 2 down, 3 left, 6 right. */
    public void ptzMove(int dir) {
        send(cmd("ptz", "dir", dir));
    }

    public void stopPtz() {
        send(cmd("ptz", "dir", 0));
    }

    public void startPtzMove(int dir) {
        ptzMove(dir);
    }

    public void stopPtzMove() {
        stopPtz();
    }

    // ---------------------------------------------------------------- audio, talk

    public void setAudioRate(int rate) {
        audioRate = rate;
    }

    public void setMute(boolean mute) {
        if (config != null) {
            config.muted = mute;
        }
        if (playerSDK != null) {
            playerSDK.changeMuteState(mute);
        }
    }

    public void setMuted(boolean mute) {
        setMute(mute);
    }

    /** Two-way talk: the microphone's audio, encoded by the player, goes to the camera. */
    public void startTalk(String talkMode) {
        if (playerSDK == null || playerSDK.startAudioCapture(audioRate, 1, 16) != 0) {
            return;
        }
        inCall = true;
        // showFullscreenHint: talk has started.
        view.showFullscreenHint();
    }

    private void sendTalk(byte[] data, int len) {
        Session s = session;
        if (s == null || !inCall) {
            return;
        }
        byte[] info = new byte[AVAPIs.FRAME_INFO_SIZE];
        info[0] = (byte) PlayerSDK.AUDIO_CODEC_G711A;
        info[2] = 2;
        AVAPIs.avSendAudioData(s.avIndex, data, len, info, info.length);
    }

    public void stopTalk() {
        if (!inCall) {
            return;
        }
        inCall = false;
        if (playerSDK != null) {
            playerSDK.stopAudioCapture();
        }
        // clearOverlay: talk has stopped.
        view.clearOverlay();
    }

    public void stopTalk(String error) {
        stopTalk();
    }

    public void stopTalking() {
        stopTalk();
    }

    // ---------------------------------------------------------------- snapshot, record

    private File mediaDir() {
        File dir = new File(fragment.requireContext().getExternalFilesDir(null), "ipc");
        dir.mkdirs();
        return dir;
    }

    /** A picture of the live view to a file; cached: kept only as the page's last picture. */
    public void takeSnapshot(String deviceId, boolean cached, IpcWebrtcSurfaceView surfaceView) {
        if (playerSDK == null) {
            return;
        }
        String path = new File(mediaDir(), (cached ? "cache_" : "snap_") + deviceId + "_" + System.currentTimeMillis() + ".png").getPath();
        playerSDK.snapshot(path, 0);
    }

    /** The record button: records the stream to a file. */
    public void takeSnapshot(String deviceId) {
        startRecord(deviceId);
    }

    public void startRecord(String deviceId) {
        if (playerSDK == null) {
            return;
        }
        recordPath = new File(mediaDir(), "record_" + deviceId + "_" + System.currentTimeMillis() + ".ts").getPath();
        if (playerSDK.startRecoder(recordPath, 0, 0) == 0) {
            // enableTalk: the record timer starts.
            view.enableTalk();
        }
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void stopRecord(String deviceId) {
        if (playerSDK != null && recordPath != null) {
            playerSDK.stopRecoder(recordPath);
            // onPlayStop: the record timer stops.
            view.onPlayStop();
        }
    }

    public void stopRecord(IPCLiveAction action) {
        stopRecord(device != null ? device.id : "");
    }

    public void stopRecording(IPCLiveAction action) {
        stopRecord(action);
    }

    public void stopRecordAction(IPCLiveAction action) {
        stopRecord(action);
    }

    // ---------------------------------------------------------------- camera commands

    public void setQuality(int quality, boolean fromUser) {
        if (config != null) {
            config.quality = quality;
        }
        send(cmd("quality", "value", quality));
    }

    public void changeQuality(int quality, boolean fromUser) {
        setQuality(quality, fromUser);
    }

    public void setStreamFocusing(boolean focusing) {
        send(cmd("focus", "on", focusing));
    }

    public void setWebRtcFocusing(boolean focusing) {
        setStreamFocusing(focusing);
    }

    public void turnOnLight(String deviceId) {
        send(cmd("light", "on", true));
    }

    public void turnOffLight(String deviceId) {
        send(cmd("light", "on", false));
    }

    public void turnLightOn(String deviceId) {
        turnOnLight(deviceId);
    }

    public void turnLightOff(String deviceId) {
        turnOffLight(deviceId);
    }

    public void turnOn(String deviceId) {
        turnOnLight(deviceId);
    }

    public void turnOff(String deviceId) {
        turnOffLight(deviceId);
    }

    public void setLightBrightness(String deviceId, int brightness) {
        send(cmd("light", "brightness", brightness));
    }

    public void setBrightness(String deviceId, int brightness) {
        setLightBrightness(deviceId, brightness);
    }

    public void turnOnAlarm(String deviceId) {
        send(cmd("siren", "on", true));
    }

    public void stopAlarm(String deviceId) {
        send(cmd("siren", "on", false));
    }

    public void disarm(String deviceId) {
        stopAlarm(deviceId);
    }

    /** on: the camera's TurnOnOff (the standby controls turn an off camera on and an on camera off). */
    public void setStandby(String deviceId, boolean on) {
        if (session == null && on && device != null) {
            // the live connection closed when the camera went off: connect again and turn it on
            reload();
            send(cmd("standby", "on", false));
            return;
        }
        send(cmd("standby", "on", !on));
    }

    public void setCameraSwitch(String deviceId, boolean on) {
        setStandby(deviceId, on);
    }

    public void sleepCamera(String reason) {
        send(cmd("sleep"));
    }

    public void sleepDevice() {
        sleepCamera("sleepDevice");
    }

    public void sleepDevice(String deviceId, boolean sleep) {
        send(cmd(sleep ? "sleep" : "wake"));
    }

    public void wakeUp(String deviceId) {
        send(cmd("wake"));
    }

    public void wakeUpDevice() {
        wakeUp(device != null ? device.id : "");
    }

    public void wakeUpDevice(String deviceId) {
        wakeUp(deviceId);
    }

    public void wakeUpSharedDevice(String deviceId) {
        wakeUp(deviceId);
    }

    public void upgradeLowPowerDevice(String deviceId) {
        wakeUp(deviceId);
    }

    public void rebootDevice(String deviceId) {
        send(cmd("reboot"));
    }

    // ---------------------------------------------------------------- radar

    /** Radar track: the camera sends its radar bytes; their points go to the callback as frames. */
    public void startRadar(RadarStartCallback startCallback, RadarDataCallback dataCallback) {
        if (session == null) {
            startCallback.onFailure(-1);
            return;
        }
        radarCallback = dataCallback;
        send(cmd("radar", "on", true));
        startCallback.onSuccess();
    }

    public void stopRadar(String reason, RadarStopCallback callback) {
        radarCallback = null;
        if (session == null) {
            callback.onFailure(-1);
            return;
        }
        send(cmd("radar", "on", false));
        callback.onSuccess();
    }

    private void onRadarBytes(byte[] bytes) {
        new RadarDataParser().parsePoints(bytes, (timestamp, points) -> {
            List<RadarFrame> frames = new ArrayList<>();
            for (RadarPoint point : points) {
                frames.add(new RadarFrame(point.timestamp, point.pointId + ":" + point.x + "," + point.y));
            }
            mainHandler.post(() -> {
                RadarDataCallback callback = radarCallback;
                if (callback != null) {
                    callback.onRadarData(System.currentTimeMillis(), frames);
                }
            });
        });
    }

    // ---------------------------------------------------------------- cloud and WebRTC

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOverlayText(String deviceId) {
        return "";
    }

    /** The overlay's text when the live view stops: the camera off or asleep, else why its connection ended. */
    public String getStateText(String deviceId) {
        IpcDeviceBean d = device;
        if (d != null && d.props != null && !d.props.TurnOnOff) {
            return fragment.getString(R.string.turnon_tips_title);
        }
        return asleep ? fragment.getString(R.string.lds_sleep) : reconnectInfo;
    }

    public String getLiveStateText(String deviceId) {
        return getStateText(deviceId);
    }

    public void logEvent(String event) {
        Timber.tag(TAG).i(event);
    }

    public void reportDeviceOpen(String deviceId) {
        logEvent("open " + deviceId);
    }

    /** Nothing to do: the controls' hiding asks nothing of the camera or the cloud. */
    public void onControlsHidden() {
    }

    public void onPlayStarted() {
        logEvent("play started");
    }

    /** Nothing to do: the tips dialog's confirm (the fragment's onTipsDialogConfirm) has no caller and no result. */
    public void handleTipsConfirm() {
    }

    /** Nothing to do: cloud recordings would go to a CloudPlaybackView, and the live view shows none. */
    public void startPlayback(String deviceId) {
    }

    public void stopPlayback() {
        isStoppingPlayback = false;
    }

    /** The owner's banners: the cloud subscription about to expire, a trial package to redeem. */
    public void loadOwnerInfo(String deviceId, String houseId) {
        JSONObject body = body("deviceId", deviceId, "houseId", houseId);
        // showNotice: the subscription's expiry notice (PackageExpireRemindBean).
        cloud("/api/ipc/package/getExpireRemind", body, view::showNotice);
        // setMuteState: whether the camera has a trial package, and its code to redeem.
        cloud("/api/ipc/package/getTrialPackage", body, json -> {
            JSONObject data = json(json).optJSONObject("data");
            view.setMuteState(data != null && data.optBoolean("hasTrialPackage"), data != null ? data.optString("code") : "");
        });
    }

    /** A request body of keys and values. */
    private static JSONObject body(String... pairs) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                body.put(pairs[i], pairs[i + 1]);
            }
            return body;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A request to the cloud (setting httpServer); its answer goes to the view on the main thread. */
    private void cloud(String path, JSONObject body, Consumer<String> answer) {
        String httpServer = SharePreferenceUtils.getPrefString(fragment.requireContext(), "httpServer", "");
        RequestManager.getInstance().postJsonDefault(fragment.requireContext(), null, httpServer + path, null, body.toString(), new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                Timber.tag(TAG).w("%s failed: %s", path, error.getMsg());
            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(Object o) {
                mainHandler.post(() -> {
                    if (fragment.isAdded()) {
                        answer.accept(String.valueOf(o));
                    }
                });
            }
        });
    }

    /** The owner's operation items from the cloud; setCapturing: the AI item while AI protection isn't bought. */
    public void loadOwnerOpItems(String deviceId, String houseId) {
        cloud("/api/ipc/product/getOpItems", body("deviceId", deviceId, "houseId", houseId), json -> {
            JSONObject data = json(json).optJSONObject("data");
            if (data != null) {
                view.setCapturing(data.optBoolean("capturing"), data.optBoolean("hasSimCard"));
            }
        });
    }

    /** The join-group tip: showCodec takes the camera's brands (the tip is for one brand's users; a bad answer hides it). */
    public void loadJoinGroupInfo(String deviceId) {
        cloud("/api/ipc/product/getBrands", body("deviceId", deviceId), json -> view.showCodec(String.valueOf(json(json).optJSONArray("data"))));
    }

    /** The camera's upgrade info; showDialog: the upgrade entry and prompt when one is open. */
    public void requestDeviceInfo(String deviceId) {
        cloud("/api/ipc/product/getUpgradeInfo", body("deviceId", deviceId), view::showDialog);
    }

    /** The alarm sheet's disarm: the auto alarm ends and the siren stops (the camera's answer closes the sheet). */
    public void requestOperation(String deviceId) {
        if (device != null && device.props != null) {
            device.props.alarmType = 0;
        }
        disarm(deviceId);
    }

    /** The products the cloud recommends for the camera's model. */
    public void requestRecommend(String modelId) {
        // showSubtitle: the recommended products (ProductRecommend).
        cloud("/api/ipc/product/getRecommend", body("modelId", modelId), view::showSubtitle);
    }

    /** The renewal dialog's OK: the cloud renews the camera's package; showBadge: the expiry notice goes. */
    public void renewService(String serviceId) {
        cloud("/api/ipc/package/renew", body("deviceId", device != null ? device.id : "", "packageId", serviceId), view::showBadge);
    }

    // no WebRTC stream here (TUTK only): nothing to refresh
    public void refreshWebRtcStream() {
    }

    // no WebRTC stream here (TUTK only): nothing to reset
    public void resetStream() {
    }

    public void requestLiveParams(IpcDeviceBean device, String reason) {
        // pauseStream: no WebRTC parameters can be had here; the view retries, then reports.
        mainHandler.post(view::pauseStream);
    }

    public void initWebrtcSignaling(String deviceId, String uid, String wss, String password, boolean dtls) {
        logEvent("WebRTC signaling is not available");
    }

    public void connectWebrtc(IpcDeviceBean device, String reason) {
        requestLiveParams(device, reason);
    }

    public void connectLdsWebrtc(IpcDeviceBean device, KVSParamBean param, IpcWebrtcSurfaceView surfaceView, boolean retry, String reason) {
        requestLiveParams(device, reason);
    }

    public void connectLdsLive(IpcDeviceBean device, KVSParamBean param, IpcWebrtcSurfaceView surfaceView, boolean retry, String reason) {
        requestLiveParams(device, reason);
    }

    public void startStream(IpcDeviceBean device, String reason) {
        requestLiveParams(device, reason);
    }

    public void startWebrtc(IpcDeviceBean device, KVSParamBean param, IpcWebrtcSurfaceView surfaceView, boolean retry, String reason) {
        requestLiveParams(device, reason);
    }

    public void startPlay(IpcDeviceBean device, KVSParamBean param, IpcWebrtcSurfaceView surfaceView, boolean retry, String reason) {
        requestLiveParams(device, reason);
    }

    public void startWebrtcStream(IpcDeviceBean device, KVSParamBean param, IpcWebrtcSurfaceView surfaceView, boolean retry, String reason) {
        requestLiveParams(device, reason);
    }

    public void disconnect(Object peer, boolean release, String reason) {
        stopLive();
    }

    public void closeConnection(Object peer, boolean release, String reason) {
        disconnect(peer, release, reason);
    }

    // no WebRTC signaling here (TUTK only): nothing to disconnect
    public void disconnectSignaling() {
    }

    public void stopWebrtc(IpcWebrtcSurfaceView surfaceView, boolean release, String reason) {
        stopLive();
    }

    public void stopWebrtcStream(IpcWebrtcSurfaceView surfaceView, boolean release, String reason) {
        stopLive();
    }

    public void stopStream(IpcWebrtcSurfaceView surfaceView, boolean release, String reason) {
        stopLive();
    }

    public void pauseStream(boolean pause) {
        pauseLive(pause, false);
    }

    public void releaseStream() {
        releaseLive();
    }
}
