package tv.danmaku.ijk.media.player.custom;

import android.view.Surface;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.custom.model.FrameInfo;
import tv.danmaku.ijk.media.player.custom.model.StreamConfig;
import tv.danmaku.ijk.media.player.custom.model.TalkConfig;

/**
 * Stream player interface for streaming playback
 */
public interface IStreamPlayer {
    /**
     * Names accepted by setOption(String, long) for recording. Every value, including the HEVC
     * preference, is passed as a long.
     */
    String OPT_RECORD_HW_ENCODER = "record-hw-encoder";
    String OPT_RECORD_VIDEO_BITRATE = "record-video-bitrate";
    String OPT_RECORD_PREFER_HEVC = "record-prefer-hevc";

    // ========== Initialization & Configuration ==========

    /**
     * Initialize the player with rendering surface and callback
     * @param surface Surface to render video to
     * @param callback Callback for all player events
     */
    void init(Surface surface, IPlayerCallback callback);

    /**
     * Update the rendering surface
     * @param surface New surface
     */
    void setSurface(Surface surface);
    void setVolume(float leftVolume, float rightVolume);
    void setOption(String name, long value);

    /**
     * Set the data source stream configuration
     * @param config Stream description and parameters
     */
    void setStreamConfig(StreamConfig config);

    /**
     * Set buffer size for streaming data
     * @param sizeBytes Size in bytes
     */
    void setBufferSize(int sizeBytes);

    // ========== Data Feeding ==========

    /**
     * Feed frame data to player
     * @param frameInfo Frame metadata
     * @param data Raw frame bytes
     * @param offset Offset in data array
     * @param length Number of bytes to feed
     */
    void feedFrame(FrameInfo frameInfo, byte[] data, int offset, int length);

    /**
     * Flush and clear internal buffer
     */
    void flushBuffer();

    /**
     * Get current buffered duration in milliseconds
     * @return Buffer duration in ms
     */
    int getBufferedDurationMs();

    // ========== Player Controls ==========
    void release();

    // ========== Two-Way Audio ==========
    void startTalk(TalkConfig config, IMicCallback callback);
    void stopTalk();
    boolean isTalking();

    // ========== Recording ==========

    /**
     * Capture a snapshot
     * @param saveDir Directory to save the snapshot image
     * @return Result code
     */
    int capture(String saveDir);

    /**
     * Start recording the current stream
     * @param savePath Path to save the recording file
     * @return Result code
     */
    int startRecord(String savePath);

    /**
     * Stop recording
     * @return Result code
     */
    int stopRecord();

    /**
     * Check if recording is active
     * @return true if recording
     */
    boolean isRecording();

    // ========== Listeners ==========
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);
    /**
     * These take ijkplayer's IMediaPlayer listener types and are set separately from the
     * IPlayerCallback passed to init.
     */
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener);
    void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener);
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);
    void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener);
    void setOnVideoRadarDataListener(IMediaPlayer.OnVideoRadarDataListener listener);
}
