package tv.danmaku.ijk.media.player.custom;

/**
 * Microphone callback interface
 */
public interface IMicCallback {
    /**
     * Called when PCM audio data is captured
     * @param data PCM audio data
     * @param offset Offset of valid data
     * @param length Number of valid bytes in data
     * @param timestamp Timestamp in milliseconds
     */
    void onMicData(byte[] data, int offset, int length, long timestamp);
}
