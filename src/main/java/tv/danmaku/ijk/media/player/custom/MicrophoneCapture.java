package tv.danmaku.ijk.media.player.custom;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Microphone capture wrapper using Android AudioRecord API.
 *
 * Captures 16-bit PCM audio at 8kHz or 16kHz for two-way audio
 * intercom scenarios.
 *
 * Uses a dedicated thread for audio capture to avoid blocking the main thread.
 * Callbacks are invoked on the capture thread.
 */
public class MicrophoneCapture {
    private static final String TAG = "MicrophoneCapture";

    /** Error codes */
    public static final int ERROR_PERMISSION_DENIED = 1001;
    /**
     * These share the 1001 to 1004 range with the ERROR_ constants in IPlayerCallback but mean
     * different things; 1001 is permission denied here and init failed there. A raw code is
     * ambiguous unless its source is known.
     */
    public static final int ERROR_INIT_FAILED = 1002;
    public static final int ERROR_CAPTURE_FAILED = 1003;
    public static final int ERROR_INVALID_SAMPLE_RATE = 1004;

    /** AudioRecord instance */
    private AudioRecord audioRecord;

    /** Capture thread */
    private Thread captureThread;

    /** Capture state */
    private volatile boolean capturing;

    /** Audio configuration */
    private int sampleRate;
    /**
     * Only 1 selects mono. Any other value, including 0, opens the recorder in stereo.
     */
    private int channels;
    private int bufferSize;

    /** Callback interface */
    private IMicCaptureCallback callback;

    /**
     * Callback interface for microphone capture events.
     */
    public interface IMicCaptureCallback {
        /**
         * Called when PCM audio data is captured.
         * @param data PCM audio data (16-bit)
         * @param length Number of valid bytes in data
         * @param timestamp Timestamp in milliseconds
         */
        void onPCMData(byte[] data, int length, long timestamp);

        /**
         * Called when an error occurs.
         * @param code Error code
         * @param message Error message
         */
        void onError(int code, String message);
    }

    /**
     * Start microphone capture with automatic configuration.
     *
     * @param sampleRate Audio sample rate (8000 or 16000 Hz)
     * @param channels Number of channels (1 = mono)
     * @param callback Callback for PCM data and errors
     */
    public void start(int sampleRate, int channels, IMicCaptureCallback callback) {
        // A second start() while capturing is ignored and keeps the earlier callback and settings.
        if (capturing) {
            return;
        }

        // Checked before any field is stored, so a rejected rate leaves the previous configuration
        // as it was.
        if (sampleRate != 8000 && sampleRate != 16000) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_SAMPLE_RATE,
                    "Invalid sample rate: " + sampleRate + ". Only 8000Hz and 16000Hz are supported.");
            }
            return;
        }

        this.sampleRate = sampleRate;
        this.channels = channels;
        this.callback = callback;

        // Get channel configuration based on channel count
        int channelConfig = channels == 1 ?
            AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        // Get minimum buffer size
        int minBufferSize = AudioRecord.getMinBufferSize(
            sampleRate,
            channelConfig,
            AudioFormat.ENCODING_PCM_16BIT
        );

        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            if (callback != null) {
                callback.onError(ERROR_INIT_FAILED, "Failed to get minimum buffer size");
            }
            return;
        }

        // Multiply by 2 to provide extra buffer
        bufferSize = minBufferSize * 2;

        // Create AudioRecord instance
        try {
            // bufferSize is twice the reported minimum and is also the size of each read. For
            // example, a 1280-byte minimum gives 2560-byte reads, which is 80 ms of 16 kHz mono
            // 16-bit audio at 32000 bytes/s.
            audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,  // Audio source
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,  // 16-bit PCM
                bufferSize
            );

            // Verify AudioRecord was initialized
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // Released and the field cleared before reporting, so a failed start holds no
                // recorder.
                releaseAudioRecord();
                if (callback != null) {
                    callback.onError(ERROR_INIT_FAILED, "AudioRecord initialization failed");
                }
                return;
            }

        } catch (SecurityException e) {
            if (callback != null) {
                callback.onError(ERROR_PERMISSION_DENIED,
                    "Microphone permission denied: " + e.getMessage());
            }
            return;
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onError(ERROR_INIT_FAILED,
                    "Invalid AudioRecord parameters: " + e.getMessage());
            }
            return;
        }

        // Start capture thread
        capturing = true;
        // capturing must already be true here, because captureLoop exits at once if it reads
        // false.
        captureThread = new Thread(() -> captureLoop(), "MicrophoneCapture");
        captureThread.start();

        String debugInfo = "Microphone capture started: sampleRate=" + sampleRate + ", channels=" + channels;
    }

    /**
     * Stop microphone capture and release resources.
     */
    public void stop() {
        if (!capturing) {
            return;
        }

        // The loop sees this only after its current read() returns, so the join below waits for
        // that read.
        capturing = false;

        // Wait for capture thread to finish
        if (captureThread != null) {
            try {
                // Bounded so stop() returns within about a second. Release then proceeds whether
                // or not the thread has ended.
                captureThread.join(1000);  // Wait up to 1 second
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            captureThread = null;
        }

        releaseAudioRecord();
        // Cleared last. The loop copies the field into a local at each use, so it sees either the
        // old callback or null.
        callback = null;
    }

    /**
     * Check if capture is currently active.
     * @return true if capturing
     */
    public boolean isCapturing() {
        return capturing;
    }

    /**
     * Main capture loop running on dedicated thread.
     */
    private void captureLoop() {
        // Set thread priority for real-time audio
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        byte[] buffer = new byte[bufferSize];
        // Timestamps are wall-clock milliseconds since the loop started, so the first packet
        // carries roughly the time its read took.
        long streamTimestamp = System.currentTimeMillis();

        try {
            audioRecord.startRecording();

            while (capturing) {
                int bytesRead = audioRecord.read(buffer, 0, bufferSize);

                // Zero and unlisted negative results fall through, and the loop reads again.
                if (bytesRead > 0) {
                    long timestamp = System.currentTimeMillis() - streamTimestamp;

                    // Read the field once; stop() may clear it concurrently
                    IMicCaptureCallback cb = callback;
                    if (cb != null) {
                        // Make a copy of the data for the callback
                        byte[] dataCopy = new byte[bytesRead];
                        System.arraycopy(buffer, 0, dataCopy, 0, bytesRead);
                        cb.onPCMData(dataCopy, bytesRead, timestamp);
                    }
                } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                    // Recording may have been stopped
                    IMicCaptureCallback cb = callback;
                    if (cb != null) {
                        cb.onError(ERROR_CAPTURE_FAILED, "AudioRecord read error: invalid operation");
                    }
                    // Leaving the loop does not clear capturing. isCapturing() stays true, and
                    // stop() is still needed to release the recorder.
                    break;
                } else if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                    IMicCaptureCallback cb = callback;
                    if (cb != null) {
                        cb.onError(ERROR_CAPTURE_FAILED, "AudioRecord read error: bad value");
                    }
                    break;
                } else if (bytesRead == AudioRecord.ERROR_DEAD_OBJECT) {
                    IMicCaptureCallback cb = callback;
                    if (cb != null) {
                        cb.onError(ERROR_CAPTURE_FAILED, "AudioRecord read error: dead object");
                    }
                    break;
                }
            }

        } catch (IllegalStateException e) {
            IMicCaptureCallback cb = callback;
            if (cb != null) {
                cb.onError(ERROR_CAPTURE_FAILED,
                    "AudioRecord state error: " + e.getMessage());
            }
        } finally {
            try {
                // Stops only an active recording. A state error here is ignored so the thread
                // always ends quietly.
                if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Release AudioRecord resources.
     */
    private void releaseAudioRecord() {
        // Repeat calls do nothing, because the field is nulled after release.
        if (audioRecord != null) {
            try {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            } catch (IllegalStateException e) {
            }
            audioRecord = null;
        }
    }
}
