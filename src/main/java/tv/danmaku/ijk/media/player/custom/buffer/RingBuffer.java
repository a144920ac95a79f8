package tv.danmaku.ijk.media.player.custom.buffer;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Ring buffer backed by a native implementation.
 */
public class RingBuffer {
    private final int capacity;
    /**
     * 0 means there is no native buffer, either because creation failed or because destroy() has
     * run. Every method checks it before a native call.
     */
    private long nativeHandle;
    /** Held shared while a native read uses the handle and exclusively while destroy() frees it. */
    private final ReentrantReadWriteLock handleLock = new ReentrantReadWriteLock();

    /**
     * Create a new ring buffer with specified capacity
     * @param capacity Buffer capacity in bytes (must be positive)
     * @throws IllegalArgumentException if capacity is not positive
     * @throws OutOfMemoryError if native allocation fails
     */
    public RingBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("Capacity must be positive: " + capacity);
        }
        this.capacity = capacity;
        this.nativeHandle = nativeCreate(capacity);
        // nativeCreate reports allocation failure with a 0 handle, which is mapped here to
        // OutOfMemoryError.
        if (nativeHandle == 0) {
            throw new OutOfMemoryError("Failed to allocate native ring buffer");
        }
    }

    /**
     * Write data to ring buffer
     * @param data Data to write
     * @param offset Start offset in data array
     * @param size Number of bytes to write
     * @return Number of bytes written (may be less than size if buffer full)
     */
    public int write(byte[] data, int offset, int size) {
        if (data == null) {
            throw new IllegalArgumentException("Data cannot be null");
        }
        if (offset < 0 || size < 0 || offset + size > data.length) {
            throw new IllegalArgumentException("Invalid offset or length");
        }
        if (size == 0) {
            return 0;
        }
        // After destroy(), writes store nothing and return 0, and reads return -1, instead of
        // failing.
        if (nativeHandle == 0) {
            return 0;
        }
        return nativeWrite(nativeHandle, data, offset, size);
    }

    /**
     * Read data from ring buffer with timeout
     * @param output Buffer to read into
     * @param offset Start offset in output array
     * @param size Maximum number of bytes to read
     * @param timeoutMs Timeout in milliseconds
     * @return Actual bytes read, or -1 on EOF/error
     */
    public int read(byte[] output, int offset, int size, int timeoutMs) {
        if (output == null) {
            throw new IllegalArgumentException("Output cannot be null");
        }
        if (offset < 0 || size < 0 || offset + size > output.length) {
            throw new IllegalArgumentException("Invalid offset or length");
        }
        if (size == 0) {
            return 0;
        }
        handleLock.readLock().lock();
        try {
            if (nativeHandle == 0) {
                return -1;
            }
            // Waits up to timeoutMs for data and may return fewer than size bytes.
            return nativeRead(nativeHandle, output, offset, size, timeoutMs);
        } finally {
            handleLock.readLock().unlock();
        }
    }

    /**
     * Get current number of readable bytes
     * @return Available bytes in buffer
     */
    public int getAvailableBytes() {
        if (nativeHandle == 0) {
            return 0;
        }
        return nativeAvailable(nativeHandle);
    }

    /**
     * Get buffer capacity
     * @return Capacity in bytes
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Get number of free bytes in buffer
     * @return Free space in bytes
     */
    public int getFreeSpace() {
        if (nativeHandle == 0) {
            return 0;
        }
        return nativeFreeSpace(nativeHandle);
    }

    /**
     * Signal end of stream and unblock waiting readers
     */
    public void close() {
        // Unlike destroy(), this keeps the memory: it marks end of stream and wakes blocked
        // readers. It must come before destroy(), because afterwards the handle is 0 and this does
        // nothing.
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
        }
    }

    /**
     * Check if buffer is closed
     * @return true if closed
     */
    public boolean isClosed() {
        return nativeHandle == 0 || nativeIsClosed(nativeHandle) != 0;
    }

    /**
     * Flush/clear all data in buffer
     */
    public void flush() {
        if (nativeHandle != 0) {
            nativeFlush(nativeHandle);
        }
    }

    /**
     * Destroy buffer and free resources
     */
    public void destroy() {
        handleLock.writeLock().lock();
        try {
            if (nativeHandle != 0) {
                nativeDestroy(nativeHandle);
                // Zeroing the handle makes destroy() safe to repeat and turns the finalizer into a
                // no-op after an explicit destroy.
                nativeHandle = 0;
            }
        } finally {
            handleLock.writeLock().unlock();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the native buffer when an instance is collected without destroy() having been
        // called.
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    // Native methods
    private static native long nativeCreate(int capacity);
    private static native void nativeDestroy(long handle);
    private static native int nativeWrite(long handle, byte[] data, int offset, int size);
    private static native int nativeRead(long handle, byte[] output, int offset, int size, int timeoutMs);
    private static native int nativeAvailable(long handle);
    private static native int nativeFreeSpace(long handle);
    private static native void nativeClose(long handle);
    private static native int nativeIsClosed(long handle);
    private static native void nativeFlush(long handle);
}
