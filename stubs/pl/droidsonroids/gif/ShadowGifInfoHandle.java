// Stand-in for android-gif-drawable's native GIF decoder (libpl_droidsonroids_gif, an Android-only .so that
// its LibraryLoader loads through ReLinker), as a Robolectric shadow of GifInfoHandle (robolectric.properties):
// the GIF's bytes are decoded by Glide's Java GIF decoder (com.bumptech.glide.gifdecoder.StandardGifDecoder),
// every frame at open. The natives that GifDrawable(byte[]) and its frame seeks call: open, size, opacity
// (no pixel of any frame transparent), frame count, duration (the frames' delays summed), render the next
// frame into the buffer (returns its delay), seek to a frame (an index past the end is the last frame), free.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(GifInfoHandle.class)
public class ShadowGifInfoHandle {

    /** (no static initializer: the shadow's package is instrumented) */
    private static long opened;
    private static Map<Long, Gif> gifs;

    /** A decoded GIF: ARGB pixels and delay (ms) a frame, the frame last drawn. */
    private static final class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int current = -1;
    }

    /** The decoder's bitmaps and arrays, new each time (no pool). */
    private static final class Buffers implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }

    /** The class's static initializer only loads the native library: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static synchronized Gif gif(long ptr) {
        return gifs.get(ptr);
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws GifIOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new Buffers());
        if (decoder.read(bytes) != GifDecoder.STATUS_OK) {
            throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
        }
        if (decoder.getFrameCount() == 0) {
            throw new GifIOException(GifError.NO_FRAMES.errorCode, null);
        }
        Gif gif = new Gif();
        gif.width = decoder.getWidth();
        gif.height = decoder.getHeight();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                throw new GifIOException(GifError.IMAGE_DEFECT.errorCode, null);
            }
            int[] pixels = new int[gif.width * gif.height];
            frame.getPixels(pixels, 0, gif.width, 0, 0, gif.width, gif.height);
            gif.frames.add(pixels);
            gif.delays.add(decoder.getDelay(i));
        }
        synchronized (ShadowGifInfoHandle.class) {
            if (gifs == null) gifs = new HashMap<>();
            gifs.put(++opened, gif);
            return opened;
        }
    }

    @Implementation
    protected static void free(long ptr) {
        synchronized (ShadowGifInfoHandle.class) {
            if (gifs != null) gifs.remove(ptr);
        }
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return gif(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return gif(ptr).height;
    }

    @Implementation
    protected static boolean isOpaque(long ptr) {
        for (int[] frame : gif(ptr).frames) {
            for (int pixel : frame) {
                if (pixel >>> 24 != 0xFF) return false;
            }
        }
        return true;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return gif(ptr).frames.size();
    }

    @Implementation
    protected static int getDuration(long ptr) {
        int duration = 0;
        for (int delay : gif(ptr).delays) duration += delay;
        return duration;
    }

    @Implementation
    protected static long renderFrame(long ptr, Bitmap buffer) {
        Gif gif = gif(ptr);
        synchronized (gif) {
            draw(gif, (gif.current + 1) % gif.frames.size(), buffer);
            return gif.delays.get(gif.current);
        }
    }

    @Implementation
    protected static void seekToFrame(long ptr, int index, Bitmap buffer) {
        Gif gif = gif(ptr);
        synchronized (gif) {
            draw(gif, Math.min(Math.max(index, 0), gif.frames.size() - 1), buffer);
        }
    }

    private static void draw(Gif gif, int index, Bitmap buffer) {
        buffer.setPixels(gif.frames.get(index), 0, gif.width, 0, 0, gif.width, gif.height);
        gif.current = index;
    }
}
