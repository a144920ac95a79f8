package tv.danmaku.ijk.media.player.custom.codec;

/**
 * JNI 音频编解码器
 * <p>
 * 使用方式:
 * <pre>
 * NativeAudioCodec codec = new NativeAudioCodec();
 *
 * // 创建解码器 (G.711 A-law, 8kHz, mono)
 * codec.create(NativeAudioCodec.FMT_G711_ALAW, 8000, 1, 16, 0, 0, 0, new Callback() {
 *     @Override
 *     public void onOutputReady(byte[] pcmData, long timestampMs) {
 *         // 输出数据
 *     }
 *
 *     @Override
 *     public void onError(int errorCode, String errorMsg) {
 *         // 处理错误
 *     }
 * });
 *
 * // 投递数据
 * codec.feed(data, 0, data.length, System.currentTimeMillis());
 *
 * // 销毁
 * codec.destroy();
 * </pre>
 */
public class NativeAudioCodec {

    // 格式常量，传给 native 层
    public static final int FMT_PCM_S16 = 0;
    /**
     * These values go to the native layer. They do not line up with AudioCodec ordinals: AAC has
     * ordinal 2 there, but FMT_AAC is 3.
     */
    public static final int FMT_G711_ALAW = 1;
    public static final int FMT_G711_ULAW = 2;
    public static final int FMT_AAC = 3;

    /**
     * A value of 0 means no native instance exists. Every public method checks it before passing
     * it to a native call.
     */
    private long nativeHandle = 0;

    /**
     * 输出回调接口
     */
    public interface Callback {
        /**
         * 当有输出数据时调用
         *
         * @param pcmData     输出数据
         * @param timestampMs 时间戳（毫秒）
         */
        void onOutputReady(byte[] pcmData, long timestampMs);

        /**
         * 当发生错误时调用
         *
         * @param errorCode 错误码
         * @param errorMsg  错误消息
         */
        void onError(int errorCode, String errorMsg);
    }

    /**
     * 创建编解码器实例
     *
     * @param inputFormat      输入格式 (FMT_* 常量)
     * @param inputSampleRate  输入采样率
     * @param inputChannels    输入声道数
     * @param inputBits        输入位深
     * @param outputSampleRate 输出采样率
     * @param outputChannels   输出声道数
     * @param outputBits       输出位深
     * @param callback         输出回调
     * @return 成功返回 true，失败返回 false
     */
    public boolean create(int inputFormat, int inputSampleRate, int inputChannels, int inputBits, int outputSampleRate, int outputChannels, int outputBits, Callback callback) {
        // Rejected here so the native layer never receives a null callback.
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        destroy();
        // A zero return means creation failed and leaves the object uncreated, so feed and flush
        // return -1.
        nativeHandle = nativeCreate(inputFormat, inputSampleRate, inputChannels, inputBits, outputSampleRate, outputChannels, outputBits, callback);
        return nativeHandle != 0;
    }

    /**
     * 销毁编解码器实例，释放资源
     */
    public void destroy() {
        // Resetting to 0 makes repeated destroy calls no-ops and keeps the freed handle out of
        // later native calls.
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 投递数据进行编解码处理
     *
     * @param data        输入数据
     * @param offset      数据偏移
     * @param length      数据长度
     * @param timestampMs 时间戳（毫秒）
     * @return native 层的结果；未创建时返回 -1
     */
    public int feed(byte[] data, int offset, int length, long timestampMs) {
        // Returns -1 without entering native code when create was never called, failed, or was
        // undone by destroy.
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeFeed(nativeHandle, data, offset, length, timestampMs);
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
     * 检查编解码器是否已创建
     *
     * @return 是否已创建
     */
    public boolean isCreated() {
        return nativeHandle != 0;
    }

    /**
     * The natives are static, so the handle is passed explicitly. The callback is handed over only
     * here and no Java field keeps it.
     */
    private static native long nativeCreate(int inputFormat, int inputSampleRate, int inputChannels, int inputBits, int outputSampleRate, int outputChannels, int outputBits, Callback callback);

    private static native void nativeDestroy(long handle);

    private static native int nativeFeed(long handle, byte[] data, int offset, int length, long timestampMs);

    private static native int nativeFlush(long handle);
}
