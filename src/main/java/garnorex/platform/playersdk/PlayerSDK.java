/*
 * Wraps a StreamPlayer behind an integer-coded callback interface for feeding encoded video and
 * audio. The caller creates the wrapper with a CallBack, starts playback on a Surface, then pushes
 * frames through drawVideo and soundAudio. The first video frame fixes the video codec and sends
 * the stream configuration. A later codec change releases and rebuilds the player, and audio is
 * configured only after video. Player events and captured talk audio reach the caller through
 * playerCallBack with small little-endian byte payloads, and the state flags are reset together
 * whenever the player is released or rebuilt.
 */
package garnorex.platform.playersdk;

import android.util.Log;
import android.view.Surface;

import java.io.FileOutputStream;

import tv.danmaku.ijk.media.player.custom.IPlayerCallback;
import tv.danmaku.ijk.media.player.custom.IStreamPlayer;
import tv.danmaku.ijk.media.player.custom.StreamPlayer;
import tv.danmaku.ijk.media.player.custom.model.AudioCodec;
import tv.danmaku.ijk.media.player.custom.model.FrameInfo;
import tv.danmaku.ijk.media.player.custom.model.FrameType;
import tv.danmaku.ijk.media.player.custom.model.StreamConfig;
import tv.danmaku.ijk.media.player.custom.model.TalkConfig;
import tv.danmaku.ijk.media.player.custom.model.VideoCodec;

public class PlayerSDK {
    private static final String TAG = "PlayerSDK";

    /**
     * Set by initPlayerSDK and cleared by unInitPlayerSDK; nothing else in this class reads it.
     */
    static boolean hasInit = false;

    // ==================== 播放器类型常量 ====================
    public static final int PURE_PLAYER = 0;
    public static final int DECODER_PLAYER = 1;
    public static final int FULL_PLAYER = 2;
    public static final int FORMAT_PLAYER = 3;

    // ==================== 解码器类型常量 ====================
    public static final int DECODER_PLAYER_SOFT = 4;

    // ==================== 回调类 ====================
    public interface CallBack {
        /**
         * The event codes this class passes here are literal numbers in the notify helpers and the
         * talk lambda, not the CB_TYPE constants below.
         */
        int playerCallBack(int cbType, byte[] pData, int dataLen);
        void snapYUVCallback(String fileName, byte[] yuvData, int length, int pixFormat);
    }

    // ==================== 回调事件类型常量 ====================
    public static final int CB_TYPE_READY = 1;
    public static final int CB_TYPE_FIRST_FRAME = 2;
    public static final int CB_TYPE_ERROR = 3;
    public static final int CB_TYPE_CONFIG_CHANGED = 4;
    public static final int CB_TYPE_SNAPSHOT = 5;
    public static final int CB_TYPE_RECORD_START = 6;
    public static final int CB_TYPE_RECORD_STOP = 7;

    // ==================== 音频格式常量 ====================
    public static final int AUDIO_CODEC_NONE = 0;
    public static final int AUDIO_CODEC_AAC = 1;
    public static final int AUDIO_CODEC_G711A = 2;
    public static final int AUDIO_CODEC_G711U = 3;
    public static final int AUDIO_CODEC_PCM = 4;

    // ==================== 视频格式常量 ====================
    public static final int VIDEO_CODEC_H264 = 1;
    public static final int VIDEO_CODEC_H265 = 2;

    // ==================== 成员变量 ====================
    private IStreamPlayer mPlayer;
    private Surface mSurface;
    private CallBack mCb = null;

    // 播放状态管理
    private int mVideoCodec = 0;
    private int mAudioCodec = 0;
    private boolean mIsPlaying = false;
    private boolean mIsMuted = false;
    private boolean mVideoConfigured = false;
    private boolean mAudioConfigured = false;
    private boolean mIsCreated = false;
    private boolean mIsStarted = false;
    /**
     * A value of -1 means no video frame has been fed since the last start; only stopDecoderPlay
     * resets it.
     */
    private long mFirstPts = -1;

    /**
     * Only records the flag and logs; max and logLevel have no effect and the result is always 0.
     */
    public static int initPlayerSDK(int max, String logPath, int logLevel) {
        hasInit = true;
        Log.i(TAG, "initPlayerSDK: max=" + max + ", logPath=" + logPath);
        return 0;
    }

    public static void unInitPlayerSDK() {
        hasInit = false;
    }

    public static int setLogLevel(int level) {
        Log.i(TAG, "setLogLevel: " + level);
        return 0;
    }

    /**
     * A second call returns 0 and keeps the first callback and player; playerNum is unused. The
     * player is only constructed here, and init happens later in startDecoderPlay.
     */
    public int createPlayerSDK(final int playerNum, final CallBack cb) {

        if (mIsCreated) {
            return 0;
        }
        mCb = cb;
        mPlayer = createStreamPlayer();
        mIsCreated = true;
        return 0;
    }

    /**
     * Stopping first releases the started player and puts a fresh one in place. That fresh one is
     * released below, so every flag is cleared and createPlayerSDK can run again.
     */
    public int destoryPlayerSDK() {
        if (!mIsCreated) {
            return 0;
        }
        if (mIsStarted) {
            stopDecoderPlay();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mCb = null;
        mIsPlaying = false;
        mVideoConfigured = false;
        mAudioConfigured = false;
        mVideoCodec = 0;
        mAudioCodec = 0;
        mIsCreated = false;
        mIsStarted = false;
        return 0;
    }

    /**
     * Returns -1 before startDecoderPlay or after a failed rebuild; width and height are only
     * logged.
     */
    public int drawVideo(byte[] data, int dataLen, long pts, int width, int height, int streamType) {
        if (mPlayer == null || !mIsPlaying) {
            return -1;
        }
        // Example: an H264 stream (1) followed by a frame with streamType 2 rebuilds the player
        // with mVideoConfigured false, so the next block sends an H265 config before this same
        // frame is fed.
        if (mVideoConfigured && streamType != mVideoCodec) {
            Log.i(TAG, "drawVideo: video codec changed " + videoCodecName(mVideoCodec)
                    + " -> " + videoCodecName(streamType) + ", recreating player "
                    + "width=" + width + " htight=" + height);
            recreatePlayer(streamType);
            if (!mIsPlaying) {
                return -1;
            }
        }
        if (!mVideoConfigured) {
            Log.i(TAG, "drawVideo: init video config, codec=" + videoCodecName(streamType)
                    + " width=" + width + " htight=" + height);
            mVideoCodec = streamType;
            initVideoConfig();
        }
        // The key-frame flag comes from parsing the NAL header, not from the caller.
        boolean isKeyFrame = isKeyFrame(data, dataLen, streamType);

        FrameInfo frame = new FrameInfo.Builder()
                .setType(FrameType.VIDEO)
                .setKeyFrame(isKeyFrame)
                .setPtsMs(pts)
                .build();
        // Kept so notifyStreamInfo can turn the player's zero-based position back into the
        // caller's timestamps.
        if (mFirstPts < 0) {
            mFirstPts = pts;
            Log.i(TAG, "drawVideo: firstPts=" + mFirstPts);
        }
        mPlayer.feedFrame(frame, data, 0, dataLen);
        return 0;
    }

    /**
     * Audio is dropped with -1 until a video frame has configured the player, because every audio
     * config also carries the video codec.
     */
    public int soundAudio(byte[] data, int dataLen, long pts, int encType) {
        if (mPlayer == null || !mIsPlaying) return -1;
        if (!mVideoConfigured) {
            return -1;
        }
        // The first audio frame, or any change of encType, resends the whole config. mAudioCodec
        // is updated first because initAudioConfig reads it.
        if (!mAudioConfigured || encType != mAudioCodec) {
            Log.i(TAG, "soundAudio: audio decode codec changed " + audioCodecName(mAudioCodec)
                    + " -> " + audioCodecName(encType)
            );
            mAudioCodec = encType;
            initAudioConfig();
        }

        FrameInfo frame = new FrameInfo.Builder()
                .setType(FrameType.AUDIO)
                .setPtsMs(pts)
                .build();
        mPlayer.feedFrame(frame, data, 0, dataLen);
        return 0;
    }

    /**
     * Ignored when the codec is 0 or negative, or before video is configured. Once it applies, a
     * soundAudio frame with the same codec does not reconfigure again.
     */
    public void enableAudio(int audioCodec) {
        Log.i(TAG, "enableAudio: " + audioCodec);
        if (audioCodec > 0 && mVideoConfigured) {
            mAudioCodec = audioCodec;
            initAudioConfig();
        }
    }

    /**
     * updateStreamConfig then sends a video-only config if video is configured. The next
     * soundAudio frame sees mAudioConfigured false and turns audio back on.
     */
    public void disableAudio() {
        mAudioCodec = 0;
        mAudioConfigured = false;
        updateStreamConfig();
    }

    public void clearBuffer() {
        if (mPlayer != null) {
            mPlayer.flushBuffer();
        }
    }

    /**
     * The mute flag is also reapplied after each new stream config, because the config methods
     * below note that a new config drops the volume.
     */
    public void changeMuteState(boolean muted) {
        mIsMuted = muted;
        mPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
    }

    /**
     * The scale arguments are unused. Codec state is cleared so the first drawVideo frame chooses
     * the video config. If init throws, the flags stay false and -1 is returned. mSurface is kept
     * for recreatePlayer.
     */
    public int startDecoderPlay(Surface surface, int screenUiScaleX, int screenUiScaleY) {
        Log.i(TAG, "startDecoderPlay: surface=" + surface);
        if (!mIsCreated || mPlayer == null) {
            return -1;
        }
        if (mIsStarted) {
            return 0;
        }
        mSurface = surface;
        mVideoCodec = 0;
        mAudioCodec = 0;
        mVideoConfigured = false;
        mAudioConfigured = false;
        try {
            initPlayer(surface);
            mIsPlaying = true;
            mIsStarted = true;
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "startDecoderPlay failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * The released player is replaced at once by a new uninitialised one, so the created state
     * still holds and startDecoderPlay can init again without createPlayerSDK.
     */
    public void stopDecoderPlay() {
        if (!mIsStarted) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = createStreamPlayer();
        }
        mIsPlaying = false;
        mVideoConfigured = false;
        mAudioConfigured = false;
        mVideoCodec = 0;
        mAudioCodec = 0;
        mIsStarted = false;
        mFirstPts = -1;
        if(mDebugVideoOs != null){
            try {
                mDebugVideoOs.close();
            }catch (Exception e){

            }
            mDebugVideoOs = null;
            mDebugVideoInited = false;
        }
    }

    // ==================== 截图相关方法 ====================

    public int snapshot2(String path) {
        return snapshot(path, 0);
    }

    /**
     * width is ignored. A capture result of 0 sends callback code 4 and anything else sends 5,
     * each with the path encoded in the platform default charset.
     */
    public int snapshot(String path, int width) {
        if (mPlayer == null) return -1;
        int result = mPlayer.capture(path);
        if (result == 0) {
            notifySnapSuccess(path);
        } else {
            notifySnapFailed(path);
        }
        return result;
    }

    // ==================== 录制相关方法 ====================

    public int startRecoder(String savePath, int recordType, long maxRecordTime) {
        if (mPlayer == null) return -1;
        return mPlayer.startRecord(savePath);
    }

    /**
     * savePath is ignored; the player stops whatever recording it has.
     */
    public int stopRecoder(String savePath) {
        if (mPlayer == null) return -1;
        return mPlayer.stopRecord();
    }

    // ==================== 对讲相关方法 ====================

    public final int startAudioCapture(int sampleRate, int channel, int bitPower) {
        Log.i(TAG, "startAudioCapture: sampleRate=" + sampleRate + ", channel=" + channel
                + ", mIsStarted=" + mIsStarted
                + " (from audio decode codec: " + audioCodecName(mAudioCodec) + ")");
        if (mPlayer == null || !mIsStarted) {
            return -1;
        }
        AudioCodec encodeType = AudioCodec.G711_ALAW;
        if (mAudioCodec > 0) {
            encodeType = convertAudioCodec(mAudioCodec);
        }
        Log.i(TAG, "startAudioCapture: sampleRate=" + sampleRate + ", channel=" + channel
                + ", encodeType=" + encodeType
                + " (from audio decode codec: " + audioCodecName(mAudioCodec) + ")");
        TalkConfig config = new TalkConfig.Builder()
                .setEncodeType(encodeType)
                .setSampleRate(sampleRate)
                .setChannels(channel)
                .build();
        mPlayer.startTalk(config, (data, offset, len, pts) -> {
            if (mCb != null) {
                byte[] outData = data;
                // Copies only when the player hands a slice. With offset 0 and len equal to the
                // array length, the array is passed as is; otherwise len bytes from offset go into
                // a new array sent with code 30.
                if (offset != 0 || len != data.length) {
                    outData = new byte[len];
                    System.arraycopy(data, offset, outData, 0, len);
                }
                mCb.playerCallBack(30, outData, len);
            }
        });
        return 0;
    }

    public final int stopAudioCapture() {
        if (mPlayer == null) return -1;
        mPlayer.stopTalk();
        return 0;
    }

    // ==================== 空实现方法 ====================
    public final void stopMuxer() {
    }

    public final int surfaceChanged(int width, int height) {
        return 0;
    }

    public byte[] scaleFFmpeg(byte[] data, int dataLen, int width, int height, int format) {
        return null;
    }

    public byte[] webrtcAudioProcess(byte[] audioData, int length, int sampleRate) {
        return null;
    }

    public void setMaxBuffTime(int timeMs) {
    }

    public int setMinBuffTime(int timeMs) {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int setAVSyncMode(int mode) {
        return 0;
    }

    public final int setYUVCbEnable(boolean enable) {
        return 0;
    }

    public final int startMuxer(String path) {
        return 0;
    }

    public final int writeAudioData(byte[] data, int dataLen, long pts, int type) {
        return 0;
    }

    public final int writeVideoData(byte[] data, int dataLen, long pts, int type, int len, int streamType) {
        return 0;
    }

    /**
     * The surface is stored even without a player so that recreatePlayer can reuse it.
     */
    public final int setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
        return 0;
    }

    private void initPlayer(Surface surface) {
        mPlayer.init(surface, mPlayerCallback);
    }

    /**
     * Maps player events to the notify helpers; events with empty bodies produce no callback to
     * the caller.
     */
    private final IPlayerCallback mPlayerCallback = new IPlayerCallback() {
        @Override
        public void onPlayerError(int what, int extra) {
            Log.e(TAG, "onPlayerError: what=" + what + ", extra=" + extra);
            // Player errors reach the caller, as code 25, only while a recording is in progress.
            if (mPlayer != null && mPlayer.isRecording()) {
                notifyRecordError();
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onFirstFrame() {
            notifyVideoInfoSuccess();
        }

        @Override
        public void onError(int errorType, String errorMessage) {
            Log.e(TAG, "onError: " + errorType + " - " + errorMessage);
            notifyVideoInfoFailed();
        }

        @Override
        public void onStreamConfigChanged() {

        }

        @Override
        public void onCurrentPosition(long ptsMs) {
            // The position is converted to an absolute timestamp before it is reported.
            notifyStreamInfo(ptsMs);
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
            Log.i(TAG, "onVideoSizeChanged: " + width + "x" + height);
            notifyVideoSizeChanged(width, height);
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onVideoRendered(long timeMs) {
        }

        @Override
        public void onInfo(int what, int extra) {

        }
    };

    /**
     * Builds a 28-byte payload with width in bytes 20 to 23 and height in bytes 24 to 27,
     * little-endian, the rest zero, and sends it as code 6.
     */
    private void notifyVideoSizeChanged(int videoWidth, int videoHeight) {
        if (mCb != null) {
            byte[] data = new byte[28];
            int2bytes(videoWidth, data, 20);
            int2bytes(videoHeight, data, 24);
            mCb.playerCallBack(6, data, data.length);
        }
    }

    /**
     * The path bytes are sent as code 5; notifySnapSuccess below does the same with code 4.
     */
    private void notifySnapFailed(String path) {
        if (mCb != null) {
            byte[] data = path.getBytes();
            mCb.playerCallBack(5, data, data.length);
        }
    }

    private void notifySnapSuccess(String path) {
        if (mCb != null) {
            byte[] data = path.getBytes();
            mCb.playerCallBack(4, data, data.length);
        }
    }

    private void notifyVideoInfoFailed() {
        if (mCb != null) {
            mCb.playerCallBack(1, new byte[0], 0);
        }
    }

    private void notifyRecordError() {
        if (mCb != null) {
            mCb.playerCallBack(25, new byte[0], 0);
        }
    }

    /**
     * Same 28-byte layout as the size payload but with zero width and height, sent as code 0 on
     * the first frame.
     */
    private void notifyVideoInfoSuccess() {
        if (mCb != null) {
            byte[] data = new byte[28];
            int2bytes(0, data, 20);
            int2bytes(0, data, 24);
            mCb.playerCallBack(0, data, data.length);
        }
    }

    /**
     * Little-endian, lowest byte first: 0x0102 writes 0x02 at offset and 0x01 at offset + 1, then
     * six zero bytes.
     */
    private void long2bytes(long value, byte[] data, int offset) {
        for (int i = 0; i < 8; i++) {
            data[offset + i] = (byte) ((value >> (i * 8)) & 0xFF);
        }
    }

    /**
     * Example: a first pts of 5000 and a position of 1200 give 6200, written to bytes 40 to 47 of
     * a 48-byte buffer and sent as code 9. Before any frame, mFirstPts is -1 and the raw position
     * is sent.
     */
    private void notifyStreamInfo(long currentPosition) {
        // currentPosition 是相对位置(从0开始), 加上首帧pts得到绝对时间戳
        long absolutePts = currentPosition;
        if (mFirstPts >= 0) {
            absolutePts += mFirstPts;
        }
        if (mCb != null) {
            byte[] data = new byte[48];
            long2bytes(absolutePts, data, 40);
            mCb.playerCallBack(9, data, data.length);
        }
    }

    /**
     * Little-endian: 1920 (0x780) becomes 0x80, 0x07, 0x00, 0x00.
     */
    private void int2bytes(int value, byte[] data, int offset) {
        data[offset + 0] = (byte) (value & 0xFF);
        data[offset + 1] = (byte) ((value >> 8) & 0xFF);
        data[offset + 2] = (byte) ((value >> 16) & 0xFF);
        data[offset + 3] = (byte) ((value >> 24) & 0xFF);
    }

    /**
     * Every player built by create, stop and rebuild gets both options set to 0 before init.
     */
    static public StreamPlayer createStreamPlayer() {
        StreamPlayer player = new StreamPlayer();
        player.setOption("record-hw-encoder", 0L);
        player.setOption("record-prefer-hevc", 0L);
        return player;
    }

    /**
     * AUDIO_CODEC_PCM, AUDIO_CODEC_NONE and unknown values all fall to AAC through the default
     * branch.
     */
    private AudioCodec convertAudioCodec(int encType) {
        switch (encType) {
            case AUDIO_CODEC_G711A:
                return AudioCodec.G711_ALAW;
            case AUDIO_CODEC_G711U:
                return AudioCodec.G711_ULAW;
            case AUDIO_CODEC_AAC:
            default:
                return AudioCodec.AAC;
        }
    }

    /**
     * Any stream type other than 2 is treated as H264.
     */
    private VideoCodec convertVideoCodec(int streamType) {
        return streamType == VIDEO_CODEC_H265 ? VideoCodec.H265 : VideoCodec.H264;
    }

    /**
     * Inputs shorter than 5 bytes are rejected, which also keeps the start-code checks inside the
     * array.
     */
    private boolean isKeyFrame(byte[] data, int dataLen, int streamType) {
        if (data == null || dataLen < 5) {
            return false;
        }
        // 跳过起始码; 没有起始码时从0开始解析 NAL 头
        int offset = 0;
        // Skips a 4-byte or 3-byte Annex B start code; without one, the NAL header is read from
        // byte 0.
        if (data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1) {
            offset = 4;
        } else if (data[0] == 0 && data[1] == 0 && data[2] == 1) {
            offset = 3;
        }
        if (offset >= dataLen) return false;

        if (streamType == VIDEO_CODEC_H264) {
            // Low 5 bits give the H264 NAL type; IDR (5), SPS (7) and PPS (8) count as key.
            // Example: 00 00 00 01 65 gives 0x65 & 0x1F = 5, a key frame.
            int nalType = data[offset] & 0x1F;
            return nalType == 5 || nalType == 7 || nalType == 8;
        } else if (streamType == VIDEO_CODEC_H265) {
            // Bits 1 to 6 give the H265 NAL type; IDR types 19 and 20 and parameter sets 32 to 34
            // count as key. Example: header byte 0x40 gives 32, a key frame.
            int nalType = (data[offset] >> 1) & 0x3F;
            return (nalType == 19 || nalType == 20)
                    || (nalType == 32 || nalType == 33 || nalType == 34);
        }
        return false;
    }

    /**
     * Sends a video-only config. It runs only from drawVideo while mVideoConfigured is false,
     * which happens only after a start or rebuild that also cleared mAudioConfigured, so leaving
     * out audio matches the state.
     */
    private void initVideoConfig() {
        if (mPlayer == null) {
            return;
        }
        StreamConfig config = new StreamConfig.Builder()
                .setVideoCodec(convertVideoCodec(mVideoCodec))
                .build();
        mPlayer.setStreamConfig(config);
        // the stream player makes its IjkMediaPlayer on a new config; a volume set before is lost
        if (mIsMuted) {
            mPlayer.setVolume(0, 0);
        }
        mVideoConfigured = true;
        Log.i(TAG, "Video config initialized: codec=" + videoCodecName(mVideoCodec));
    }

    private void initAudioConfig() {
        if (mPlayer == null) {
            return;
        }
        StreamConfig.Builder builder = new StreamConfig.Builder()
                .setVideoCodec(convertVideoCodec(mVideoCodec));
        // AAC is configured as 44100 Hz stereo and the G711 codecs as 8000 Hz mono. With
        // mAudioCodec 0, the config is video-only, yet mAudioConfigured is still set true.
        if(mAudioCodec > 0){
            builder.setAudioCodec(convertAudioCodec(mAudioCodec))
                    .setAudioSampleRate(mAudioCodec == AUDIO_CODEC_AAC ? 44100 : 8000)
                    .setAudioChannels(mAudioCodec == AUDIO_CODEC_AAC ? 2 : 1);
        }
        StreamConfig config = builder.build();
        mPlayer.setStreamConfig(config);
        // the stream player makes its IjkMediaPlayer on a new config; a volume set before is lost
        if (mIsMuted) {
            mPlayer.setVolume(0, 0);
        }
        mAudioConfigured = true;
        Log.i(TAG, "Audio config initialized: codec=" + audioCodecName(mAudioCodec));
    }

    /**
     * Unlike initAudioConfig, it adds audio only when the audio flag is set, so after disableAudio
     * the player gets a video-only config.
     */
    private void updateStreamConfig() {
        if (mPlayer == null || !mVideoConfigured) {
            return;
        }
        StreamConfig.Builder builder = new StreamConfig.Builder()
                .setVideoCodec(convertVideoCodec(mVideoCodec));
        if (mAudioCodec > 0 && mAudioConfigured) {
            builder.setAudioCodec(convertAudioCodec(mAudioCodec))
                    .setAudioSampleRate(mAudioCodec == AUDIO_CODEC_AAC ? 44100 : 8000)
                    .setAudioChannels(mAudioCodec == AUDIO_CODEC_AAC ? 2 : 1);
        }
        mPlayer.setStreamConfig(builder.build());
    }

    /**
     * Any recording is stopped before release. The new player is initialised on the stored
     * surface, and mIsPlaying records whether that worked while mIsStarted stays as it was.
     * drawVideo then sends the config for the new codec.
     */
    private void recreatePlayer(int newVideoCodec) {
        Log.i(TAG, "recreatePlayer: newVideoCodec=" + newVideoCodec);
        if (mPlayer != null) {
            if (mPlayer.isRecording()) {
                mPlayer.stopRecord();
            }
            mPlayer.release();
        }
        mPlayer = createStreamPlayer();
        mVideoCodec = newVideoCodec;
        mVideoConfigured = false;
        mAudioConfigured = false;
        try {
            initPlayer(mSurface);
            mIsPlaying = true;
        } catch (Exception e) {
            mIsPlaying = false;
            Log.e(TAG, "recreatePlayer failed: " + e.getMessage());
        }
    }

    /**
     * Used only to build log messages; the same holds for audioCodecName below.
     */
    private String videoCodecName(int codec) {
        switch (codec) {
            case VIDEO_CODEC_H264:
                return "H264";
            case VIDEO_CODEC_H265:
                return "H265";
            default:
                return "UNKNOWN(" + codec + ")";
        }
    }

    private String audioCodecName(int codec) {
        switch (codec) {
            case AUDIO_CODEC_AAC:
                return "AAC";
            case AUDIO_CODEC_G711A:
                return "G711A";
            case AUDIO_CODEC_G711U:
                return "G711U";
            case AUDIO_CODEC_PCM:
                return "PCM";
            case AUDIO_CODEC_NONE:
                return "NONE";
            default:
                return "UNKNOWN(" + codec + ")";
        }
    }

    private FileOutputStream mDebugVideoOs;
    private boolean mDebugVideoInited = false;
}
