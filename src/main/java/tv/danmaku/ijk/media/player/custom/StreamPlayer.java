/*
 * Plays a live stream built from encoded frames that the caller pushes in. Video and audio frames
 * go to a native MPEG-TS muxer, whose output bytes are appended to a CustomMediaDataSource that an
 * IjkMediaPlayer reads and renders on a Surface. G.711 audio is first transcoded to AAC by a
 * NativeAudioCodec. Callers must set options and buffer size before init(), then call
 * setStreamConfig() before any frame is accepted; configLock serializes config changes, frame
 * feeding, flushing, surface changes and release. A separate talk path captures microphone PCM,
 * encodes it with a second codec and hands the result to an IMicCallback, while player events are
 * forwarded to listeners and the IPlayerCallback on the main thread.
 */
package tv.danmaku.ijk.media.player.custom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.custom.codec.NativeAudioCodec;
import tv.danmaku.ijk.media.player.custom.model.AudioCodec;
import tv.danmaku.ijk.media.player.custom.model.FrameInfo;
import tv.danmaku.ijk.media.player.custom.model.FrameType;
import tv.danmaku.ijk.media.player.custom.model.StreamConfig;
import tv.danmaku.ijk.media.player.custom.model.TalkConfig;
import tv.danmaku.ijk.media.player.custom.model.VideoCodec;
import tv.danmaku.ijk.media.player.custom.muxer.NativeTSMuxer;

/**
 * Lifecycle runs one way: created, initialized by init(), then released. Once released is set it
 * is never cleared, so a released instance cannot be initialized again.
 */
public class StreamPlayer implements IStreamPlayer {

    private static final String TAG = "StreamPlayer";

    /**
     * Default capacity of the data source, 10 MiB (10,485,760 bytes), used unless setBufferSize()
     * replaces it before init().
     */
    private static final int DEFAULT_BUFFER_SIZE = 10 * 1024 * 1024;
    /**
     * Starting capacity of tempBuffer during a video config change; ByteArrayOutputStream grows
     * past it if more muxer output arrives.
     */
    private static final int TEMP_BUFFER_SIZE = 512 * 1024;
    /**
     * Output format of the G.711 to AAC transcoder: 44.1 kHz stereo, whatever the incoming G.711
     * sample rate.
     */
    private static final int INTERNAL_AAC_SAMPLE_RATE = 44100;
    private static final int INTERNAL_AAC_CHANNELS = 2;
    /**
     * Treated as bytes per second by getBufferedDurationMs(), because buffered bytes are
     * multiplied by 1000 and divided by this value to give milliseconds.
     */
    private static final int ESTIMATED_BITRATE = 256 * 1024;

    /**
     * Passed to CustomMediaDataSource when init() creates it; changing it afterwards is rejected.
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    /**
     * Options collected before init(). createIjkPlayer() reads the record-hw-encoder and
     * record-prefer-hevc keys from here and passes them to every IjkMediaPlayer it creates.
     */
    private final Map<String, Long> options = new HashMap<>();

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * True only while performConfigChange() runs; while it is set, the muxer callback writes into
     * tempBuffer instead of the data source.
     */
    private final AtomicBoolean configChanging = new AtomicBoolean(false);
    private final AtomicBoolean talking = new AtomicBoolean(false);

    /**
     * Makes onFirstFrame fire once per player pipeline; performConfigChange() clears it so the
     * rebuilt pipeline reports its first frame again.
     */
    private volatile boolean firstFrameRendered = false;

    private IPlayerCallback playerCallback;
    private Surface surface;

    private IjkMediaPlayer ijkPlayer;
    private CustomMediaDataSource dataSource;
    private NativeTSMuxer nativeTsMuxer;
    private NativeAudioCodec nativeAudioCodec;

    /**
     * Codec for the talk path, created by startTalk() and destroyed by stopTalkInternal(); it is
     * separate from nativeAudioCodec, which transcodes incoming stream audio.
     */
    private NativeAudioCodec micAudioCodec;
    private MicrophoneCapture micCapture;
    private IMicCallback micCallback;

    /**
     * Null until the first setStreamConfig() succeeds. While it is null no pipeline exists, and
     * feedFrame() drops every frame.
     */
    private StreamConfig currentConfig;
    /**
     * Non-null only during performConfigChange(); it collects muxer output produced while the
     * pipeline is rebuilt.
     */
    private ByteArrayOutputStream tempBuffer;

    /**
     * Guards pipeline objects against concurrent rebuild, feeding and release. Only
     * setStreamConfig, feedFrame, flushBuffer, setSurface and release take it.
     */
    private final ReentrantLock configLock = new ReentrantLock();
    /**
     * Posts callbacks to the main thread; release() clears its queue.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These listeners are only stored. The IjkMediaPlayer handlers read the fields when an event
     * fires, so they can be set before or after the player exists.
     */
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnTimedTextListener onTimedTextListener;
    private IMediaPlayer.OnVideoRadarDataListener onVideoRadarDataListener;

    {
        // Initialize default options
        options.put("record-hw-encoder", 0L);
        // Defaults of 0 for the recording options; setOption() before init() overwrites them.
        options.put("record-prefer-hevc", 0L);
        options.put("record-video-bitrate", 0L);
    }

    @Override
    public void setOption(String key, long value) {
        // Unlike setBufferSize(), a late call is logged and ignored rather than thrown, because
        // the player options were already chosen.
        if (initialized.get()) {
            Log.w(TAG, "setOption must be called before init(), ignoring: " + key);
            return;
        }
        options.put(key, value);
    }

    @Override
    public void setBufferSize(int sizeBytes) {
        // The buffer size is fixed once init() has built the data source with it.
        if (initialized.get()) {
            throw new IllegalStateException("setBufferSize must be called before init()");
        }
        if (sizeBytes <= 0) {
            throw new IllegalArgumentException("Buffer size must be positive: " + sizeBytes);
        }
        this.bufferSize = sizeBytes;
    }

    @Override
    public void init(Surface surface, IPlayerCallback callback) {
        // The released check comes first, so a released instance reports "released" rather than
        // "already initialized".
        if (released.get()) {
            throw new IllegalStateException("StreamPlayer has been released");
        }
        if (initialized.get()) {
            throw new IllegalStateException("StreamPlayer already initialized");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }

        this.surface = surface;
        this.playerCallback = callback;

        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            // The data source lives for the whole life of the player and survives config changes;
            // only release() closes it.
            dataSource = new CustomMediaDataSource(bufferSize);
            micCapture = new MicrophoneCapture();
            // Set before onReady is dispatched, so code running in onReady can call
            // setStreamConfig() without checkState() throwing.
            initialized.set(true);

            // Notify ready
            notifyOnMainThread(() -> {
                if (playerCallback != null) {
                    playerCallback.onReady();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize StreamPlayer: " + e.getMessage(), e);
            // The callback is kept locally because release() nulls playerCallback. release() also
            // empties the handler queue before this post, so the 1001 error is still delivered,
            // and the instance stays released for good.
            IPlayerCallback cb = playerCallback;
            release();
            if (cb != null) {
                mainHandler.post(() -> cb.onError(1001, "Failed to initialize: " + e.getMessage()));
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (released.get()) return;

        configLock.lock();
        try {
            // The old surface is kept only to detect a change from null to non-null surface.
            Surface oldSurface = this.surface;
            this.surface = surface;

            if (ijkPlayer != null) {
                try {
                    ijkPlayer.setSurface(surface);
                } catch (Exception e) {
                    Log.e(TAG, "Error setting surface: " + e.getMessage(), e);
                }
            } else if (surface != null && oldSurface == null && currentConfig != null) {
                createIjkPlayer();
            }
        } finally {
            configLock.unlock();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (released.get()) {
            return;
        }
        // Read once into a local so a concurrent release nulling the field cannot cause a null
        // dereference between the check and the call.
        IjkMediaPlayer player = ijkPlayer;
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }


    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    /**
     * Set listener for playback completion
     */
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    /**
     * Set listener for buffering updates
     */
    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    /**
     * Set listener for seek completion
     */
    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
    }

    /**
     * Set listener for video size changes
     */
    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    /**
     * Set listener for player errors
     */
    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * Set listener for player info events
     */
    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    /**
     * Set listener for timed text events
     */
    @Override
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener listener) {
        this.onTimedTextListener = listener;
    }

    /**
     * Set listener for video radar data
     */
    @Override
    public void setOnVideoRadarDataListener(IMediaPlayer.OnVideoRadarDataListener listener) {
        this.onVideoRadarDataListener = listener;
    }

    @Override
    public void setStreamConfig(StreamConfig config) {
        // Throws if init() has not run or release() has, so a config cannot be applied to a dead
        // instance.
        checkState();
        if (config == null) {
            throw new IllegalArgumentException("StreamConfig cannot be null");
        }

        configLock.lock();
        try {
            // The first config builds the whole pipeline; later configs are compared with it.
            if (currentConfig == null) {
                initializeWithConfig(config);
                return;
            }

            if (config.equals(currentConfig)) {
                return;
            }

            // A video change rebuilds everything, including audio, so the audio flag is consulted
            // only when video is unchanged. If the configs differ but neither flag is set, nothing
            // happens and currentConfig keeps its old value.
            boolean needVideoReset = currentConfig.isVideoConfigChanged(config);
            boolean needAudioReset = currentConfig.isAudioConfigChanged(config);

            if (needVideoReset) {
                performConfigChange(config);
            } else if (needAudioReset) {
                performAudioConfigChange(config);
            }
        } finally {
            configLock.unlock();
        }
    }

    /**
     * Get current stream configuration
     */
    public StreamConfig getCurrentConfig() {
        // Read without configLock, so during a change it can return either the old or the new
        // config.
        return currentConfig;
    }

    /**
     * Check if player is currently changing configuration
     */
    public boolean isConfigChanging() {
        return configChanging.get();
    }

    @Override
    public void feedFrame(FrameInfo frameInfo, byte[] data, int offset, int len) {
        // Validate state
        if (released.get()) {
            return;
        }
        if (!initialized.get()) {
            return;
        }
        // Bad input is dropped silently. For example, offset 10 and len 100 on a 100-byte array
        // fails the bound check (110 > 100).
        if (frameInfo == null || data == null || len <= 0 || offset < 0 || offset + len > data.length) {
            return;
        }

        configLock.lock();
        try {
            // Re-check after acquiring lock
            if (released.get() || currentConfig == null) {
                return;
            }

            // Frame types other than VIDEO and AUDIO are ignored.
            if (frameInfo.getType() == FrameType.VIDEO) {
                processVideoFrame(data, offset, len, frameInfo.getPtsMs(), frameInfo.isKeyFrame());
            } else if (frameInfo.getType() == FrameType.AUDIO) {
                processAudioFrame(data, offset, len, frameInfo.getPtsMs());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error processing frame: " + e.getMessage(), e);
        } finally {
            configLock.unlock();
        }
    }

    @Override
    public void flushBuffer() {
        if (released.get()) return;

        configLock.lock();
        try {
            // Clears bytes already queued for the player and anything still held in the muxer, for
            // example to cut latency; the pipeline itself is kept.
            if (dataSource != null) {
                dataSource.flush();
            }
            if (nativeTsMuxer != null) {
                nativeTsMuxer.flush();
            }
        } finally {
            configLock.unlock();
        }
    }

    @Override
    public int getBufferedDurationMs() {
        // Reads the field once without the lock; after release it is null and the result is 0.
        CustomMediaDataSource source = dataSource;
        if (source == null) return 0;

        long availableBytes = source.getAvailableBytes();
        // Rough estimate only: 524,288 buffered bytes gives 524,288 × 1000 / 262,144 = 2000 ms.
        return (int) ((availableBytes * 1000L) / ESTIMATED_BITRATE);
    }

    @Override
    public void startTalk(TalkConfig config, IMicCallback callback) {
        checkState();
        if (config == null) {
            throw new IllegalArgumentException("TalkConfig cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("IMicCallback cannot be null");
        }
        // A second call while talking is ignored, and the new config and callback are not applied.
        if (talking.get()) {
            return;
        }

        Log.d(TAG, "Starting talk with config: " + config);

        try {
            // Set before the codec exists, because the codec's output callback reads micCallback
            // to deliver encoded data.
            micCallback = callback;

            AudioCodec encodeType = config.getEncodeType();

            int dstCodecType;
            // Destination sample rate and channel count equal the capture settings, so the codec
            // changes only the encoding, not the sample format.
            int dstSampleRate = config.getSampleRate();
            int dstChannels = config.getChannels();
            int dstBitRate;

            // Codec ids: 0 = PCM, 1 = G.711 A-law, 2 = G.711 u-law, 3 = AAC
            switch (encodeType) {
                case G711_ALAW:
                    dstCodecType = 1;
                    dstBitRate = 0;
                    break;
                case G711_ULAW:
                    dstCodecType = 2;
                    dstBitRate = 0;
                    break;
                case AAC:
                    dstCodecType = 3;
                    dstBitRate = 64000; 
                    break;
                // Any other encode type, such as PCM, throws here; the catch below turns it into
                // error 1006 and a cleanup.
                default:
                    throw new IllegalArgumentException("Unsupported encode type: " + encodeType);
            }

            // Source codec type 0 marks raw PCM at the microphone's sample rate and channel count.
            micAudioCodec = new NativeAudioCodec();
            boolean success = micAudioCodec.create(
                    0,
                    config.getSampleRate(),
                    config.getChannels(),
                    dstCodecType,
                    dstSampleRate,
                    dstChannels,
                    dstBitRate,
                    new NativeAudioCodec.Callback() {
                        @Override
                        public void onOutputReady(byte[] data, long ptsMs) {
                            if (micCallback != null) {
                                // Each encoded chunk is delivered as a whole array with offset 0.
                                micCallback.onMicData(data, 0, data.length, ptsMs);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "Mic audio codec error: " + errorCode + ", " + message);
                        }
                    }
            );

            if (!success) {
                throw new RuntimeException("Failed to create mic audio codec");
            }
            // Set before capture starts, so PCM arriving right away passes the talking check in
            // onPCMData.
            talking.set(true);
            micCapture.start(config.getSampleRate(), config.getChannels(), new MicrophoneCapture.IMicCaptureCallback() {
                @Override
                public void onPCMData(byte[] data, int len, long ptsMs) {
                    // After stopTalkInternal() clears talking and nulls the codec, late PCM
                    // callbacks are dropped instead of feeding a destroyed codec.
                    if (talking.get() && micAudioCodec != null && micCallback != null) {
                        micAudioCodec.feed(data, 0, len, ptsMs);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Mic capture error: " + errorCode + ", " + message);
                    // Capture error 1001 becomes player error 1005; every other capture error
                    // becomes 1006. Talk is stopped in both cases.
                    if (errorCode == 1001) {
                        notifyError(1005, message);
                    } else {
                        notifyError(1006, message);
                    }
                    stopTalkInternal();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Failed to start talk: " + e.getMessage(), e);
            notifyError(1006, "Failed to start talk: " + e.getMessage());
            // Undoes any partial setup, including a codec that was created before capture failed;
            // micCallback is cleared as well.
            stopTalkInternal();
        }
    }

    @Override
    public boolean isTalking() {
        return talking.get();
    }

    @Override
    public void stopTalk() {
        if (!talking.get()) {
            return;
        }

        stopTalkInternal();
    }

    @Override
    public int startRecord(String outputPath) {
        if (released.get()) {
            return -1;
        }
        IjkMediaPlayer player = ijkPlayer;
        if (player == null) {
            return -1;
        }
        if (outputPath == null || outputPath.isEmpty()) {
            return -1;
        }
        try {
            int result = player.startRecord(outputPath);
            Log.d(TAG, "startRecord: " + outputPath + ", result=" + result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "startRecord error: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public int stopRecord() {
        if (released.get()) {
            return -1;
        }
        IjkMediaPlayer player = ijkPlayer;
        if (player == null) {
            return -1;
        }
        try {
            int result = player.stopRecord();
            Log.d(TAG, "stopRecord result=" + result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "stopRecord error: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public boolean isRecording() {
        if (released.get()) {
            return false;
        }
        IjkMediaPlayer player = ijkPlayer;
        if (player == null) {
            return false;
        }
        try {
            // The native call reports recording as the integer 1; any other value means not
            // recording.
            return player.isRecording() == 1;
        } catch (Exception e) {
            Log.e(TAG, "isRecording error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public int capture(String outputPath) {
        if (released.get()) {
            return -1;
        }
        IjkMediaPlayer player = ijkPlayer;
        if (player == null) {
            return -1;
        }
        if (outputPath == null || outputPath.isEmpty()) {
            return -1;
        }
        try {
            int result = player.capture(outputPath);
            Log.d(TAG, "capture: " + outputPath + ", result=" + result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "capture error: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void release() {
        // getAndSet lets only the first caller run the teardown; concurrent or repeated calls
        // return at once.
        if (released.getAndSet(true)) {
            return;
        }

        // Talk is stopped before taking configLock; stopTalkInternal() does not need the lock.
        if (talking.get()) {
            stopTalkInternal();
        }

        configLock.lock();
        try {
            // The player is stopped and released first, so it is no longer reading from the data
            // source when that source is closed below.
            releaseIjkPlayer();

            // The transcoder is destroyed before the muxer because its output callback writes into
            // the muxer.
            if (nativeAudioCodec != null) {
                try {
                    nativeAudioCodec.destroy();
                } catch (Exception e) {
                    Log.e(TAG, "Error destroying native audio codec: " + e.getMessage());
                }
                nativeAudioCodec = null;
            }

            if (nativeTsMuxer != null) {
                try {
                    nativeTsMuxer.destroy();
                } catch (Exception e) {
                    Log.e(TAG, "Error destroying native TS muxer: " + e.getMessage());
                }
                nativeTsMuxer = null;
            }

            if (micAudioCodec != null) {
                try {
                    micAudioCodec.destroy();
                } catch (Exception e) {
                    Log.e(TAG, "Error destroying mic audio codec: " + e.getMessage());
                }
                micAudioCodec = null;
            }

            if (dataSource != null) {
                try {
                    dataSource.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing data source: " + e.getMessage());
                }
                dataSource = null;
            }

            // micCapture was already stopped if talk was active; isCapturing() avoids a second
            // stop.
            if (micCapture != null) {
                try {
                    if (micCapture.isCapturing()) {
                        micCapture.stop();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error stopping mic capture: " + e.getMessage());
                }
                micCapture = null;
            }

            surface = null;
            playerCallback = null;
            currentConfig = null;
            tempBuffer = null;

            // Drops callbacks already posted but not yet run. Any that still run find
            // playerCallback null and do nothing.
            mainHandler.removeCallbacksAndMessages(null);

            // Cleared for consistency only; released stays true, so init() still throws.
            initialized.set(false);

        } finally {
            configLock.unlock();
        }
    }

    public boolean isInitialized() {
        return initialized.get();
    }

    public boolean isReleased() {
        return released.get();
    }

    private void checkState() {
        if (released.get()) {
            throw new IllegalStateException("StreamPlayer has been released");
        }
        if (!initialized.get()) {
            throw new IllegalStateException("StreamPlayer not initialized");
        }
    }

    /**
     * The muxer's output callback sends bytes straight to the data source, except while
     * configChanging is set, when they go into tempBuffer.
     */
    private void initializeWithConfig(StreamConfig config) {
        Log.d(TAG, "Initializing with config: " + config);

        try {
            // Muxer video codec id is 1 for H.265 and 0 for any other codec.
            int videoCodecId = (config.getVideoCodec() == VideoCodec.H265) ? 1 : 0;

            nativeTsMuxer = new NativeTSMuxer();
            nativeTsMuxer.create(videoCodecId, (data, len) -> {
                if (!released.get() && dataSource != null) {
                    if (configChanging.get()) {
                        ByteArrayOutputStream buffer = tempBuffer;
                        if (buffer != null) {
                            synchronized (buffer) {
                                buffer.write(data, 0, len);
                            }
                        }
                    } else {
                        dataSource.feedData(data, 0, len);
                    }
                }
            });

            // The transcoder exists before the player starts reading, so the first G.711 frames
            // are not dropped.
            initAudioTranscoderIfNeeded(config);

            // Without a surface, player creation is left to setSurface(), which checks that
            // currentConfig is set.
            if (surface != null) {
                createIjkPlayer();
            }

            // Assigned last, so on an exception currentConfig stays null and the next
            // setStreamConfig() retries from scratch. createIjkPlayer() catches its own errors, so
            // a player failure still reaches this line.
            currentConfig = config;

        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize config: " + e.getMessage(), e);

            // Partly built native objects are destroyed in reverse dependency order, codec before
            // muxer, before error 1002 is reported.
            if (nativeAudioCodec != null) {
                try {
                    nativeAudioCodec.destroy();
                } catch (Exception ignored) {
                }
                nativeAudioCodec = null;
            }

            if (nativeTsMuxer != null) {
                try {
                    nativeTsMuxer.destroy();
                } catch (Exception ignored) {
                }
                nativeTsMuxer = null;
            }

            notifyError(1002, "Failed to initialize config: " + e.getMessage());
        }
    }

    private void initAudioTranscoderIfNeeded(StreamConfig config) {
        // A null or non-G.711 codec leaves nativeAudioCodec null. AAC frames bypass the codec in
        // processAudioFrame(), and other codecs are then dropped there.
        if (!config.isAudioEnabled()) {
            return;
        }

        AudioCodec srcCodec = config.getAudioCodec();

        if (srcCodec == AudioCodec.G711_ALAW || srcCodec == AudioCodec.G711_ULAW) {
            // Codec ids: 1 = G.711 A-law, 2 = G.711 u-law, 3 = AAC
            int srcCodecType;
            if (srcCodec == AudioCodec.G711_ALAW) {
                srcCodecType = 1;
            } else {
                srcCodecType = 2;
            }
            nativeAudioCodec = new NativeAudioCodec();
            // G.711 input is decoded as mono (channel count 1) at the configured rate and encoded
            // to AAC (type 3) at 44.1 kHz stereo, 128,000 bit/s.
            boolean success = nativeAudioCodec.create(
                    srcCodecType,
                    config.getAudioSampleRate(),
                    1,
                    3,
                    INTERNAL_AAC_SAMPLE_RATE,
                    INTERNAL_AAC_CHANNELS,
                    128000,
                    new NativeAudioCodec.Callback() {
                        @Override
                        public void onOutputReady(byte[] data, long pts) {
                            // Transcoded AAC goes into the same muxer as the video; the muxer
                            // field is read at call time, so output after a rebuild reaches the
                            // new muxer.
                            if (nativeTsMuxer != null && !released.get()) {
                                nativeTsMuxer.writeAudio(data, 0, data.length, pts);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "Audio codec error: " + errorCode + ", " + message);
                        }
                    }
            );

            // Creation failure is not reported to the callback; the stream keeps playing without
            // audio because processAudioFrame() finds no codec.
            if (!success) {
                nativeAudioCodec = null;
            } else {
                Log.d(TAG, "Native audio codec initialized for " + srcCodec);
            }
        }
    }

    private void performConfigChange(StreamConfig newConfig) {
        Log.d(TAG, "Performing config change: " + currentConfig + " -> " + newConfig);

        // The flag is set before any teardown, so muxer output produced during the rebuild is kept
        // in tempBuffer instead of going into a data source that is about to be flushed.
        configChanging.set(true);
        tempBuffer = new ByteArrayOutputStream(TEMP_BUFFER_SIZE);

        try {
            // Teardown runs codec, then player, then muxer; the codec writes into the muxer, and
            // the muxer feeds the player through the data source.
            if (nativeAudioCodec != null) {
                nativeAudioCodec.destroy();
                nativeAudioCodec = null;
            }

            releaseIjkPlayer();

            if (nativeTsMuxer != null) {
                nativeTsMuxer.destroy();
                nativeTsMuxer = null;
            }

            // The new muxer is built for the new video codec: 1 for H.265, otherwise 0.
            int videoCodecId = (newConfig.getVideoCodec() == VideoCodec.H265) ? 1 : 0;
            nativeTsMuxer = new NativeTSMuxer();
            nativeTsMuxer.create(videoCodecId, (data, len) -> {
                if (!released.get() && dataSource != null) {
                    if (configChanging.get()) {
                        ByteArrayOutputStream buffer = tempBuffer;
                        if (buffer != null) {
                            synchronized (buffer) {
                                buffer.write(data, 0, len);
                            }
                        }
                    } else {
                        dataSource.feedData(data, 0, len);
                    }
                }
            });
            initAudioTranscoderIfNeeded(newConfig);

            // Discards bytes muxed in the old format so the new player reads only the new stream.
            if (dataSource != null) {
                dataSource.flush();
            }

            // Runs even when surface is null, unlike the first-config path; the player gets
            // whatever surface is current.
            createIjkPlayer();

            // After the flush, anything the new muxer produced while the flag was set is replayed
            // into the data source ahead of later output.
            synchronized (tempBuffer) {
                byte[] tmpData = tempBuffer.toByteArray();
                if (tmpData.length > 0 && dataSource != null) {
                    dataSource.feedData(tmpData, 0, tmpData.length);
                }
            }

            // Reached only on success. If any step throws, currentConfig keeps the old value and
            // error 1004 is sent.
            currentConfig = newConfig;
            firstFrameRendered = false;

            notifyOnMainThread(() -> {
                if (playerCallback != null) {
                    playerCallback.onStreamConfigChanged();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Config change failed: " + e.getMessage(), e);
            notifyError(1004, "Config change failed: " + e.getMessage());
        } finally {
            // Runs on every outcome, so muxer output goes to the data source again even after a
            // failed change.
            tempBuffer = null;
            configChanging.set(false);
        }
    }

    /**
     * Keeps the muxer, player and data source and rebuilds only the transcoder, so the video keeps
     * playing without interruption.
     */
    private void performAudioConfigChange(StreamConfig newConfig) {
        Log.d(TAG, "Performing audio config change: " + 
                (currentConfig.getAudioCodec() != null ? currentConfig.getAudioCodec() : "DISABLED") + 
                " -> " + 
                (newConfig.getAudioCodec() != null ? newConfig.getAudioCodec() : "DISABLED"));

        try {
            // The old codec is destroyed before the new one is built, so at no point do two
            // transcoders write into the muxer.
            if (nativeAudioCodec != null) {
                nativeAudioCodec.destroy();
                nativeAudioCodec = null;
            }
            initAudioTranscoderIfNeeded(newConfig);
            currentConfig = newConfig;
            Log.d(TAG, "Audio config change completed, nativeAudioCodec=" + (nativeAudioCodec != null ? "initialized" : "null"));
            notifyOnMainThread(() -> {
                if (playerCallback != null) {
                    playerCallback.onStreamConfigChanged();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Audio config change failed: " + e.getMessage(), e);
            notifyError(1004, "Audio config change failed: " + e.getMessage());
        }
    }

    /**
     * Builds and configures a new IjkMediaPlayer reading from the shared data source. A failure is
     * reported as error 1003 and not rethrown.
     */
    private void createIjkPlayer() {
        try {
            ijkPlayer = new IjkMediaPlayer();

            // Turns off MediaCodec hardware decoding and its rotation and resolution-change
            // handling, so decoding is done in software.
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);

            // A short analyze time and a 10,240-byte probe let playback start after little data;
            // flush_packets writes packets out without delay.
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

            // No packet buffering, a 1 MiB buffer limit and a 2-frame minimum keep latency low for
            // the live stream.
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

            // Recording options come from setOption(), with 0 when a key is absent.
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "record-hw-encoder", getOption("record-hw-encoder",0));
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "record-prefer-hevc", getOption("record-prefer-hevc",0));

            ijkPlayer.setOnPreparedListener(mp -> {
                // Playback starts as soon as prepareAsync() finishes; the listener and callback
                // are then notified on the main thread.
                mp.start();

                if (onPreparedListener != null) {
                    notifyOnMainThread(() -> onPreparedListener.onPrepared(mp));
                }
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onPrepared();
                    }
                });
            });

            ijkPlayer.setOnCompletionListener(mp -> {
                if (onCompletionListener != null) {
                    notifyOnMainThread(() -> onCompletionListener.onCompletion(mp));
                }
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onCompletion();
                    }
                });
            });

            ijkPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                if (onBufferingUpdateListener != null) {
                    notifyOnMainThread(() -> onBufferingUpdateListener.onBufferingUpdate(mp, percent));
                }
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onBufferingUpdate(percent);
                    }
                });
            });

            ijkPlayer.setOnSeekCompleteListener(mp -> {
                if (onSeekCompleteListener != null) {
                    notifyOnMainThread(() -> onSeekCompleteListener.onSeekComplete(mp));
                }
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onSeekComplete();
                    }
                });
            });

            ijkPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
                if (onVideoSizeChangedListener != null) {
                    notifyOnMainThread(() -> onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen));
                }
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onVideoSizeChanged(width, height, sarNum, sarDen);
                    }
                });
            });

            ijkPlayer.setOnInfoListener((mp, what, extra) -> {
                // Every rendering-start event reports the current position through
                // onVideoRendered, but onFirstFrame fires only for the first one since the
                // pipeline was built.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (!firstFrameRendered) {
                        firstFrameRendered = true;
                        notifyOnMainThread(() -> {
                            if (playerCallback != null) {
                                playerCallback.onFirstFrame();
                            }
                        });
                    }
                    long position = mp.getCurrentPosition();
                    notifyOnMainThread(() -> {
                        if (playerCallback != null) {
                            playerCallback.onVideoRendered(position);
                        }
                    });
                }
                // 505 carries the current position in extra
                if (what == 505) {
                    final long pos = extra;
                    notifyOnMainThread(() -> {
                        if (playerCallback != null) {
                            playerCallback.onCurrentPosition(pos);
                        }
                    });
                }
                // Every info event, including those handled above, is also forwarded as a generic
                // onInfo.
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onInfo(what, extra);
                    }
                });
                // The caller's listener decides the return value; without one the event is
                // reported as not handled.
                if (onInfoListener != null) {
                    return onInfoListener.onInfo(mp, what, extra);
                }
                return false;
            });

            ijkPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "IJKPlayer error: what=" + what + ", extra=" + extra);
                // An error is reported twice to the callback: once as error 1010 with a text
                // message and once through onPlayerError with the raw codes.
                notifyError(1010, "Player error: what=" + what + ", extra=" + extra);
                notifyOnMainThread(() -> {
                    if (playerCallback != null) {
                        playerCallback.onPlayerError(what, extra);
                    }
                });
                if (onErrorListener != null) {
                    return onErrorListener.onError(mp, what, extra);
                }
                return true;
            });

            ijkPlayer.setOnTimedTextListener((mp, text) -> {
                if (onTimedTextListener != null) {
                    notifyOnMainThread(() -> onTimedTextListener.onTimedText(mp, text));
                }
            });

            ijkPlayer.setOnVideoRadarDataListener((mp, data) -> {
                if (onVideoRadarDataListener != null) {
                    notifyOnMainThread(() -> onVideoRadarDataListener.onRadarDataCallback(mp, data));
                }
            });

            // The surface is attached before prepareAsync() so the first decoded frame has a
            // target; the prepared listener then starts playback.
            ijkPlayer.setSurface(surface);
            ijkPlayer.setDataSource(dataSource);
            ijkPlayer.prepareAsync();

        } catch (Exception e) {
            Log.e(TAG, "Failed to create IJKPlayer: " + e.getMessage(), e);
            notifyError(1003, "Failed to create player: " + e.getMessage());
        }
    }

    /**
     * Get option value, returns defaultValue if not set
     */
    private long getOption(String key, long defaultValue) {
        // A value stored with setOption() wins over the default argument.
        Long value = options.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * stop and release are in separate try blocks so a failing stop does not skip release; the
     * field is nulled even if both fail.
     */
    private void releaseIjkPlayer() {
        IjkMediaPlayer player = ijkPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                Log.e(TAG, "Error stopping IJKPlayer: " + e.getMessage());
            }
            try {
                player.release();
            } catch (Exception e) {
                Log.e(TAG, "Error releasing IJKPlayer: " + e.getMessage());
            }
            ijkPlayer = null;
        }
    }

    private void processVideoFrame(byte[] data, int offset, int len, long ptsMs, boolean isKeyFrame) {
        if (nativeTsMuxer == null) return;

        byte[] videoData = data;
        // The muxer is called with offset 0, so a slice is copied out first. For example, offset 4
        // and len 100 from a 200-byte array gives a new 100-byte array, while a whole array is
        // passed as is.
        if (offset != 0 || len != data.length) {
            videoData = new byte[len];
            System.arraycopy(data, offset, videoData, 0, len);
        }
        // The frame's timestamp is used as both PTS and DTS, and the key-frame flag is sent as 1
        // or 0.
        nativeTsMuxer.writeVideo(videoData, 0, videoData.length, ptsMs, ptsMs, isKeyFrame? 1 : 0);
    }

    private void processAudioFrame(byte[] data, int offset, int len, long ptsMs) {
        if (nativeTsMuxer == null) return;

        // Audio frames are dropped when the config disables audio, even if a muxer exists.
        if (!currentConfig.isAudioEnabled()) {
            return;
        }


        // AAC goes straight into the muxer. G.711 goes through the transcoder, whose output
        // reaches the muxer through its callback; any other codec is dropped.
        if (currentConfig.getAudioCodec() == AudioCodec.AAC) {
            byte[] audioData = data;
            if (offset != 0 || len != data.length) {
                audioData = new byte[len];
                System.arraycopy(data, offset, audioData, 0, len);
            }
            nativeTsMuxer.writeAudio(audioData, 0, audioData.length, ptsMs);
        } else if (nativeAudioCodec != null) {
            // The transcoder accepts an offset, so no copy is needed on this path.
            nativeAudioCodec.feed(data, offset, len, ptsMs);
        }
    }

    /**
     * On the main thread the callback runs at once, inside the caller's stack; from other threads
     * it is posted and runs in posting order.
     */
    private void notifyOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void notifyError(int what, String extra) {
        notifyOnMainThread(() -> {
            // playerCallback is read when the runnable runs, so errors queued before release() and
            // run afterwards are dropped.
            if (playerCallback != null) {
                playerCallback.onError(what, extra);
            }
        });
    }

    private void stopTalkInternal() {
        // talking is cleared first so onPCMData stops feeding the codec before it is destroyed
        // below.
        talking.set(false);

        if (micCapture != null) {
            try {
                micCapture.stop();
            } catch (Exception e) {
                Log.e(TAG, "Error stopping mic capture: " + e.getMessage());
            }
        }

        if (micAudioCodec != null) {
            try {
                micAudioCodec.destroy();
            } catch (Exception e) {
                Log.e(TAG, "Error destroying mic audio codec: " + e.getMessage());
            }
            micAudioCodec = null;
        }

        // Cleared last, so the codec's output callback stops delivering once talk has ended.
        micCallback = null;
    }

}
