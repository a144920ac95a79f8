package tv.danmaku.ijk.media.player.custom;

/**
 * Player callback interface for receiving stream and playback events.
 * 
 * This interface provides event callbacks from the player,
 * including stream configuration changes, buffering status, playback progress,
 * and error handling.
 */
public interface IPlayerCallback {
    // ========== Stream Events ==========
    
    /**
     * Called when stream configuration changes (e.g., resolution, codec change).
     */
    void onStreamConfigChanged();
    
    /**
     * Called when buffering starts or updates.
     * 
     * @param percent Buffering percentage (0-100)
     */
    void onBufferingUpdate(int percent);
    
    // ========== Playback Events ==========
    
    /**
     * Called when player initialization completes and ready for playback.
     */
    void onPrepared();
    
    /**
     * Called when first video frame is decoded and ready for rendering.
     */
    void onFirstFrame();
    
    /**
     * Called periodically to update current playback position.
     * 
     * @param positionMs Current playback position in milliseconds
     */
    void onCurrentPosition(long positionMs);
    
    /**
     * Called when playback is ready (generic ready signal).
     */
    void onReady();
    
    /**
     * Called when video playback completes.
     */
    void onCompletion();
    
    // ========== Error Handling ==========
    
    /**
     * Called when an error occurs.
     * 
     * @param code Error code
     * @param message Human-readable error message
     */
    void onError(int code, String message);
    
    /**
     * Called when player encounters an error with detailed information.
     * 
     * @param what Error type
     * @param extra Extra error information
     */
    void onPlayerError(int what, int extra);
    
    /**
     * Called when player shows an informational message.
     * 
     * @param what Info type
     * @param extra Extra information
     */
    void onInfo(int what, int extra);
    
    // ========== Playback State ==========
    
    /**
     * Called when a seek operation completes.
     */
    void onSeekComplete();
    
    // ========== Video Information ==========
    
    /**
     * Called when video size changes.
     * 
     * @param width Video width in pixels
     * @param height Video height in pixels
     * @param sar_num Sample aspect ratio numerator
     * @param sar_den Sample aspect ratio denominator
     */
    void onVideoSizeChanged(int width, int height, int sar_num, int sar_den);
    
    /**
     * Called when a video frame is rendered on screen.
     * 
     * @param timestamp Frame render timestamp
     */
    void onVideoRendered(long timestamp);
    
    // ========== Error Code Constants ==========
    
    /** Initialization failed */
    int ERROR_INIT_FAILED = 1001;
    
    /** Video encoder initialization failed */
    int ERROR_ENCODER_INIT = 1002;
    
    /** Player initialization failed */
    int ERROR_PLAYER_INIT = 1003;
    
    /** Configuration change handling failed */
    int ERROR_CONFIG_CHANGE = 1004;
    
    /** Microphone permission denied */
    int ERROR_MIC_PERMISSION = 1005;
    
    /** Microphone initialization failed */
    int ERROR_MIC_INIT = 1006;
    
    /** Transcoding operation failed */
    int ERROR_TRANSCODE = 1007;
    
    /** Muxing operation failed */
    int ERROR_MUX = 1008;
    
    /** Data source error */
    int ERROR_DATA_SOURCE = 1009;
    
    /** Player internal error */
    int ERROR_PLAYER_INTERNAL = 1010;
}
