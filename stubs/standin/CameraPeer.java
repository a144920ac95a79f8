// Stand-in for an IP camera, on 127.0.0.1 (the app reaches it through the TUTK stand-in, setting
// "ipcPeerAddress"). It answers the session's hello ("online"/"offline"), checks the login password, then
// streams a clip in a loop, 10 video frames a second (H.264 access units, codec 1) with G.711 A-law audio
// (codec 2, 800 bytes a frame), until it is put in standby or to sleep (a login wakes it). IO-control commands (JSON
// {"cmd": ...}) change its state and are answered with the whole state: ptz (dir 1 up, 2 down, 3 left,
// 6 right, 0 stop; each move steps x/y by one), light (on, brightness), siren (on), standby (on), sleep,
// wake, quality (value), focus (on; while on, the state carries the crop region of the 320x180 picture it
// follows: {"crop": {x, y, w, h}}). "version" is answered with its firmware versions instead
// ({"payload":{"verList":[{"oldVersion", "newVersion"}]}}; the newest is the one kept for the session's UID, if any). With radar on it sends, every 200 ms, a radar
// block (IO-control type 0x1001: length 4, time 8, frame count 4; a frame: time 8, point count 4, points of
// id 1, reserved 1 and six shorts x, y, z, vx, vy, vz; little-endian) of one person walking. Talk audio
// frames are kept. Its WebRTC data channel (the org.webrtc stand-in; frames 'D' with a JSON request
// {"id", "cmd", ...}, answered with the same id, "error" when it fails) serves the SD card's recordings
// (sdRecords, start times in ms; sdCard false: no card): sdList (offset, limit; newest first), sdDelete
// (value: the times, comma-separated), sdPlay (value: a recording's time; answers its stream's SDP).
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CameraPeer implements AutoCloseable {

    private final ServerSocket server;
    private final String password;
    private final List<byte[]> videoFrames;
    private final byte[] audio;
    private final List<String> commands = new ArrayList<>();
    private final ByteArrayOutputStream talk = new ByteArrayOutputStream();
    public volatile boolean online = true;
    // state reported back
    public int ptzX;
    public int ptzY;
    public int ptzDir;
    public boolean lightOn;
    public int brightness = 50;
    public boolean siren;
    public boolean standby;
    public boolean sleeping;
    public int quality;
    public boolean focus;
    public int talkCodec;
    public String firmware = "1.0.0";
    public String latestFirmware = "1.0.0";
    public final java.util.Map<String, String> latestFirmwareOf = new java.util.HashMap<>();
    public volatile int videoFramesSent;
    public volatile boolean radar;
    public volatile int radarBlocksSent;
    public final List<Long> sdRecords = new ArrayList<>();
    public volatile boolean sdCard = true;
    public volatile long sdPlaying;

    private CameraPeer(String password, byte[] h264, byte[] g711a) throws IOException {
        this.password = password;
        this.videoFrames = accessUnits(h264);
        this.audio = g711a;
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "camera peer");
        thread.setDaemon(true);
        thread.start();
    }

    public static CameraPeer start(String password, byte[] h264, byte[] g711a) throws IOException {
        return new CameraPeer(password, h264, g711a);
    }

    /** "127.0.0.1:port", the value of the setting "ipcPeerAddress". */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized byte[] talkReceived() {
        return talk.toByteArray();
    }

    public synchronized JSONObject state() {
        try {
            JSONObject ptz = new JSONObject().put("x", ptzX).put("y", ptzY).put("dir", ptzDir);
            return new JSONObject().put("ptz", ptz).put("LightOnOff", lightOn).put("Dimming", String.valueOf(brightness))
                    .put("sirenRing", siren).put("TurnOnOff", !standby).put("sleeping", sleeping).put("quality", quality)
                    .put("crop", focus ? new JSONObject().put("x", 80).put("y", 45).put("w", 160).put("h", 90) : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the camera: it takes no new sessions; the open ones get no more frames and their talk is not kept. */
    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> session(socket), "camera session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            boolean loggedIn = false;
            String uid = "";
            while (true) {
                int kind = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (kind == 'U') {
                    uid = new String(payload, StandardCharsets.UTF_8);
                    send(out, 'U', (online ? "online" : "offline").getBytes(StandardCharsets.UTF_8));
                    if (!online) return;
                } else if (kind == 'L') {
                    String[] login = new String(payload, StandardCharsets.UTF_8).split("\n", -1);
                    boolean ok = login.length == 2 && password.equals(login[1]);
                    send(out, 'L', (ok ? "ok" : "denied").getBytes(StandardCharsets.UTF_8));
                    if (ok && !loggedIn) {
                        loggedIn = true;
                        // a sleeping low-power camera wakes when a session connects to it
                        synchronized (this) {
                            sleeping = false;
                        }
                        Thread stream = new Thread(() -> stream(out, s), "camera stream");
                        stream.setDaemon(true);
                        stream.start();
                    }
                } else if (kind == 'I') {
                    byte[] answer = command(payload, uid);
                    send(out, 'I', answer);
                } else if (kind == 'D') {
                    send(out, 'D', dataChannel(payload));
                } else if (kind == 'T' && !server.isClosed()) {
                    synchronized (this) {
                        talkCodec = payload[0] & 0xff;
                        talk.write(payload, 16, payload.length - 16);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    private byte[] command(byte[] payload, String uid) {
        String json = new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8);
        synchronized (this) {
            commands.add(json);
            try {
                JSONObject c = new JSONObject(json);
                switch (c.optString("cmd")) {
                    case "ptz":
                        ptzDir = c.optInt("dir");
                        if (ptzDir == 1) ptzY++;
                        else if (ptzDir == 2) ptzY--;
                        else if (ptzDir == 3) ptzX--;
                        else if (ptzDir == 6) ptzX++;
                        break;
                    case "light":
                        lightOn = c.optBoolean("on", lightOn);
                        brightness = c.optInt("brightness", brightness);
                        break;
                    case "siren":
                        siren = c.optBoolean("on");
                        break;
                    case "standby":
                        standby = c.optBoolean("on");
                        break;
                    case "sleep":
                        sleeping = true;
                        break;
                    case "wake":
                        sleeping = false;
                        break;
                    case "quality":
                        quality = c.optInt("value");
                        break;
                    case "focus":
                        focus = c.optBoolean("on");
                        break;
                    case "radar":
                        radar = c.optBoolean("on");
                        break;
                    case "version":
                        return answer(payload, new JSONObject().put("payload", new JSONObject().put("verList",
                                new org.json.JSONArray().put(new JSONObject().put("oldVersion", firmware).put("newVersion", latestFirmwareOf.getOrDefault(uid, latestFirmware))))));
                    default:
                        break;
                }
            } catch (JSONException ignored) {
            }
            return answer(payload, state());
        }
    }

    private synchronized byte[] dataChannel(byte[] payload) {
        String json = new String(payload, StandardCharsets.UTF_8);
        commands.add(json);
        try {
            JSONObject c = new JSONObject(json);
            JSONObject answer = new JSONObject().put("id", c.optInt("id"));
            if (!sdCard) {
                answer.put("error", "no sd card");
            } else if ("sdList".equals(c.optString("cmd"))) {
                List<Long> sorted = new ArrayList<>(sdRecords);
                sorted.sort(java.util.Collections.reverseOrder());
                int from = Math.min(c.optInt("offset"), sorted.size());
                answer.put("list", new org.json.JSONArray(sorted.subList(from, Math.min(from + c.optInt("limit"), sorted.size()))));
            } else if ("sdDelete".equals(c.optString("cmd"))) {
                for (String time : c.optString("value").split(",")) {
                    sdRecords.remove(Long.valueOf(time));
                }
            } else if ("sdPlay".equals(c.optString("cmd")) && sdRecords.contains(Long.valueOf(c.optString("value")))) {
                sdPlaying = Long.parseLong(c.optString("value"));
                answer.put("sdp", "v=0\r\ns=playback " + sdPlaying + "\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
            } else {
                answer.put("error", "unknown request");
            }
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | NumberFormatException e) {
            return "{}".getBytes(StandardCharsets.UTF_8);
        }
    }

    private static byte[] answer(byte[] command, JSONObject json) {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        byte[] answer = new byte[4 + body.length];
        System.arraycopy(command, 0, answer, 0, 4);
        System.arraycopy(body, 0, answer, 4, body.length);
        return answer;
    }

    private void stream(DataOutputStream out, Socket socket) {
        long pts = 0;
        int audioPos = 0;
        try {
            while (!socket.isClosed() && !server.isClosed()) {
                for (byte[] frame : videoFrames) {
                    while (standby || sleeping) {
                        Thread.sleep(50);
                        if (socket.isClosed()) return;
                    }
                    boolean key = (frame[4] & 0x1f) == 7 || (frame[4] & 0x1f) == 5;
                    send(out, 'F', frame(1, key ? 1 : 0, pts, frame, 0, frame.length));
                    videoFramesSent++;
                    if (audio != null && audio.length >= 800) {
                        if (audioPos + 800 > audio.length) audioPos = 0;
                        send(out, 'F', frame(2, 2, pts, audio, audioPos, 800));
                        audioPos += 800;
                    }
                    pts += 100;
                    if (radar && videoFramesSent % 2 == 0) {
                        send(out, 'I', radarBlock(videoFramesSent));
                        radarBlocksSent++;
                    }
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private static byte[] radarBlock(int step) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4 + 4 + 8 + 4 + 8 + 4 + 14).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long now = System.currentTimeMillis();
        b.putInt(0x1001);
        b.putInt(8 + 4 + 8 + 4 + 14);
        b.putLong(now);
        b.putInt(1);
        b.putLong(now);
        b.putInt(1);
        b.put((byte) 1).put((byte) 0);
        b.putShort((short) (step * 10 % 1000)).putShort((short) 300).putShort((short) 0)
                .putShort((short) 10).putShort((short) 0).putShort((short) 0);
        return b.array();
    }

    private static byte[] frame(int codec, int flags, long pts, byte[] data, int offset, int length) {
        byte[] m = new byte[16 + length];
        m[0] = (byte) codec;
        m[2] = (byte) flags;
        for (int i = 0; i < 8; i++) m[8 + i] = (byte) (pts >> (8 * i));
        System.arraycopy(data, offset, m, 16, length);
        return m;
    }

    private synchronized void send(DataOutputStream out, int kind, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(kind);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** Splits an H.264 Annex B stream into access units: parameter sets and SEI go with the next slice. */
    private static List<byte[]> accessUnits(byte[] h264) {
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + 3 < h264.length; i++) {
            if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 0 && h264[i + 3] == 1) {
                starts.add(i);
                i += 3;
            }
        }
        List<byte[]> units = new ArrayList<>();
        int unitStart = -1;
        for (int k = 0; k < starts.size(); k++) {
            int s = starts.get(k);
            int end = k + 1 < starts.size() ? starts.get(k + 1) : h264.length;
            if (unitStart < 0) unitStart = s;
            int type = h264[s + 4] & 0x1f;
            if (type == 1 || type == 5) {
                byte[] unit = new byte[end - unitStart];
                System.arraycopy(h264, unitStart, unit, 0, unit.length);
                units.add(unit);
                unitStart = -1;
            }
        }
        return units;
    }
}
