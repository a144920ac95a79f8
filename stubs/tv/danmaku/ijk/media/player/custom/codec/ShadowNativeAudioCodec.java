// Stand-in for the native audio codec behind NativeAudioCodec (the ijkplayer fork's .so is Android-only), as
// a Robolectric shadow (robolectric.properties). Formats: 0 PCM 16-bit LE, 1 G.711 A-law, 2 G.711 u-law,
// 3 AAC. As both callers pass them, the fourth argument of create is the output format and the seventh the
// bit rate. G.711 is encoded and decoded with the standard segment tables; there is no AAC encoder here, so
// where AAC is asked the stand-in hands on PCM 16-bit LE.
package tv.danmaku.ijk.media.player.custom.codec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(NativeAudioCodec.class)
public class ShadowNativeAudioCodec {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Codec> CODECS = new HashMap<>();

    private static final class Codec {
        final int input;
        final int output;
        final NativeAudioCodec.Callback callback;

        Codec(int input, int output, NativeAudioCodec.Callback callback) {
            this.input = input;
            this.output = output;
            this.callback = callback;
        }
    }

    @Implementation
    protected static long nativeCreate(int inputFormat, int inputSampleRate, int inputChannels, int outputFormat,
                                       int outputSampleRate, int outputChannels, int bitRate, NativeAudioCodec.Callback callback) {
        if (inputFormat < 0 || inputFormat > 3 || outputFormat < 0 || outputFormat > 3) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        synchronized (ShadowNativeAudioCodec.class) {
            CODECS.put(handle, new Codec(inputFormat, outputFormat, callback));
        }
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        synchronized (ShadowNativeAudioCodec.class) {
            CODECS.remove(handle);
        }
    }

    @Implementation
    protected static int nativeFeed(long handle, byte[] data, int offset, int length, long timestampMs) {
        Codec c;
        synchronized (ShadowNativeAudioCodec.class) {
            c = CODECS.get(handle);
        }
        if (c == null) return -1;
        short[] pcm = toPcm(c.input, data, offset, length);
        byte[] out = fromPcm(c.output, pcm);
        c.callback.onOutputReady(out, timestampMs);
        return 0;
    }

    @Implementation
    protected static int nativeFlush(long handle) {
        return 0;
    }

    private static short[] toPcm(int format, byte[] data, int offset, int length) {
        if (format == 1 || format == 2) {
            short[] pcm = new short[length];
            for (int i = 0; i < length; i++) {
                pcm[i] = format == 1 ? G711.alawToLinear(data[offset + i]) : G711.ulawToLinear(data[offset + i]);
            }
            return pcm;
        }
        short[] pcm = new short[length / 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) ((data[offset + 2 * i] & 0xff) | (data[offset + 2 * i + 1] << 8));
        }
        return pcm;
    }

    private static byte[] fromPcm(int format, short[] pcm) {
        if (format == 1 || format == 2) {
            byte[] out = new byte[pcm.length];
            for (int i = 0; i < pcm.length; i++) {
                out[i] = format == 1 ? G711.linearToAlaw(pcm[i]) : G711.linearToUlaw(pcm[i]);
            }
            return out;
        }
        byte[] out = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    /** G.711 A-law and u-law (ITU-T G.711 segment encoding). */
    static final class G711 {
        private static final int[] SEG_AEND = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
        private static final int[] SEG_UEND = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};

        private static int segment(int value, int[] ends) {
            for (int i = 0; i < ends.length; i++) {
                if (value <= ends[i]) return i;
            }
            return 8;
        }

        static byte linearToAlaw(short sample) {
            int pcm = sample >> 3;
            int mask;
            if (pcm >= 0) {
                mask = 0xD5;
            } else {
                mask = 0x55;
                pcm = -pcm - 1;
            }
            int seg = segment(pcm, SEG_AEND);
            if (seg >= 8) return (byte) (0x7F ^ mask);
            int aval = seg << 4;
            aval |= seg < 2 ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
            return (byte) (aval ^ mask);
        }

        static short alawToLinear(byte value) {
            int a = (value ^ 0x55) & 0xFF;
            int t = (a & 0x0F) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) t += 8;
            else if (seg == 1) t += 0x108;
            else t = (t + 0x108) << (seg - 1);
            return (short) ((a & 0x80) != 0 ? t : -t);
        }

        static byte linearToUlaw(short sample) {
            int pcm = sample >> 2;
            int mask;
            if (pcm < 0) {
                pcm = -pcm;
                mask = 0x7F;
            } else {
                mask = 0xFF;
            }
            if (pcm > 8159) pcm = 8159;
            pcm += 0x21;
            int seg = segment(pcm, SEG_UEND);
            int uval = seg >= 8 ? 0x7F : (seg << 4) | ((pcm >> (seg + 1)) & 0x0F);
            return (byte) (uval ^ mask);
        }

        static short ulawToLinear(byte value) {
            int u = ~value & 0xFF;
            int t = ((u & 0x0F) << 3) + 0x84;
            t <<= (u & 0x70) >> 4;
            return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
        }
    }
}
