/*
 * Holds one frame's width, height and byte buffer, all set in the constructor and only read back
 * through getters; the buffer array is stored and returned as the same reference.
 */
package tv.danmaku.ijk.media.player;

public class IjkVideoFrame {
    private int mWidth;
    private int mHeight;
    private byte[] mBuffer;

    public IjkVideoFrame(int width, int height, byte[] buffer) {
        this.mWidth = width;
        this.mHeight = height;
        this.mBuffer = buffer;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }
}
