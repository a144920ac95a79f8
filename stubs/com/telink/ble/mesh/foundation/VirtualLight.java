// Stands in for a BLE mesh light (the radio side of the Telink SIG Mesh library, which no registry
// serves): one virtual light of the VirtualMesh. It advertises while unprovisioned, takes a unicast
// address when provisioned, keeps on/off, lightness, colour temperature, HSL colour, group
// subscriptions, scenes and vendor properties, and answers each access message from that state,
// as the firmware would. As a mesh OTA distributor it takes a firmware BLOB over the BLOB Transfer
// model (push mode), answers the vendor mesh-OTA commands and hands the BLOB on to the plan's
// targets, which report their progress. Messages use the opcodes of Opcode; values are little-endian.
package com.telink.ble.mesh.foundation;

import com.telink.ble.mesh.core.message.Opcode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualLight {

    /** Vendor properties (ids as the app's PropertyEnum). */
    static final int PROPERTY_VERSION = 0x0000;
    static final int PROPERTY_COLOR_MODE = 0x0100;
    static final int PROPERTY_EFFECT_MODE = 0x0101;
    static final int PROPERTY_PRIVATE_GROUP_CONTROL = 0x00C0;
    static final int PROPERTY_ENDPOINT_CTRL_15 = 0x0081;
    static final int PROPERTY_GET_MULTI_STATUS = 0x0301;
    static final int PROPERTY_PRIVATE_DEVICE_INDEX = 0x030D;
    static final int PROPERTY_BATTERY = 0x1000;
    static final int PROPERTY_DETECTION_MODE = 0x0109;
    static final int PROPERTY_DETECTION_MODE_NEW = 0x0303;
    static final int PROPERTY_RHYTHM_STATUS = 0x0107;
    static final int PROPERTY_COUNT_DOWN = 0x030B;
    static final int PROPERTY_CHARGE_BATTERY_RECORD = 0x00F0;
    static final int PROPERTY_SMART_V3 = 0x030C;
    static final int PROPERTY_DIY_RHYTHM_STATUS = 0x0307;
    static final int PROPERTY_DIY_RHYTHM_STOP = 0x0023;
    static final int PROPERTY_DIY_RHYTHM_COMB_START = 0x0025;
    static final int PROPERTY_DIY_RHYTHM_START_V2 = 0x00A1;
    static final int PROPERTY_MESH_OTA_BLOB_DATA = 0x00AA;
    static final int PROPERTY_MESH_OTA_PLAN_START = 0x00AB;
    static final int PROPERTY_MESH_OTA_PLAN_STOP = 0x00AC;
    static final int PROPERTY_MESH_OTA_STATUS_NOTIFY = 0x00B2;
    static final int PROPERTY_DIY_RHYTHM_START = 0x0022;
    static final int PROPERTY_FRAMES_START_SCR = 0x0098;
    static final int PROPERTY_FRAMES_START_PREPARE = 0x0090;
    static final int PROPERTY_FRAMES_PREPARE_RGB565 = 0x0091;
    static final int PROPERTY_FRAMES_START = 0x0092;
    static final int PROPERTY_FRAMES_RUN = 0x0093;
    static final int PROPERTY_FRAMES_STOP = 0x0094;

    /** BLOB Transfer server limits: block size logs, chunks per block, chunk size, BLOB size, MTU */
    static final int BLOB_MIN_BLOCK_SIZE_LOG = 6;
    static final int BLOB_MAX_BLOCK_SIZE_LOG = 12;
    static final int BLOB_MAX_CHUNKS = 32;
    static final int BLOB_MAX_CHUNK_SIZE = 256;
    static final int BLOB_MAX_SIZE = 512 * 1024;
    static final int BLOB_MTU = 380;

    /**
     * What the firmware answers for a setting never set: the factory value (zeros, of the
     * property's length).
     */
    static final Map<Integer, byte[]> FACTORY = new HashMap<>();

    static {
        FACTORY.put(0x010A, new byte[2]);   // temporary control duration
        FACTORY.put(0x0304, new byte[1]);   // PIR sensitivity
        FACTORY.put(0x0209, new byte[1]);   // alarm status
        FACTORY.put(0x0208, new byte[1]);   // single capped alarm
        FACTORY.put(0x0202, new byte[1]);   // security alarm
        FACTORY.put(0x0203, new byte[1]);   // energy save mode
        FACTORY.put(0x020B, new byte[1]);   // wall washer light
        FACTORY.put(PROPERTY_DETECTION_MODE, new byte[1]);
        FACTORY.put(PROPERTY_RHYTHM_STATUS, new byte[1]);
        FACTORY.put(PROPERTY_DIY_RHYTHM_STATUS, new byte[1]);
    }

    /** SIG subscription list and scene register sizes of the firmware */
    static final int MAX_SUBSCRIPTIONS = 8;
    static final int MAX_SCENES = 16;

    /** Lightness and temperature bounds of the Light CTL model */
    static final int TEMP_MIN = 800;
    static final int TEMP_MAX = 20000;

    /** Colour modes reported by PROPERTY_COLOR_MODE */
    public static final int COLOR_MODE_WHITE = 0;
    public static final int COLOR_MODE_COLOR = 1;

    /** AA:BB:CC:DD:EE:FF */
    public final String mac;
    /** product id the advert carries (4 hex digits) */
    public String meshDeviceId = "0001";
    public int protocolVersion = 3;
    public String firmwareVersion = "1.0.0";
    public int rssi = -55;
    public boolean veryLowBattery;
    /** battery level (%); -1: no battery (the firmware leaves a battery get unanswered) */
    public int battery = 100;

    boolean inRange = true;
    int unicastAddress;
    /** null for a light added as already provisioned: it belongs to whichever network lists its address */
    byte[] networkKey;
    byte[] deviceKey;
    boolean appKeyBound;

    // state
    int onOff = 1;
    /** last non-zero Light Lightness Actual (1..65535) */
    int lightness = 0xFFFF;
    int temperature = 4000;
    int hue;
    int saturation;
    int colorMode = COLOR_MODE_WHITE;
    int deviceIndex;
    /** detection mode settings by mode */
    final Map<Integer, byte[]> detectionModes = new HashMap<>();
    /** the countdown last set and when (uptime ms) */
    byte[] countDown;
    long countDownSetAt;
    byte[] time;
    final List<Integer> subscriptions = new ArrayList<>();
    final Map<Integer, int[]> scenes = new LinkedHashMap<>();
    int currentScene;
    final Map<Integer, byte[]> properties = new HashMap<>();
    /** charge records (11 bytes each), newest first */
    final List<byte[]> chargeRecords = new ArrayList<>();
    /** timers (smart V3) by timer address: enable, repeat, hour, minute, action type and parameters */
    final Map<Integer, byte[]> timers = new HashMap<>();
    /**
     * mesh OTA: the id of the BLOB announced, the BLOB being taken (null: none) and its block size
     * log, the current block (-1: none), its chunk size and chunks received, the blocks complete
     */
    long blobId;
    byte[] blob;
    int blobBlockSizeLog;
    int blobBlock = -1;
    int blobChunkSize;
    final BitSet blobChunks = new BitSet();
    final BitSet blobBlocks = new BitSet();
    /** the firmware image taken (single-device OTA blocks, or the BLOB a mesh OTA plan hands on) */
    byte[] firmwareImage;
    /**
     * light-effect frames: as direct node, the session (startSCR) with its devices' pixel indexes
     * by mesh address, and the RGB565 frame data uploaded, by package; as device, the segmented
     * pixels of runBLEMeshFrames (session, step, first index, pixel count, frame duration, frame
     * count), then the frames it plays (its pixels' RGB565 colours, a frame each) and whether it
     * plays them
     */
    long frameSession = -1;
    final Map<Integer, byte[]> framePixels = new HashMap<>();
    final Map<Integer, byte[]> framePackages = new java.util.TreeMap<>();
    int framePackageCount;
    long[] frameRun;
    List<int[]> frames = new ArrayList<>();
    boolean playingFrames;

    VirtualLight(String mac) {
        this.mac = mac;
    }

    // ---- what tests and the start command read or change

    public boolean isProvisioned() {
        return unicastAddress != 0;
    }

    public int getUnicastAddress() {
        return unicastAddress;
    }

    public int getOnOff() {
        return onOff;
    }

    /** Light Lightness Actual now: 0 while off */
    public int getLightness() {
        return onOff == 1 ? lightness : 0;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getColorMode() {
        return colorMode;
    }

    public List<Integer> getSubscriptions() {
        return new ArrayList<>(subscriptions);
    }

    public List<Integer> getScenes() {
        return new ArrayList<>(scenes.keySet());
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    /**
     * The light logs a charge record: time (Unix seconds), battery voltage and solar panel voltage
     * (0.1 V), battery (%), on/off, dimming (%), light duration (s).
     */
    public synchronized void addChargeRecord(long time, int voltage, int battery, int solarPanelVoltage, int onOff, int dimming, int lightDuration) {
        chargeRecords.add(0, new byte[]{(byte) time, (byte) (time >> 8), (byte) (time >> 16), (byte) (time >> 24), (byte) voltage, (byte) battery,
                (byte) solarPanelVoltage, (byte) onOff, (byte) dimming, (byte) lightDuration, (byte) (lightDuration >> 8)});
    }

    /** Data the light answers for a vendor property get (and keeps from a set). */
    public void setProperty(int propertyId, byte[] data) {
        properties.put(propertyId, data);
    }

    /** The firmware image this light took by OTA; null: none. */
    public byte[] getFirmwareImage() {
        return firmwareImage;
    }

    public boolean isInRange() {
        return inRange;
    }

    /** The light-effect frames the light took (its pixels' RGB565 colours, a frame each). */
    public List<int[]> getFrames() {
        return new ArrayList<>(frames);
    }

    public boolean isPlayingFrames() {
        return playingFrames;
    }

    /** Data the light answers for a get of the vendor property; null when it answers none. */
    public byte[] getProperty(int propertyId) {
        List<Reply> replies = propertyGet(propertyId);
        return replies.isEmpty() ? null : Arrays.copyOfRange(replies.get(0).params, 2, replies.get(0).params.length);
    }

    /** The timer stored at timerAddress, or null. */
    public byte[] getTimer(int timerAddress) {
        return timers.get(timerAddress);
    }

    /** The battery drops or rises to level; at 20 % or less the light reports it (the replies to publish). */
    List<Reply> setBattery(int level) {
        battery = level;
        List<Reply> replies = new ArrayList<>();
        if (level >= 0 && level <= 20) {
            replies.addAll(propertyGet(PROPERTY_BATTERY));
        }
        return replies;
    }

    // ---- advertising

    /**
     * Unprovisioned-device advert: flags, the Mesh Provisioning Service (0x1827) data with the
     * device UUID (its first 6 bytes are the mac) and OOB info, and the manufacturer data of
     * company 0x0211: product id (2 bytes), protocol version, flags (bit 0: very low battery).
     */
    byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] uuid = deviceUuid();
        out.write(1 + 2 + uuid.length + 2);
        out.write(0x16);
        out.write(0x27);
        out.write(0x18);
        out.write(uuid, 0, uuid.length);
        out.write(0);
        out.write(0);
        int pid = Integer.parseInt(meshDeviceId, 16);
        out.write(1 + 2 + 4);
        out.write(0xFF);
        out.write(0x11);
        out.write(0x02);
        out.write(pid >> 8);
        out.write(pid);
        out.write(protocolVersion);
        out.write(veryLowBattery ? 1 : 0);
        return out.toByteArray();
    }

    byte[] deviceUuid() {
        byte[] uuid = new byte[16];
        String[] parts = mac.split(":");
        for (int k = 0; k < 6; k++) {
            uuid[k] = (byte) Integer.parseInt(parts[k], 16);
        }
        uuid[6] = 0x11;
        uuid[7] = 0x02;
        return uuid;
    }

    // ---- provisioning

    void provision(int address, byte[] networkKey, byte[] deviceKey) {
        this.unicastAddress = address;
        this.networkKey = networkKey;
        this.deviceKey = deviceKey;
    }

    void reset() {
        unicastAddress = 0;
        networkKey = null;
        deviceKey = null;
        appKeyBound = false;
        subscriptions.clear();
        scenes.clear();
        currentScene = 0;
        deviceIndex = 0;
    }

    // ---- access messages

    /** One access message the light sends back. */
    static final class Reply {
        final int opcode;
        final byte[] params;
        /** the light that sends it when another than the one answering (mesh OTA targets); 0: this light */
        int src;

        Reply(Opcode opcode, byte[] params) {
            this.opcode = opcode.value;
            this.params = params;
        }
    }

    /** Handles one message addressed to this light (directly, to a group it subscribes, or to all). */
    List<Reply> handle(int opcodeValue, byte[] params) {
        List<Reply> replies = new ArrayList<>();
        Opcode opcode = Opcode.valueOf(opcodeValue);
        if (opcode == null) {
            return replies;
        }
        if (params == null) {
            params = new byte[0];
        }
        switch (opcode) {
            case G_ONOFF_SET:
            case G_ONOFF_SET_NOACK:
                onOff = params[0] == 0 ? 0 : 1;
                if (opcode == Opcode.G_ONOFF_SET) {
                    replies.add(onOffStatus());
                }
                break;
            case G_ONOFF_GET:
                replies.add(onOffStatus());
                break;
            case LIGHTNESS_SET:
            case LIGHTNESS_SET_NOACK:
                setLightness(u16(params, 0));
                if (opcode == Opcode.LIGHTNESS_SET) {
                    replies.add(lightnessStatus());
                }
                break;
            case LIGHTNESS_GET:
                replies.add(lightnessStatus());
                break;
            case LIGHT_CTL_SET:
            case LIGHT_CTL_SET_NOACK:
                setLightness(u16(params, 0));
                temperature = clampTemp(u16(params, 2));
                colorMode = COLOR_MODE_WHITE;
                if (opcode == Opcode.LIGHT_CTL_SET) {
                    replies.add(ctlStatus());
                }
                break;
            case LIGHT_CTL_GET:
                replies.add(ctlStatus());
                break;
            case LIGHT_CTL_TEMP_SET:
            case LIGHT_CTL_TEMP_SET_NOACK:
                temperature = clampTemp(u16(params, 0));
                colorMode = COLOR_MODE_WHITE;
                if (opcode == Opcode.LIGHT_CTL_TEMP_SET) {
                    replies.add(new Reply(Opcode.LIGHT_CTL_TEMP_STATUS, le(temperature, 2, 0, 2)));
                }
                break;
            case LIGHT_HSL_SET:
            case LIGHT_HSL_SET_NOACK:
                setLightness(u16(params, 0));
                hue = u16(params, 2);
                saturation = u16(params, 4);
                colorMode = COLOR_MODE_COLOR;
                if (opcode == Opcode.LIGHT_HSL_SET) {
                    replies.add(hslStatus());
                }
                break;
            case LIGHT_HSL_GET:
                replies.add(hslStatus());
                break;
            case CFG_MODEL_SUB_ADD:
            case CFG_MODEL_SUB_DEL:
                replies.add(subscription(opcode == Opcode.CFG_MODEL_SUB_ADD, params));
                break;
            case CFG_SIG_MODEL_SUB_GET: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(u16(params, 0) == unicastAddress ? 0 : 0x01);
                out.write(params, 0, 4);
                for (int group : subscriptions) {
                    out.write(group);
                    out.write(group >> 8);
                }
                replies.add(new Reply(Opcode.CFG_SIG_MODEL_SUB_LIST, out.toByteArray()));
                break;
            }
            case NODE_RESET:
                replies.add(new Reply(Opcode.NODE_RESET_STATUS, new byte[0]));
                break;
            case SCENE_STORE:
            case SCENE_STORE_NOACK: {
                int scene = u16(params, 0);
                int status = 0;
                if (scene == 0) {
                    status = 0x02;
                } else if (!scenes.containsKey(scene) && scenes.size() >= MAX_SCENES) {
                    status = 0x01;
                } else {
                    scenes.put(scene, new int[]{onOff, lightness, temperature, hue, saturation, colorMode});
                    currentScene = scene;
                }
                if (opcode == Opcode.SCENE_STORE) {
                    replies.add(sceneRegister(status));
                }
                break;
            }
            case SCENE_DEL:
            case SCENE_DEL_NOACK: {
                int scene = u16(params, 0);
                scenes.remove(scene);
                if (currentScene == scene) {
                    currentScene = 0;
                }
                if (opcode == Opcode.SCENE_DEL) {
                    replies.add(sceneRegister(0));
                }
                break;
            }
            case SCENE_REG_GET:
                replies.add(sceneRegister(0));
                break;
            case SCENE_RECALL:
            case SCENE_RECALL_NOACK: {
                int[] state = scenes.get(u16(params, 0));
                if (state != null) {
                    onOff = state[0];
                    lightness = state[1];
                    temperature = state[2];
                    hue = state[3];
                    saturation = state[4];
                    colorMode = state[5];
                    currentScene = u16(params, 0);
                }
                if (opcode == Opcode.SCENE_RECALL) {
                    replies.add(new Reply(Opcode.SCENE_STATUS, new byte[]{(byte) (state != null ? 0 : 0x02), (byte) currentScene, (byte) (currentScene >> 8)}));
                }
                if (state != null) {
                    // the recalled state is published like any other state change
                    replies.add(onOffStatus());
                    replies.add(colorMode == COLOR_MODE_COLOR ? hslStatus() : ctlStatus());
                }
                break;
            }
            case SCENE_GET:
                replies.add(new Reply(Opcode.SCENE_STATUS, new byte[]{0, (byte) currentScene, (byte) (currentScene >> 8)}));
                break;
            case TIME_SET:
                time = params;
                replies.add(new Reply(Opcode.TIME_STATUS, params));
                break;
            case TIME_GET:
                replies.add(new Reply(Opcode.TIME_STATUS, time == null ? new byte[10] : time));
                break;
            case VD_PROPERTY_GET:
                replies.addAll(propertyGet(u16(params, 0), Arrays.copyOfRange(params, Math.min(2, params.length), params.length)));
                break;
            case VD_PROPERTY_SET:
            case VD_PROPERTY_SET_NOACK:
                replies.addAll(propertySet(u16(params, 0), Arrays.copyOfRange(params, 2, params.length), opcode == Opcode.VD_PROPERTY_SET));
                break;
            case BLOB_INFORMATION_GET:
                // min and max block size log, max chunks per block, max chunk size, max BLOB size,
                // MTU, transfer modes (push only)
                replies.add(new Reply(Opcode.BLOB_INFORMATION_STATUS, le(BLOB_MIN_BLOCK_SIZE_LOG, 1, BLOB_MAX_BLOCK_SIZE_LOG, 1,
                        BLOB_MAX_CHUNKS, 2, BLOB_MAX_CHUNK_SIZE, 2, BLOB_MAX_SIZE, 4, BLOB_MTU, 2, 0x01, 1)));
                break;
            case BLOB_TRANSFER_START:
                replies.add(blobTransferStart(params));
                break;
            case BLOB_TRANSFER_GET:
                replies.add(blobTransferStatus(0));
                break;
            case BLOB_BLOCK_START:
                replies.add(blobBlockStart(u16(params, 0), u16(params, 2)));
                break;
            case BLOB_CHUNK_TRANSFER:
                if (params.length > 2) {
                    blobChunk(u16(params, 0), Arrays.copyOfRange(params, 2, params.length));
                }
                break;
            case BLOB_BLOCK_GET:
                replies.add(blobBlockStatus(blob == null ? 0x04 : 0));
                break;
            default:
                break;
        }
        return replies;
    }

    private void setLightness(int value) {
        if (value == 0) {
            onOff = 0;
        } else {
            onOff = 1;
            lightness = value;
        }
    }

    private Reply onOffStatus() {
        return new Reply(Opcode.G_ONOFF_STATUS, new byte[]{(byte) onOff});
    }

    private Reply lightnessStatus() {
        return new Reply(Opcode.LIGHTNESS_STATUS, le(getLightness(), 2));
    }

    private Reply ctlStatus() {
        return new Reply(Opcode.LIGHT_CTL_STATUS, le(getLightness(), 2, temperature, 2));
    }

    private Reply hslStatus() {
        return new Reply(Opcode.LIGHT_HSL_STATUS, le(getLightness(), 2, hue, 2, saturation, 2));
    }

    private Reply sceneRegister(int status) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(status);
        out.write(currentScene);
        out.write(currentScene >> 8);
        for (int scene : scenes.keySet()) {
            out.write(scene);
            out.write(scene >> 8);
        }
        return new Reply(Opcode.SCENE_REG_STATUS, out.toByteArray());
    }

    /** Config Model Subscription Add/Delete: element address, group address, SIG model id. */
    private Reply subscription(boolean add, byte[] params) {
        int element = u16(params, 0);
        Integer group = u16(params, 2);
        int status = 0;
        if (element != unicastAddress) {
            status = 0x01; // invalid address
        } else if (add) {
            if (!subscriptions.contains(group)) {
                if (subscriptions.size() >= MAX_SUBSCRIPTIONS) {
                    status = 0x05; // insufficient resources
                } else {
                    subscriptions.add(group);
                }
            }
        } else {
            subscriptions.remove(group);
        }
        byte[] out = new byte[1 + params.length];
        out[0] = (byte) status;
        System.arraycopy(params, 0, out, 1, params.length);
        return new Reply(Opcode.CFG_MODEL_SUB_STATUS, out);
    }

    private List<Reply> propertyGet(int propertyId) {
        return propertyGet(propertyId, new byte[0]);
    }

    /** args: what follows the property id in the get (a mode, a record index). */
    private List<Reply> propertyGet(int propertyId, byte[] args) {
        List<Reply> replies = new ArrayList<>();
        byte[] data;
        switch (propertyId) {
            case PROPERTY_BATTERY:
                // level (5 % when very low), charge state (0xFF: none), mains power 1
                data = battery < 0 ? null : new byte[]{(byte) (veryLowBattery ? 5 : battery), (byte) 0xFF, 1};
                break;
            case PROPERTY_DETECTION_MODE_NEW: {
                int mode = args.length > 0 ? args[0] & 0xFF : 0;
                data = detectionModes.get(mode);
                if (data == null) {
                    data = new byte[12];
                    data[0] = (byte) mode;
                }
                break;
            }
            case PROPERTY_COUNT_DOWN: {
                // enable, type, seconds left (4): counts down from the set
                if (countDown == null) {
                    data = new byte[6];
                    break;
                }
                long left = Math.max(0, (u16(countDown, 2) | (long) u16(countDown, 4) << 16) - (android.os.SystemClock.uptimeMillis() - countDownSetAt) / 1000);
                data = new byte[]{(byte) (left > 0 ? countDown[0] : 0), countDown[1], (byte) left, (byte) (left >> 8), (byte) (left >> 16), (byte) (left >> 24)};
                break;
            }
            case PROPERTY_CHARGE_BATTERY_RECORD: {
                // total (2), the asked index (2), count, then up to 4 records from that index
                int from = u16(args, 0);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                synchronized (this) {
                    int count = Math.max(0, Math.min(4, chargeRecords.size() - from));
                    out.write(chargeRecords.size());
                    out.write(chargeRecords.size() >> 8);
                    out.write(from);
                    out.write(from >> 8);
                    out.write(count);
                    for (int k = 0; k < count; k++) {
                        out.write(chargeRecords.get(from + k), 0, 11);
                    }
                }
                data = out.toByteArray();
                break;
            }
            case PROPERTY_VERSION: {
                byte[] version = firmwareVersion.getBytes(StandardCharsets.US_ASCII);
                data = new byte[1 + version.length];
                data[0] = (byte) protocolVersion;
                System.arraycopy(version, 0, data, 1, version.length);
                break;
            }
            case PROPERTY_COLOR_MODE:
                data = new byte[]{(byte) colorMode};
                break;
            case PROPERTY_PRIVATE_DEVICE_INDEX:
                data = new byte[]{(byte) deviceIndex};
                break;
            case PROPERTY_GET_MULTI_STATUS: {
                // entries of property id (2), length (1), data
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] version = propertyData(PROPERTY_VERSION);
                entry(out, PROPERTY_VERSION, version);
                entry(out, PROPERTY_COLOR_MODE, new byte[]{(byte) colorMode});
                data = out.toByteArray();
                break;
            }
            default:
                data = properties.get(propertyId);
                if (data == null) {
                    data = FACTORY.get(propertyId);
                }
                break;
        }
        if (data != null) {
            replies.add(propertyStatus(propertyId, data));
        }
        return replies;
    }

    private byte[] propertyData(int propertyId) {
        List<Reply> replies = propertyGet(propertyId);
        byte[] params = replies.get(0).params;
        return Arrays.copyOfRange(params, 2, params.length);
    }

    private static void entry(ByteArrayOutputStream out, int propertyId, byte[] data) {
        out.write(propertyId);
        out.write(propertyId >> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    private List<Reply> propertySet(int propertyId, byte[] data, boolean ack) {
        List<Reply> replies = new ArrayList<>();
        switch (propertyId) {
            case PROPERTY_PRIVATE_GROUP_CONTROL:
                replies.addAll(privateGroupControl(data));
                return replies;
            case PROPERTY_ENDPOINT_CTRL_15:
                replies.addAll(endpointControl(data));
                return replies;
            case PROPERTY_PRIVATE_DEVICE_INDEX:
                deviceIndex = data[0] & 0xFF;
                break;
            case PROPERTY_DETECTION_MODE_NEW:
                detectionModes.put(data[0] & 0xFF, data);
                break;
            case PROPERTY_SMART_V3:
                // set (1): timer address, then the timer; remove (2): timer address
                if (data.length >= 2 && data[0] == 1) {
                    timers.put(data[1] & 0xFF, Arrays.copyOfRange(data, 2, data.length));
                } else if (data.length >= 2 && data[0] == 2) {
                    timers.remove(data[1] & 0xFF);
                }
                break;
            case PROPERTY_COUNT_DOWN:
                countDown = data;
                countDownSetAt = android.os.SystemClock.uptimeMillis();
                break;
            case PROPERTY_MESH_OTA_BLOB_DATA:
                if (data.length != 8) {
                    // a single-device OTA block (offset, size, then at least one firmware byte):
                    // written into the image, kept and echoed
                    int offset = u16(data, 0) | u16(data, 2) << 16;
                    int total = u16(data, 4) | u16(data, 6) << 16;
                    if (offset == 0 || firmwareImage == null || firmwareImage.length != total) {
                        firmwareImage = new byte[total];
                    }
                    System.arraycopy(data, 8, firmwareImage, offset, Math.min(data.length - 8, total - offset));
                    properties.put(propertyId, data);
                    break;
                }
                // mesh OTA: gets ready for the BLOB with this id; answers status 0
                blobId = u64(data, 0);
                blob = null;
                data = new byte[]{0};
                break;
            case PROPERTY_MESH_OTA_PLAN_START: {
                // hands the BLOB on to the targets: refused (7, BLOB not complete) until it is;
                // the targets' reports follow the answer
                boolean start = blobComplete() && u64(data, 0) == blobId;
                if (ack) {
                    replies.add(propertyStatus(propertyId, new byte[]{(byte) (start ? 0 : 7)}));
                }
                if (start) {
                    replies.addAll(handOnBlob(data));
                }
                return replies;
            }
            case PROPERTY_MESH_OTA_PLAN_STOP:
                blob = null;
                data = new byte[]{0};
                break;
            case PROPERTY_FRAMES_START_SCR:
            case PROPERTY_FRAMES_START_PREPARE:
            case PROPERTY_FRAMES_PREPARE_RGB565:
            case PROPERTY_FRAMES_START:
            case PROPERTY_FRAMES_RUN:
            case PROPERTY_FRAMES_STOP:
                data = new byte[]{(byte) frames(propertyId, data)};
                break;
            case PROPERTY_DIY_RHYTHM_START:
            case PROPERTY_DIY_RHYTHM_COMB_START:
            case PROPERTY_DIY_RHYTHM_START_V2:
            case PROPERTY_DIY_RHYTHM_STOP:
                properties.put(propertyId, data);
                properties.put(PROPERTY_DIY_RHYTHM_STATUS, new byte[]{(byte) (propertyId == PROPERTY_DIY_RHYTHM_STOP ? 0 : 1)});
                break;
            default:
                properties.put(propertyId, data);
                break;
        }
        if (ack) {
            replies.add(propertyStatus(propertyId, data));
        }
        return replies;
    }

    /**
     * Private group control: device-index count, the indexes, then the command: 0x00 (whole light)
     * and a command. A light whose index is listed applies it and publishes its new state.
     */
    private List<Reply> privateGroupControl(byte[] data) {
        int count = data.length > 0 ? data[0] & 0xFF : 0;
        boolean listed = false;
        for (int k = 0; k < count && 1 + k < data.length; k++) {
            if (deviceIndex != 0 && (data[1 + k] & 0xFF) == deviceIndex) {
                listed = true;
            }
        }
        int at = 1 + count;
        if (!listed || data.length < at + 2) {
            return new ArrayList<>();
        }
        if (data[at] == 0x01) {
            return endpointControl(Arrays.copyOfRange(data, at, data.length));
        }
        return command(data[at + 1], Arrays.copyOfRange(data, at + 2, data.length));
    }

    /** Endpoint frames: 0x01, endpoint, command; this light has one endpoint and takes the first frame. */
    private List<Reply> endpointControl(byte[] data) {
        if (data.length < 3 || data[0] != 0x01) {
            return new ArrayList<>();
        }
        return command(data[2], Arrays.copyOfRange(data, 3, data.length));
    }

    /**
     * One command of the private control protocol: 0 off, 1 on, 2 dimming %, 3 CCT (kelvin, 2
     * bytes), 4 dimming % and CCT, 5 RGB, 6 dimming % and RGB, 7 preset (2 bytes).
     */
    private List<Reply> command(int cmd, byte[] value) {
        List<Reply> replies = new ArrayList<>();
        switch (cmd) {
            case 0:
            case 1:
                onOff = cmd;
                replies.add(onOffStatus());
                break;
            case 2:
                setLightness(percentToLightness(value[0] & 0xFF));
                replies.add(lightnessStatus());
                break;
            case 4:
                setLightness(percentToLightness(value[0] & 0xFF));
                value = Arrays.copyOfRange(value, 1, value.length);
                // fall through: then the temperature
            case 3:
                temperature = clampTemp(u16(value, 0));
                colorMode = COLOR_MODE_WHITE;
                replies.add(ctlStatus());
                break;
            case 6:
                setLightness(percentToLightness(value[0] & 0xFF));
                value = Arrays.copyOfRange(value, 1, value.length);
                // fall through: then the colour
            case 5: {
                float[] hsl = rgbToHsl(value[0] & 0xFF, value[1] & 0xFF, value[2] & 0xFF);
                hue = Math.round(hsl[0] / 360f * 65535);
                saturation = Math.round(hsl[1] * 65535);
                onOff = 1;
                colorMode = COLOR_MODE_COLOR;
                replies.add(hslStatus());
                break;
            }
            case 7:
                properties.put(PROPERTY_EFFECT_MODE, value);
                replies.add(propertyStatus(PROPERTY_EFFECT_MODE, value));
                break;
            case 9: {
                // rhythm frame: mode/share, brightness nibbles (tens of %), R, G, B, fading
                setLightness(percentToLightness(Math.min(100, ((value[1] >> 4) & 0x0F) * 10)));
                float[] hsl = rgbToHsl(value[2] & 0xFF, value[3] & 0xFF, value[4] & 0xFF);
                hue = Math.round(hsl[0] / 360f * 65535);
                saturation = Math.round(hsl[1] * 65535);
                colorMode = COLOR_MODE_COLOR;
                replies.add(hslStatus());
                break;
            }
            case 10:
                // rhythm enable, then what to do when it stops
                properties.put(PROPERTY_RHYTHM_STATUS, new byte[]{value[0]});
                replies.add(propertyStatus(PROPERTY_RHYTHM_STATUS, new byte[]{value[0]}));
                break;
            case 12:
                // light show effect: played, or only saved (bit 5 of the first effect's 4th byte)
                if (value.length > 6 && (value[6] & 0x20) == 0) {
                    properties.put(PROPERTY_DIY_RHYTHM_STATUS, new byte[]{1});
                }
                break;
            case 14:
                properties.put(PROPERTY_DIY_RHYTHM_STATUS, new byte[]{1});
                break;
            case 13:
                properties.put(PROPERTY_DIY_RHYTHM_STATUS, new byte[]{0});
                break;
            default:
                break;
        }
        return replies;
    }

    // ---- light-effect frames (little-endian); the answer's status: 0 done, 1 no frame data, 2
    // frame data incomplete, 3 no runBLEMeshFrames of the session

    private int frames(int propertyId, byte[] data) {
        switch (propertyId) {
            case PROPERTY_FRAMES_START_SCR: {
                // session (4), device count, each: mesh address (2), index count, pixel indexes
                frameSession = u32(data, 0);
                framePixels.clear();
                int at = 5;
                for (int k = 0; k < (data.length > 4 ? data[4] & 0xFF : 0) && at + 3 <= data.length; k++) {
                    int len = data[at + 2] & 0xFF;
                    framePixels.put(u16(data, at), Arrays.copyOfRange(data, at + 3, Math.min(data.length, at + 3 + len)));
                    at += 3 + len;
                }
                return 0;
            }
            case PROPERTY_FRAMES_START_PREPARE:
                // package count (2), total bytes (2), bytes a package
                framePackageCount = u16(data, 0);
                framePackages.clear();
                return 0;
            case PROPERTY_FRAMES_PREPARE_RGB565:
                // package index (2), last flag, the bytes
                framePackages.put(u16(data, 0), Arrays.copyOfRange(data, 3, data.length));
                return 0;
            case PROPERTY_FRAMES_RUN:
                // session (4), step, first index (2), pixel count (2), frame duration (2), frame count (2)
                frameRun = new long[]{u32(data, 0), data[4] & 0xFF, u16(data, 5), u16(data, 7), u16(data, 9), u16(data, 11)};
                return 0;
            case PROPERTY_FRAMES_START: {
                // session (4), pixel count (2), frame duration (2): the direct node hands each
                // device of the session its pixels of every frame, and they play
                if (framePackages.isEmpty()) {
                    return 1;
                }
                if (framePackages.size() < framePackageCount) {
                    return 2;
                }
                if (frameRun == null || frameRun[0] != u32(data, 0)) {
                    return 3;
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (byte[] pkg : framePackages.values()) {
                    all.write(pkg, 0, pkg.length);
                }
                byte[] rgb565 = all.toByteArray();
                int pixelCount = (int) frameRun[3];
                for (VirtualLight light : VirtualMesh.lights()) {
                    byte[] indexes = framePixels.get(light.unicastAddress);
                    if (indexes == null || pixelCount == 0) {
                        continue;
                    }
                    List<int[]> taken = new ArrayList<>();
                    for (int f = 0; f < rgb565.length / (pixelCount * 2); f++) {
                        int[] frame = new int[indexes.length];
                        for (int k = 0; k < indexes.length; k++) {
                            int at = (f * pixelCount + (indexes[k] & 0xFF) - (int) frameRun[2]) * 2;
                            frame[k] = at >= 0 && at + 1 < rgb565.length ? (rgb565[at] & 0xFF) << 8 | (rgb565[at + 1] & 0xFF) : 0;
                        }
                        taken.add(frame);
                    }
                    light.frames = taken;
                    light.playingFrames = true;
                }
                return 0;
            }
            case PROPERTY_FRAMES_STOP:
                // session (4), 0xFFFFFFFF: any
                if (u32(data, 0) == 0xFFFFFFFFL || u32(data, 0) == frameRun(0)) {
                    playingFrames = false;
                }
                return 0;
            default:
                return 0;
        }
    }

    private long frameRun(int k) {
        return frameRun == null ? -1 : frameRun[k];
    }

    private static long u32(byte[] data, int offset) {
        return u16(data, offset) | (long) u16(data, offset + 2) << 16;
    }

    // ---- BLOB Transfer server (mesh OTA distributor); status codes of the BLOB Transfer model

    /** Transfer mode (bits 6-7), BLOB ID (8), BLOB size (4), block size log (1), MTU (2). */
    private Reply blobTransferStart(byte[] params) {
        int status = 0;
        int blockSizeLog = params.length < 16 ? 0 : params[13] & 0xFF;
        int size = u16(params, 9) | u16(params, 11) << 16;
        if (params.length < 16) {
            status = 0x05; // invalid parameter
        } else if (u64(params, 1) != blobId) {
            status = 0x06; // wrong BLOB ID: not the one announced
        } else if (((params[0] >> 6) & 0x03) != 0x01) {
            status = 0x08; // unsupported transfer mode: push only
        } else if (blockSizeLog < BLOB_MIN_BLOCK_SIZE_LOG || blockSizeLog > BLOB_MAX_BLOCK_SIZE_LOG) {
            status = 0x02; // invalid block size
        } else if (size < 0 || size > BLOB_MAX_SIZE) {
            status = 0x07; // BLOB too large
        } else {
            blob = new byte[size];
            blobBlockSizeLog = blockSizeLog;
            blobBlock = -1;
            blobChunks.clear();
            blobBlocks.clear();
        }
        return blobTransferStatus(status);
    }

    /** Status (bits 0-3), transfer mode (bits 6-7: push while taking a BLOB), phase, BLOB ID (8). */
    private Reply blobTransferStatus(int status) {
        // phase: 0 inactive, 2 waiting for a block, 3 waiting for chunks, 4 complete
        int phase = blob == null ? 0 : blobComplete() ? 4 : blobBlock >= 0 && !blobBlocks.get(blobBlock) ? 3 : 2;
        byte[] out = new byte[10];
        out[0] = (byte) (status | (blob == null ? 0 : 0x01 << 6));
        out[1] = (byte) phase;
        for (int k = 0; k < 8; k++) {
            out[2 + k] = (byte) (blobId >> (8 * k));
        }
        return new Reply(Opcode.BLOB_TRANSFER_STATUS, out);
    }

    private Reply blobBlockStart(int block, int chunkSize) {
        int status = 0;
        if (blob == null) {
            status = 0x04; // wrong phase
        } else if (block >= blobBlockCount()) {
            status = 0x01; // invalid block number
        } else if (chunkSize == 0 || chunkSize > BLOB_MAX_CHUNK_SIZE || blobChunkCount(block, chunkSize) > BLOB_MAX_CHUNKS) {
            status = 0x03; // invalid chunk size
        } else {
            blobBlock = block;
            blobChunkSize = chunkSize;
            blobChunks.clear();
        }
        return blobBlockStatus(status);
    }

    /**
     * Mesh OTA plan (BLOB ID (8), whether the distributor updates itself (1), target count (1),
     * target addresses (2 each)): each target in range takes the BLOB as its firmware image and
     * reports (property 0x00B2) its state: bits 0-1 status (1 updating, 0 done), bits 2-5 progress
     * in tenths above one half.
     */
    private List<Reply> handOnBlob(byte[] plan) {
        List<Integer> targets = new ArrayList<>();
        if (plan.length > 8 && plan[8] != 0) {
            targets.add(unicastAddress);
        }
        for (int k = 0; plan.length > 9 && k < (plan[9] & 0xFF) && 12 + 2 * k <= plan.length; k++) {
            targets.add(u16(plan, 10 + 2 * k));
        }
        List<Reply> replies = new ArrayList<>();
        for (VirtualLight target : VirtualMesh.lights()) {
            if (!target.inRange || !targets.contains(target.unicastAddress)) {
                continue;
            }
            target.firmwareImage = blob.clone();
            for (byte state : new byte[]{1 | 5 << 2, 0}) {
                Reply report = propertyStatus(PROPERTY_MESH_OTA_STATUS_NOTIFY, new byte[]{state});
                report.src = target.unicastAddress;
                replies.add(report);
            }
        }
        return replies;
    }

    private void blobChunk(int chunk, byte[] data) {
        if (blob == null || blobBlock < 0 || chunk >= blobChunkCount(blobBlock, blobChunkSize) || data.length > blobChunkSize) {
            return;
        }
        int offset = (blobBlock << blobBlockSizeLog) + chunk * blobChunkSize;
        if (offset + data.length > blob.length) {
            return;
        }
        System.arraycopy(data, 0, blob, offset, data.length);
        blobChunks.set(chunk);
        if (blobChunks.cardinality() == blobChunkCount(blobBlock, blobChunkSize)) {
            blobBlocks.set(blobBlock);
        }
    }

    /**
     * Status (bits 0-3) and format (bits 6-7: 0 all chunks missing, 1 none, 2 some), block number
     * (2), chunk size (2), then for format 2 the bit field of the missing chunks of the block.
     */
    private Reply blobBlockStatus(int status) {
        int count = blob == null || blobBlock < 0 ? 0 : blobChunkCount(blobBlock, blobChunkSize);
        int received = count == 0 ? 0 : blobChunks.cardinality();
        int format = received == 0 ? 0 : received == count ? 1 : 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(status | format << 6);
        out.write(blobBlock);
        out.write(blobBlock >> 8);
        out.write(blobChunkSize);
        out.write(blobChunkSize >> 8);
        if (format == 2) {
            for (int k = 0; k < (count + 7) / 8; k++) {
                int bits = 0;
                for (int b = 0; b < 8; b++) {
                    if (8 * k + b < count && !blobChunks.get(8 * k + b)) {
                        bits |= 1 << b;
                    }
                }
                out.write(bits);
            }
        }
        return new Reply(Opcode.BLOB_BLOCK_STATUS, out.toByteArray());
    }

    private int blobBlockCount() {
        return (blob.length + (1 << blobBlockSizeLog) - 1) >> blobBlockSizeLog;
    }

    private int blobChunkCount(int block, int chunkSize) {
        int size = Math.min(1 << blobBlockSizeLog, blob.length - (block << blobBlockSizeLog));
        return (size + chunkSize - 1) / chunkSize;
    }

    private boolean blobComplete() {
        return blob != null && blobBlocks.cardinality() == blobBlockCount();
    }

    static Reply propertyStatus(int propertyId, byte[] data) {
        byte[] out = new byte[2 + data.length];
        out[0] = (byte) propertyId;
        out[1] = (byte) (propertyId >> 8);
        System.arraycopy(data, 0, out, 2, data.length);
        return new Reply(Opcode.VD_PROPERTY_STATUS, out);
    }

    // ---- helpers

    private static int clampTemp(int value) {
        return Math.max(TEMP_MIN, Math.min(TEMP_MAX, value));
    }

    private static int percentToLightness(int percent) {
        return Math.max(0, Math.min(100, percent)) * 65535 / 100;
    }

    private static float[] rgbToHsl(int r, int g, int b) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float l = (max + min) / 2;
        float h = 0, s = 0;
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == rf) {
                h = ((gf - bf) / d + (gf < bf ? 6 : 0)) * 60;
            } else if (max == gf) {
                h = ((bf - rf) / d + 2) * 60;
            } else {
                h = ((rf - gf) / d + 4) * 60;
            }
        }
        return new float[]{h, s, l};
    }

    static int u16(byte[] data, int offset) {
        if (data.length < offset + 2) {
            return 0;
        }
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    static long u64(byte[] data, int offset) {
        long value = 0;
        for (int k = Math.min(7, data.length - offset - 1); k >= 0; k--) {
            value = value << 8 | (data[offset + k] & 0xFF);
        }
        return value;
    }

    /** Little-endian: pairs of (value, byte count). */
    private static byte[] le(int... valueAndSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < valueAndSize.length; k += 2) {
            for (int b = 0; b < valueAndSize[k + 1]; b++) {
                out.write(valueAndSize[k] >> (8 * b));
            }
        }
        return out.toByteArray();
    }
}
