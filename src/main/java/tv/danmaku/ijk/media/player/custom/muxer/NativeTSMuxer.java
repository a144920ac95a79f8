package tv.danmaku.ijk.media.player.custom.muxer;

/**
 * JNI TS 混流器
 * <p>
 * 将视频和音频数据混流为 TS 格式
 * <p>
 * 使用方式:
 * <pre>
 * NativeTSMuxer muxer = new NativeTSMuxer();
 *
 * // 创建混流器 (H264)
 * muxer.create(NativeTSMuxer.VIDEO_H264, new Callback() {
 *     @Override
 *     public void onTSDataReady(byte[] data, int length) {
 *         // 输出 TS 数据
 *     }
 * });
 *
 * // 写入视频
 * muxer.writeVideo(nalData, 0, nalData.length, pts, dts, flags);
 *
 * // 写入音频
 * muxer.writeAudio(audioData, 0, audioData.length, pts);
 *
 * // 销毁
 * muxer.destroy();
 * </pre>
 */
public class NativeTSMuxer {

    /** 视频编码格式：H264 */
    public static final int VIDEO_H264 = 0;
    /** 视频编码格式：H265 */
    public static final int VIDEO_H265 = 1;

    /**
     * A value of 0 means no native muxer exists. Every public method checks it before passing it
     * to a native call.
     */
    private long nativeHandle = 0;

    /**
     * 输出回调接口
     */
    public interface Callback {
        /**
         * 当有 TS 数据输出时调用
         *
         * @param data   TS 数据
         * @param length 数据长度
         */
        void onTSDataReady(byte[] data, int length);
    }

    /**
     * 创建混流器实例
     *
     * @param videoCodec 视频编码格式 (VIDEO_H264 或 VIDEO_H265)
     * @param callback   输出回调
     * @return 成功返回 true，失败返回 false
     */
    public boolean create(int videoCodec, Callback callback) {
        // Rejected before any native allocation, so the native layer never sees a null callback.
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        destroy();
        // A zero return means creation failed. The writes and flush then return -1.
        nativeHandle = nativeCreate(videoCodec, callback);
        return nativeHandle != 0;
    }

    /**
     * 销毁混流器实例，释放资源
     */
    public void destroy() {
        // Zeroing the handle makes repeated destroy calls no-ops and keeps the freed handle out of
        // later native calls.
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 写入视频数据
     *
     * @param data    视频数据
     * @param offset  数据偏移
     * @param length  数据长度
     * @param ptsMs   显示时间戳（毫秒）
     * @param dtsMs   解码时间戳（毫秒）
     * @param flags   标志位
     * @return native 层的结果；未创建时返回 -1
     */
    public int writeVideo(byte[] data, int offset, int length, long ptsMs, long dtsMs, int flags) {
        // Returns -1 without entering native code when the muxer is not created.
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeWriteVideo(nativeHandle, data, offset, length, ptsMs, dtsMs, flags);
    }

    /**
     * 写入音频数据
     *
     * @param data    音频数据
     * @param offset  数据偏移
     * @param length  数据长度
     * @param ptsMs   时间戳（毫秒）
     * @return native 层的结果；未创建时返回 -1
     */
    public int writeAudio(byte[] data, int offset, int length, long ptsMs) {
        // Same guard as writeVideo: -1 when not created.
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeWriteAudio(nativeHandle, data, offset, length, ptsMs);
    }

    /**
     * 刷新缓冲区
     *
     * @return native 层的结果；未创建时返回 -1
     */
    public int flush() {
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeFlush(nativeHandle);
    }

    /**
     * 检查混流器是否已创建
     *
     * @return 是否已创建
     */
    public boolean isCreated() {
        return nativeHandle != 0;
    }

    /**
     * The natives are static, so each one receives the handle explicitly. The callback is handed
     * over only at creation.
     */
    private static native long nativeCreate(int videoCodec, Callback callback);
    private static native void nativeDestroy(long handle);
    private static native int nativeWriteVideo(long handle, byte[] data, int offset, int length,
                                               long ptsMs, long dtsMs, int flags);
    private static native int nativeWriteAudio(long handle, byte[] data, int offset, int length,
                                               long ptsMs);
    private static native int nativeFlush(long handle);
}
