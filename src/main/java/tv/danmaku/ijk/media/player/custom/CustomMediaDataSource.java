package tv.danmaku.ijk.media.player.custom;

import java.io.IOException;

import tv.danmaku.ijk.media.player.custom.buffer.RingBuffer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Custom data source for ijkplayer backed by a ring buffer
 */
public class CustomMediaDataSource implements IMediaDataSource {
    private static final String TAG = "CustomMediaDataSource";

    private static final int DEFAULT_BUFFER_SIZE = 2 * 1024 * 1024; // 2MB
    private static final int READ_TIMEOUT_MS = 100;

    private final RingBuffer ringBuffer;
    /**
     * Volatile because close() and the feed/read methods may run on different threads. Once set to
     * true it is never reset.
     */
    private volatile boolean closed;

    /**
     * Create CustomMediaDataSource with default buffer size (2MB)
     */
    public CustomMediaDataSource() {
        // 2 * 1024 * 1024 = 2,097,152 bytes of native ring buffer.
        this(DEFAULT_BUFFER_SIZE);
    }

    /**
     * Create CustomMediaDataSource with specified buffer size
     *
     * @param bufferSize Buffer size in bytes (must be positive)
     */
    public CustomMediaDataSource(int bufferSize) {
        if (bufferSize <= 0) {
            throw new IllegalArgumentException("Buffer size must be positive: " + bufferSize);
        }
        this.ringBuffer = new RingBuffer(bufferSize);
        this.closed = false;
    }

    /**
     * Feed data into the buffer
     *
     * @param data Data to feed
     * @return Bytes written (0 if closed or buffer full)
     */
    public int feedData(byte[] data) {
        if (data == null) {
            return 0;
        }

        return feedData(data, 0, data.length);
    }

    /**
     * Feed data into the buffer
     *
     * @param data   Data to feed
     * @param offset Offset in data array
     * @param length Number of bytes to write
     * @return Bytes written (0 if closed or buffer full)
     */
    public int feedData(byte[] data, int offset, int length) {
        if (closed) {
            return 0;
        }

        // Zero or negative lengths return 0 here. A bad offset with a positive length still
        // reaches RingBuffer.write, which throws IllegalArgumentException.
        if (data == null || length <= 0) {
            return 0;
        }

        // May write fewer than length bytes when the buffer is nearly full, so callers must handle
        // the remainder themselves.
        return ringBuffer.write(data, offset, length);
    }

    /**
     * Flush buffer
     */
    public void flush() {
        if (closed) {
            return;
        }

        ringBuffer.flush();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }

        // Set first so that concurrent feed and read calls return early. close() then wakes
        // readers blocked in the ring buffer before destroy() frees it; after that the buffer's
        // own calls return 0 or -1.
        closed = true;
        ringBuffer.close();
        ringBuffer.destroy();
    }

    @Override
    public long getSize() {
        // -1 tells the player that the total length is unknown.
        return -1; // Indicate live stream
    }

    /**
     * Read data at specified position
     *
     * @param position Position in stream (ignored for live stream)
     * @param buffer   Buffer to read into
     * @param offset   Offset in buffer
     * @param size     Maximum bytes to read
     * @return Actual bytes read, or -1 on EOF
     * @throws IOException if read error occurs
     */
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        if (closed) {
            // Returning -1 after close reports end of stream to the player.
            return -1;
        }

        if (buffer == null) {
            throw new IOException("Buffer cannot be null");
        }

        if (offset < 0 || size < 0 || offset + size > buffer.length) {
            throw new IOException("Invalid offset or size");
        }

        if (size == 0) {
            return 0;
        }

        try {
            // Keeps the interrupt handler below reachable for the compiler
            if (false) {
                throw (InterruptedException) null;
            }
            // Read with timeout
            int bytesRead = ringBuffer.read(buffer, offset, size, READ_TIMEOUT_MS);
            return bytesRead;
        } catch (InterruptedException e) {
            // Restore the interrupt flag before converting to IOException, the only checked
            // exception readAt may throw.
            Thread.currentThread().interrupt();
            throw new IOException("Read interrupted", e);
        }
    }

    /**
     * Get current available bytes in buffer
     *
     * @return Available bytes
     */
    public int getAvailableBytes() {
        return ringBuffer.getAvailableBytes();
    }

    /**
     * Get buffer capacity
     *
     * @return Capacity in bytes
     */
    public int getBufferCapacity() {
        return ringBuffer.getCapacity();
    }

    /**
     * Get free space in buffer
     *
     * @return Free space in bytes
     */
    public int getFreeSpace() {
        return ringBuffer.getFreeSpace();
    }

    /**
     * Check if data source is closed
     *
     * @return true if closed
     */
    public boolean isClosed() {
        return closed;
    }
}
