// Stand-in for the native ring buffer behind RingBuffer (the ijkplayer fork's .so is Android-only), as a
// Robolectric shadow (robolectric.properties): a Java ring buffer of the same capacity. A write stores what
// fits and returns that count; a read waits up to timeoutMs for data and returns the bytes read (0 on
// timeout, -1 once closed and empty).
package tv.danmaku.ijk.media.player.custom.buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(RingBuffer.class)
public class ShadowRingBuffer {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Ring> RINGS = new HashMap<>();

    private static final class Ring {
        final byte[] data;
        int head;
        int size;
        boolean closed;

        Ring(int capacity) {
            data = new byte[capacity];
        }
    }

    private static synchronized Ring ring(long handle) {
        return RINGS.get(handle);
    }

    @Implementation
    protected static long nativeCreate(int capacity) {
        long handle = NEXT.getAndIncrement();
        synchronized (ShadowRingBuffer.class) {
            RINGS.put(handle, new Ring(capacity));
        }
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        Ring r;
        synchronized (ShadowRingBuffer.class) {
            r = RINGS.remove(handle);
        }
        if (r != null) {
            synchronized (r) {
                r.closed = true;
                r.notifyAll();
            }
        }
    }

    @Implementation
    protected static int nativeWrite(long handle, byte[] data, int offset, int size) {
        Ring r = ring(handle);
        if (r == null) return -1;
        synchronized (r) {
            if (r.closed) return -1;
            int n = Math.min(size, r.data.length - r.size);
            for (int i = 0; i < n; i++) {
                r.data[(r.head + r.size + i) % r.data.length] = data[offset + i];
            }
            r.size += n;
            r.notifyAll();
            return n;
        }
    }

    @Implementation
    protected static int nativeRead(long handle, byte[] output, int offset, int size, int timeoutMs) {
        Ring r = ring(handle);
        if (r == null) return -1;
        synchronized (r) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (r.size == 0 && !r.closed) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) return 0;
                try {
                    r.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (r.size == 0) return -1;
            int n = Math.min(size, r.size);
            for (int i = 0; i < n; i++) {
                output[offset + i] = r.data[(r.head + i) % r.data.length];
            }
            r.head = (r.head + n) % r.data.length;
            r.size -= n;
            return n;
        }
    }

    @Implementation
    protected static int nativeAvailable(long handle) {
        Ring r = ring(handle);
        if (r == null) return 0;
        synchronized (r) {
            return r.size;
        }
    }

    @Implementation
    protected static int nativeFreeSpace(long handle) {
        Ring r = ring(handle);
        if (r == null) return 0;
        synchronized (r) {
            return r.data.length - r.size;
        }
    }

    @Implementation
    protected static void nativeClose(long handle) {
        Ring r = ring(handle);
        if (r == null) return;
        synchronized (r) {
            r.closed = true;
            r.notifyAll();
        }
    }

    @Implementation
    protected static int nativeIsClosed(long handle) {
        Ring r = ring(handle);
        if (r == null) return 1;
        synchronized (r) {
            return r.closed ? 1 : 0;
        }
    }

    @Implementation
    protected static void nativeFlush(long handle) {
        Ring r = ring(handle);
        if (r == null) return;
        synchronized (r) {
            r.head = 0;
            r.size = 0;
        }
    }
}
