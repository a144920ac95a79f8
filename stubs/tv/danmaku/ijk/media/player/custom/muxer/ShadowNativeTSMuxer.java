// Stand-in for the native MPEG-TS muxer behind NativeTSMuxer (the ijkplayer fork's .so is Android-only), as
// a Robolectric shadow (robolectric.properties). It writes a transport stream: PAT and PMT (video PID 0x100,
// stream type H.264 0x1B or H.265 0x24; audio PID 0x101, AAC 0x0F) before each key frame, then one PES per
// frame (PTS in 90 kHz), in 188-byte packets handed to the callback.
package tv.danmaku.ijk.media.player.custom.muxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(NativeTSMuxer.class)
public class ShadowNativeTSMuxer {

    static final int VIDEO_PID = 0x100;
    static final int AUDIO_PID = 0x101;
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Muxer> MUXERS = new HashMap<>();

    private static final class Muxer {
        final int videoCodec;
        final NativeTSMuxer.Callback callback;
        final int[] counters = new int[0x2000];

        Muxer(int videoCodec, NativeTSMuxer.Callback callback) {
            this.videoCodec = videoCodec;
            this.callback = callback;
        }
    }

    private static synchronized Muxer muxer(long handle) {
        return MUXERS.get(handle);
    }

    @Implementation
    protected static long nativeCreate(int videoCodec, NativeTSMuxer.Callback callback) {
        long handle = NEXT.getAndIncrement();
        synchronized (ShadowNativeTSMuxer.class) {
            MUXERS.put(handle, new Muxer(videoCodec, callback));
        }
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        synchronized (ShadowNativeTSMuxer.class) {
            MUXERS.remove(handle);
        }
    }

    @Implementation
    protected static int nativeWriteVideo(long handle, byte[] data, int offset, int length, long ptsMs, long dtsMs, int flags) {
        Muxer m = muxer(handle);
        if (m == null) return -1;
        synchronized (m) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if ((flags & 1) != 0) {
                writeSection(m, out, 0, pat());
                writeSection(m, out, 0x1000, pmt(m.videoCodec == NativeTSMuxer.VIDEO_H265 ? 0x24 : 0x1b));
            }
            writePes(m, out, VIDEO_PID, 0xe0, data, offset, length, ptsMs);
            byte[] ts = out.toByteArray();
            m.callback.onTSDataReady(ts, ts.length);
            return 0;
        }
    }

    @Implementation
    protected static int nativeWriteAudio(long handle, byte[] data, int offset, int length, long ptsMs) {
        Muxer m = muxer(handle);
        if (m == null) return -1;
        synchronized (m) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writePes(m, out, AUDIO_PID, 0xc0, data, offset, length, ptsMs);
            byte[] ts = out.toByteArray();
            m.callback.onTSDataReady(ts, ts.length);
            return 0;
        }
    }

    @Implementation
    protected static int nativeFlush(long handle) {
        return muxer(handle) == null ? -1 : 0;
    }

    private static byte[] pat() {
        return new byte[]{0x00, (byte) 0xb0, 0x0d, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00, 0x00, 0x01, (byte) 0xf0, 0x00};
    }

    private static byte[] pmt(int videoType) {
        return new byte[]{0x02, (byte) 0xb0, 0x17, 0x00, 0x01, (byte) 0xc1, 0x00, 0x00,
                (byte) 0xe1, 0x00, (byte) 0xf0, 0x00,
                (byte) videoType, (byte) 0xe1, 0x00, (byte) 0xf0, 0x00,
                0x0f, (byte) 0xe1, 0x01, (byte) 0xf0, 0x00};
    }

    private static void writeSection(Muxer m, ByteArrayOutputStream out, int pid, byte[] section) {
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xff);
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | (m.counters[pid]++ & 0x0f));
        p[4] = 0;
        System.arraycopy(section, 0, p, 5, section.length);
        int crc = crc32(p, 5, section.length);
        p[5 + section.length] = (byte) (crc >> 24);
        p[6 + section.length] = (byte) (crc >> 16);
        p[7 + section.length] = (byte) (crc >> 8);
        p[8 + section.length] = (byte) crc;
        out.write(p, 0, 188);
    }

    private static void writePes(Muxer m, ByteArrayOutputStream out, int pid, int streamId, byte[] data, int offset, int length, long ptsMs) {
        long pts = ptsMs * 90;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int pesLength = length + 8;
        pes.write(0);
        pes.write(0);
        pes.write(1);
        pes.write(streamId);
        pes.write(pesLength > 0xffff || streamId == 0xe0 ? 0 : pesLength >> 8);
        pes.write(pesLength > 0xffff || streamId == 0xe0 ? 0 : pesLength);
        pes.write(0x80);
        pes.write(0x80);
        pes.write(5);
        pes.write((int) (0x21 | ((pts >> 29) & 0x0e)));
        pes.write((int) (pts >> 22));
        pes.write((int) (((pts >> 14) & 0xfe) | 1));
        pes.write((int) (pts >> 7));
        pes.write((int) (((pts << 1) & 0xfe) | 1));
        pes.write(data, offset, length);
        byte[] payload = pes.toByteArray();
        int pos = 0;
        boolean first = true;
        while (pos < payload.length) {
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((first ? 0x40 : 0) | (pid >> 8));
            p[2] = (byte) pid;
            int room = 184;
            int n = Math.min(room, payload.length - pos);
            if (n < room) {
                // stuffing through the adaptation field
                int af = room - n;
                p[3] = (byte) (0x30 | (m.counters[pid]++ & 0x0f));
                p[4] = (byte) (af - 1);
                if (af > 1) {
                    p[5] = 0;
                    for (int i = 6; i < 4 + af; i++) p[i] = (byte) 0xff;
                }
                System.arraycopy(payload, pos, p, 4 + af, n);
            } else {
                p[3] = (byte) (0x10 | (m.counters[pid]++ & 0x0f));
                System.arraycopy(payload, pos, p, 4, n);
            }
            out.write(p, 0, 188);
            pos += n;
            first = false;
        }
    }

    private static int crc32(byte[] data, int offset, int length) {
        int crc = 0xffffffff;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xff) << 24;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return crc;
    }
}
