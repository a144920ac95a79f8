/*
 * Drives lights from the microphone: handleData routes page calls, and start builds a RhythmDevice
 * per supported entry, opens a 16 kHz AudioRecord, switches the devices on and schedules tick
 * every 30 ms on one thread; stop shuts all of that down. Each tick reads one window, measures
 * volume and crests, runs fft, queues an AudioData on every Lua-UDP device's cache, and every ten
 * windows hands a two-effect frame to sendFrame for BLE-mesh and TCP senders. start and stop share
 * the object lock; tick reads shared fields without it, relying on running being replaced whole
 * and rhythm being volatile.
 */
package com.garnorex.serviceimpl.musicrhythm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.bean.AmpDotBean;
import com.garnorex.bean.Band;
import com.garnorex.bean.FftResult;
import com.garnorex.bean.IRhyDevice;
import com.garnorex.bean.RhyBLEMeshDevice;
import com.garnorex.bean.RhyLuaUDPDevice;
import com.garnorex.event.VoiceEvent;
import com.garnorex.lua.AudioData;
import com.garnorex.sender.RhythmSender;
import com.garnorex.sender.TcpRhythmSender;
import com.garnorex.serviceinterface.LightsRhythmService;
import com.garnorex.serviceinterface.LuaEffectService;
import com.garnorex.serviceinterface.event.JsBridgeCallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import timber.log.Timber;

/**
 * Music rhythm (page service VoiceRhythm): the lights follow the microphone.
 * <ul>
 * <li>start {devices: [{protocolType, protocolData, pixelInfoList, pixelCount, effectModeParam}]}:
 * BLEMesh (protocolData mac or groupId; private group control when every light of it has a device
 * index), LUA-UDP (protocolData groupId, the lights' ip in pixelInfoList, isMajor the one that
 * keeps the clock), TCP (protocolData sessionId, address host:port, ascNumber, devId).</li>
 * <li>stop; getRhythmDevices, isRhythm, isMeshRhythm.</li>
 * </ul>
 * Every 30 ms one window of the microphone (16 kHz mono) is analysed: volume, the peak frequency
 * and 16 band levels (FFT), and whether it is a crest (louder than 1.5 times the last second). Each
 * window goes to the Lua lights as an audio feature frame; the BLE and TCP lights get a frame of
 * two effects {dimming (volume), color (by the peak's band), fading} every 300 ms.
 */
@Route(path = "/musicrhythm/rhythm")
public class LightsRhythmServiceImpl implements LightsRhythmService {

    private static final String TAG = "LightsRhythmService";

    private static final String BLE_MESH = "BLEMesh";
    private static final String LUA_UDP = "LUA-UDP";
    private static final String TCP = "TCP";

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_MS = 30;
    /**
     * 480 samples: 16000 per second times 30 ms.
     */
    private static final int WINDOW = SAMPLE_RATE * FRAME_MS / 1000;
    /**
     * Smallest power of two above WINDOW; the last 32 points stay zero, and each bin spans 16000 /
     * 512 = 31.25 Hz.
     */
    private static final int FFT_SIZE = 512;
    /** An effect sums up 5 windows (150 ms); a BLE/TCP frame carries two. */
    private static final int WINDOWS_PER_EFFECT = 5;
    /**
     * Ten windows, 300 ms, pass between frames sent to BLE and TCP devices.
     */
    private static final int EFFECTS_PER_FRAME = 2;
    /** Colours of the low, middle and high bands. */
    private static final int[] THEME = {0xFF0000, 0x00FF00, 0x0000FF};

    private Context context;
    private final Band[] bands = new Band[16];

    /**
     * Volatile because page queries read it from other threads while start and stop change it
     * under the lock.
     */
    private volatile boolean rhythm;
    /**
     * Never mutated after assignment: start and stop swap in a whole new list, so tick and the
     * query methods iterate a stable list.
     */
    private volatile List<RhythmDevice> running = new ArrayList<>();
    private AudioRecord audioRecord;
    private ScheduledExecutorService ticker;

    // analysis state, ticker thread only
    private final short[] samples = new short[WINDOW];
    /**
     * Crest history: entries older than one second are dropped from the front before each mean.
     */
    private final ArrayDeque<AmpDotBean> lastSecond = new ArrayDeque<>();
    private final List<JSONObject> effects = new ArrayList<>();
    private int windowCount;
    /**
     * Loudest volume and its colour so far in the current effect; start does not reset them, since
     * window 0 overwrites both.
     */
    private double effectVolume;
    private int effectColor;

    /** One device (or group) that follows the rhythm: the page's entry and its sender. */
    private static class RhythmDevice {
        JSONObject json;
        String protocolType;
        IRhyDevice device;
        RhythmSender sender;
        /**
         * Never null after create: a missing protocolData becomes an empty object, so optString
         * lookups give empty strings.
         */
        JSONObject protocolData;
        /** The BLE lights' macs; private group control when every one has a device index. */
        Set<String> macs = new LinkedHashSet<>();
        boolean privateGroup;
    }

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        // 16 bands, log-spaced from 60 Hz to 8 kHz
        for (int i = 0; i < bands.length; i++) {
            bands[i] = new Band();
            // Band i spans 60·(8000/60)^(i/16) up to the ceiling of the next edge, so band 0 is
            // 60..82 Hz and each edge is about 36% above the last.
            bands[i].minFreq = (int) (60 * Math.pow(8000 / 60d, i / 16d));
            bands[i].maxFreq = (int) Math.ceil(60 * Math.pow(8000 / 60d, (i + 1) / 16d));
        }
    }

    @Override
    public void handleData(String callbackId, Activity activity, String action, String data) {
        try {
            switch (action) {
                case "start":
                    String error = start(new JSONObject(data));
                    // start returns null on success or the reason text, which becomes desc.
                    answer(callbackId, error == null ? new JSONObject().put("code", 200)
                            : new JSONObject().put("code", -1).put("desc", error));
                    break;
                case "stop":
                    stop();
                    answer(callbackId, new JSONObject().put("code", 200));
                    break;
                case "getRhythmDevices":
                    answer(callbackId, new JSONObject().put("code", 200).put("data", getRhythmDevices()));
                    break;
                case "isRhythm":
                    answer(callbackId, new JSONObject().put("code", 200).put("data", isRhythm()));
                    break;
                case "isMeshRhythm":
                    answer(callbackId, new JSONObject().put("code", 200).put("data", isMeshRhythm()));
                    break;
                default:
                    answer(callbackId, new JSONObject().put("code", -1).put("desc", "unsupported VoiceRhythm." + action));
                    break;
            }
        } catch (JSONException e) {
            Timber.tag(TAG).e(e, "handleData %s", action);
            // Any JSONException in the branches above, such as a devices entry that is not an
            // object, gets this fixed reply.
            answer(callbackId, "{\"code\":-1,\"desc\":\"bad params\"}");
        }
    }

    @Override
    public JSONArray getRhythmDevices() {
        JSONArray devices = new JSONArray();
        for (RhythmDevice device : running) {
            devices.put(device.json);
        }
        return devices;
    }

    @Override
    public boolean isRhythm() {
        return rhythm;
    }

    @Override
    public boolean isMeshRhythm() {
        if (rhythm) {
            for (RhythmDevice device : running) {
                if (BLE_MESH.equals(device.protocolType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the rhythm of params' devices (a running one stops first); null, or why it did not start. */
    public synchronized String start(JSONObject params) throws JSONException {
        JSONArray devices = params.optJSONArray("devices");
        // These early returns come before stop, so an active session keeps running when the new
        // request lacks devices or permission.
        if (devices == null || devices.length() == 0) {
            return "no devices";
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return "no RECORD_AUDIO permission";
        }
        // Stops any previous session first; from here on, a failure below leaves no session
        // running.
        stop();
        List<RhythmDevice> created = new ArrayList<>();
        for (int i = 0; i < devices.length(); i++) {
            // Unsupported protocol types come back null and are dropped; start goes on if at least
            // one device is created.
            RhythmDevice device = create(devices.getJSONObject(i));
            if (device != null) {
                created.add(device);
            }
        }
        if (created.isEmpty()) {
            return "no supported device";
        }
        // At least four windows of 16-bit samples: 480 × 2 bytes × 4 = 3840 bytes, or the platform
        // minimum if larger.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), WINDOW * 2 * 4);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A constructed AudioRecord can still fail to initialise; it is released and no device is
        // switched on.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return "microphone unavailable";
        }
        record.startRecording();
        audioRecord = record;
        // TCP devices have no device object and need no switch-on; they only receive frames from
        // sendFrame.
        for (RhythmDevice device : created) {
            if (BLE_MESH.equals(device.protocolType)) {
                enable(device, (byte) 1);
            } else if (device.device instanceof RhyLuaUDPDevice) {
                device.device.start();
                device.device.isRunning.set(true);
            }
        }
        // The list is published before the ticker starts, so the first tick already sees every
        // device.
        running = created;
        rhythm = true;
        // Analysis state restarts for the new session; the ticker is not running yet, so these
        // writes cannot race with tick.
        windowCount = 0;
        lastSecond.clear();
        effects.clear();
        ticker = Executors.newSingleThreadScheduledExecutor();
        // Runs at once and then every 30 ms; the blocking read in tick also paces it to the
        // microphone.
        ticker.scheduleAtFixedRate(this::tick, 0, FRAME_MS, TimeUnit.MILLISECONDS);
        Timber.tag(TAG).i("rhythm started, %d devices", created.size());
        return null;
    }

    /** Ends the rhythm: the microphone stops, the BLE lights' rhythm is turned off, the senders stop. */
    public synchronized void stop() {
        if (ticker != null) {
            // The ticker is stopped and awaited, for up to one second, before the AudioRecord is
            // released, so a tick in progress normally finishes first; shutdownNow also drops
            // later runs.
            ticker.shutdownNow();
            try {
                ticker.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ticker = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        // Mesh lights are switched off with the same group or private-group addressing used to
        // switch them on.
        for (RhythmDevice device : running) {
            if (BLE_MESH.equals(device.protocolType)) {
                enable(device, (byte) 0);
            } else if (device.device instanceof RhyLuaUDPDevice) {
                device.device.stop();
            }
        }
        running = new ArrayList<>();
        rhythm = false;
    }

    private RhythmDevice create(JSONObject json) {
        RhythmDevice device = new RhythmDevice();
        device.json = json;
        device.protocolType = json.optString("protocolType");
        device.protocolData = json.optJSONObject("protocolData");
        if (device.protocolData == null) {
            device.protocolData = new JSONObject();
        }
        JSONArray pixels = json.optJSONArray("pixelInfoList");
        switch (device.protocolType) {
            case BLE_MESH: {
                if (device.protocolData.has("mac")) {
                    device.macs.add(device.protocolData.optString("mac"));
                }
                for (int i = 0; pixels != null && i < pixels.length(); i++) {
                    // Entries that are not objects or lack a mac are skipped; the set drops
                    // duplicates, e.g. the device's own mac repeated in the pixel list, and keeps
                    // first-seen order.
                    String mac = pixels.optJSONObject(i) == null ? "" : pixels.optJSONObject(i).optString("mac");
                    if (!mac.isEmpty()) {
                        device.macs.add(mac);
                    }
                }
                // Private group control needs at least one mac; the loop below clears it when any
                // mac's cached info does not support it.
                device.privateGroup = !device.macs.isEmpty();
                for (String mac : device.macs) {
                    DeviceInfoFileCacheInstance.DeviceInfo info = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(mac);
                    device.privateGroup &= info.cachePrivateGroupControlInfo.deviceSupportedV1(mac);
                }
                RhyBLEMeshDevice meshDevice = new RhyBLEMeshDevice(json.optString("id"), json.optString("name"), device.protocolData, device.macs);
                device.device = meshDevice;
                device.sender = meshDevice.getSender();
                return device;
            }
            case LUA_UDP: {
                LuaEffectService luaEffectService = ARouter.getInstance().navigation(LuaEffectService.class);
                JSONObject luaEngineParam = luaEffectService == null ? null : luaEffectService.convertParamToLuaEngineParam(json);
                // Without a LuaEffectService the engine parameter is null; pixelCount falls back
                // to the pixel list's length, or 0 without a list.
                RhyLuaUDPDevice udpDevice = new RhyLuaUDPDevice(json.optString("id"), json.optString("name"), device.protocolData,
                        pixels, json.optInt("pixelCount", pixels == null ? 0 : pixels.length()), luaEngineParam);
                device.device = udpDevice;
                device.sender = udpDevice.getSender();
                return device;
            }
            case TCP:
                // TCP entries get only a sender; device stays null, so start, stop and tick skip
                // them and only sendFrame reaches them through protocolType.
                device.sender = new TcpRhythmSender(device.protocolData.optString("sessionId"), device.protocolData.optString("address"),
                        device.protocolData.optLong("ascNumber"), device.protocolData.optString("devId"));
                return device;
            default:
                Timber.tag(TAG).w("unsupported protocolType %s", device.protocolType);
                return null;
        }
    }

    /** Turns the rhythm of a BLE device on (1) or off (0). */
    private void enable(RhythmDevice device, byte value) {
        // Private groups are addressed by their mac set with the V3 call; otherwise by the entry's
        // own mac and groupId.
        if (device.privateGroup) {
            device.sender.setRhythmEnableV3(device.macs, value, null);
        } else {
            device.sender.setRhythmEnable(device.protocolData.optString("mac"), device.protocolData.optString("groupId"), value, null);
        }
    }

    /** One window of the microphone, to every device. */
    private void tick() {
        try {
            // Read once into a local, since stop may clear the field from another thread.
            AudioRecord record = audioRecord;
            if (record == null) {
                return;
            }
            int read = 0;
            // Loops until a full 480-sample window is in; an error code or a zero-length read
            // drops the window.
            while (read < WINDOW) {
                int n = record.read(samples, read, WINDOW - read);
                if (n <= 0) {
                    return;
                }
                read += n;
            }
            long now = System.currentTimeMillis();
            double sum = 0;
            for (short sample : samples) {
                double value = sample / 32768d;
                sum += value * value;
            }
            double rms = Math.sqrt(sum / WINDOW);
            // Silence would give log10(0), so it is pinned at -100 dB.
            double db = rms > 0 ? 20 * Math.log10(rms) : -100;
            // Maps -60 dB to 0 and 0 dB to 100, clamped; e.g. rms 0.1 is -20 dB, volume 66.7.
            double volume = Math.max(0, Math.min(100, (db + 60) * 100 / 60));
            FftResult fft = fft(samples);

            double mean = 0;
            // Drops entries more than 1000 ms older than this window before the mean is taken.
            while (!lastSecond.isEmpty() && now - lastSecond.peekFirst().timestamp > 1000) {
                lastSecond.pollFirst();
            }
            for (AmpDotBean dot : lastSecond) {
                // Dividing each term by the size sums to the mean; with an empty history the mean
                // is 0.
                mean += dot.amplitude / lastSecond.size();
            }
            // Needs volume above 10 and an rms 1.5 times the mean; after an empty history any
            // window above volume 10 counts, since its rms is above 0.
            boolean crest = volume > 10 && rms > 1.5 * mean;
            // The current window joins the history only after it is judged, so it never raises its
            // own threshold.
            lastSecond.add(new AmpDotBean(fft.resultFreq, rms, now));
            EventBus.getDefault().post(new VoiceEvent(volume, db, crest));

            AudioData audio = new AudioData();
            audio.type = 1;
            // Narrowed to a byte, the index wraps every 256 windows; level and priority fit, as
            // volume is 0..100.
            audio.index = (byte) windowCount;
            audio.feature = Math.round(fft.resultFreq);
            audio.level = (byte) volume;
            audio.enabled = crest;
            audio.keyFrame = crest;
            audio.priority = (byte) volume;
            audio.extra = new byte[fft.simpleAmpArr.length];
            for (int i = 0; i < fft.simpleAmpArr.length; i++) {
                // Each band level is kept in the low eight bits of a byte.
                audio.extra[i] = (byte) fft.simpleAmpArr[i];
            }
            for (RhythmDevice device : running) {
                if (device.device instanceof RhyLuaUDPDevice) {
                    RhyLuaUDPDevice udpDevice = (RhyLuaUDPDevice) device.device;
                    synchronized (udpDevice.audioDataCache) {
                        udpDevice.audioDataCache.add(audio);
                    }
                }
            }

            // the loudest window of an effect gives its dimming and colour
            if (windowCount % WINDOWS_PER_EFFECT == 0 || volume > effectVolume) {
                // Taken on the first window of each group of five, replacing the last effect's
                // values, and on later windows only when louder.
                effectVolume = volume;
                // Maps 16 bands onto 3 colours: peak band 0..5 gives red, 6..10 green, 11..15 blue
                // (e.g. 11 × 3 / 16 = 2).
                effectColor = THEME[peakBand(fft) * THEME.length / bands.length];
            }
            windowCount++;
            // After windows 0..4 (count 5) one 150 ms effect is added; at count 10 the second
            // completes a frame, so frames go out every 300 ms.
            if (windowCount % WINDOWS_PER_EFFECT == 0) {
                effects.add(new JSONObject().put("dimming", (int) Math.round(effectVolume)).put("color", effectColor)
                        .put("fading", WINDOWS_PER_EFFECT * FRAME_MS));
                if (effects.size() == EFFECTS_PER_FRAME) {
                    sendFrame(new JSONArray(effects));
                    effects.clear();
                }
            }
        } catch (Exception e) {
            // A failure loses only this window; catching it keeps the scheduled task alive, since
            // an uncaught exception would cancel later runs.
            Timber.tag(TAG).e(e, "rhythm tick");
        }
    }

    /** A frame of effects to the BLE and TCP devices. */
    private void sendFrame(JSONArray frameEffects) throws JSONException {
        for (RhythmDevice device : running) {
            if (BLE_MESH.equals(device.protocolType)) {
                // Copies protocolData through its text so adding effects does not change the
                // device's stored object.
                JSONObject message = new JSONObject(device.protocolData.toString()).put("effects", frameEffects);
                if (device.privateGroup) {
                    message.put("selectedMacsRhythmV3", new JSONArray(device.macs))
                            .put("supportV3RhythmDeviceCount", device.macs.size())
                            .put("supportPrivateGroupControl", true);
                }
                device.sender.sendRhythm("transferRhythm", message);
            } else if (TCP.equals(device.protocolType)) {
                device.sender.sendRhythm("transferRhythm", new JSONObject().put("payload", new JSONObject().put("effects", frameEffects)));
            }
        }
    }

    /** Index of the band with the highest level. */
    private int peakBand(FftResult fft) {
        int peak = 0;
        for (int i = 1; i < fft.simpleAmpArr.length; i++) {
            if (fft.simpleAmpArr[i] > fft.simpleAmpArr[peak]) {
                peak = i;
            }
        }
        return peak;
    }

    /**
     * Spectrum of one window (zero-padded radix-2 FFT): the peak frequency, the level (0..255 of full
     * scale) of each band and the peak's amplitude (0..1).
     */
    private FftResult fft(short[] window) {
        double[] re = new double[FFT_SIZE];
        double[] im = new double[FFT_SIZE];
        // The first 480 points hold the window scaled to -1..1; the remaining 32 stay zero.
        for (int i = 0; i < window.length; i++) {
            re[i] = window[i] / 32768d;
        }
        // Bit-reversal reorder: j is i with its nine bits reversed, e.g. i = 1 pairs with j = 256;
        // swapping only when i < j exchanges each pair once.
        for (int i = 1, j = 0; i < FFT_SIZE; i++) {
            int bit = FFT_SIZE >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        // Butterfly stages over blocks of 2, 4, ..., 512, with twiddle factor e^(-2πik/len).
        for (int len = 2; len <= FFT_SIZE; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < FFT_SIZE; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = i + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        float binHz = (float) SAMPLE_RATE / FFT_SIZE;
        double maxAmp = 0;
        float peakFreq = 0;
        List<List<Integer>> levels = new ArrayList<>();
        for (Band band : bands) {
            levels.add(new ArrayList<>());
        }
        // Skips the DC bin and stops below Nyquist: bins 1..255, 31.25 to 7968.75 Hz.
        for (int k = 1; k < FFT_SIZE / 2; k++) {
            // Single-sided amplitude normalised by the 480 real samples, not the padded 512, so a
            // sine of amplitude A reads roughly A.
            double amplitude = 2 * Math.hypot(re[k], im[k]) / WINDOW;
            float freq = k * binHz;
            if (amplitude > maxAmp) {
                maxAmp = amplitude;
                peakFreq = freq;
            }
            for (int b = 0; b < bands.length; b++) {
                if (bands[b].include(freq)) {
                    levels.get(b).add((int) Math.min(255, Math.round(amplitude * 255)));
                }
            }
        }
        int[] simpleAmpArr = new int[bands.length];
        for (int b = 0; b < bands.length; b++) {
            Band band = bands[b];
            band.tempArr = new int[levels.get(b).size()];
            for (int i = 0; i < band.tempArr.length; i++) {
                band.tempArr[i] = levels.get(b).get(i);
            }
            // Each band's tempArr is replaced for this window before calMaxAmp reads it.
            simpleAmpArr[b] = band.calMaxAmp();
        }
        return new FftResult(peakFreq, simpleAmpArr, maxAmp);
    }

    private static void answer(String callbackId, Object json) {
        if (callbackId != null && !callbackId.isEmpty()) {
            EventBus.getDefault().post(new JsBridgeCallbackEvent(callbackId, json.toString()));
        }
    }
}
