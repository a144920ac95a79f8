/*
 * Immutable description of a stream: a required video codec plus optional audio, where a null
 * audio codec means audio is off. The Builder starts from 8000 Hz mono and checks rate and
 * channels only when audio is on. Two change checks compare against another config: video by codec
 * alone, and audio by codec, rate and channels.
 */
package tv.danmaku.ijk.media.player.custom.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StreamConfig {
    /**
     * Only these rates pass build() when audio is enabled. The int rate is autoboxed for the set
     * lookup.
     */
    private static final Set<Integer> VALID_SAMPLE_RATES = new HashSet<Integer>(Arrays.asList(8000, 16000, 44100, 48000));

    private final VideoCodec videoCodec;
    private final AudioCodec audioCodec;
    private final int audioSampleRate;
    private final int audioChannels;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StreamConfig that = (StreamConfig) o;
        // Compares all four fields, including rate and channels even when audio is off. So two
        // audio-less configs with different leftover rates are unequal here, while
        // isAudioConfigChanged treats them as unchanged.
        return audioSampleRate == that.audioSampleRate && audioChannels == that.audioChannels && videoCodec == that.videoCodec && audioCodec == that.audioCodec;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal configs hash alike.
        int result = videoCodec != null ? videoCodec.hashCode() : 0;
        result = 31 * result + (audioCodec != null ? audioCodec.hashCode() : 0);
        result = 31 * result + audioSampleRate;
        result = 31 * result + audioChannels;
        return result;
    }

    /**
     * A null other counts as changed only when this config has audio. Example: no audio versus AAC
     * counts as changed. Two audio-off configs count as unchanged even if their rates differ,
     * because rate and channels are compared only when both sides have a codec.
     */
    public boolean isAudioConfigChanged(StreamConfig other) {
        if (other == null) {
            return audioCodec != null;
        }
        if (this.audioCodec == null && other.audioCodec == null) {
            return false;
        }
        if (this.audioCodec == null || other.audioCodec == null) {
            return true;
        }
        return this.audioCodec != other.audioCodec || this.audioSampleRate != other.audioSampleRate || this.audioChannels != other.audioChannels;
    }

    public boolean isAudioEnabled() {
        return audioCodec != null;
    }

    /**
     * A null other always counts as changed. Otherwise only the video codec is compared, and audio
     * differences are ignored.
     */
    public boolean isVideoConfigChanged(StreamConfig other) {
        if (other == null) {
            return true;
        }
        return this.videoCodec != other.videoCodec;
    }

    @Override
    public String toString() {
        return "StreamConfig{" +
               "videoCodec=" + videoCodec +
               ", audioCodec=" + (audioCodec != null ? audioCodec : "DISABLED") +
               ", audioSampleRate=" + audioSampleRate +
               ", audioChannels=" + audioChannels +
               '}';
    }

    private StreamConfig(Builder builder) {
        this.videoCodec = builder.videoCodec;
        this.audioCodec = builder.audioCodec;
        this.audioSampleRate = builder.audioSampleRate;
        this.audioChannels = builder.audioChannels;
    }

    public static class Builder {
        private VideoCodec videoCodec;
        private AudioCodec audioCodec;
        private int audioSampleRate = 8000;
        private int audioChannels = 1;

        public Builder setAudioChannels(int channels) {
            this.audioChannels = channels;
            return this;
        }

        public Builder setAudioCodec(AudioCodec codec) {
            this.audioCodec = codec;
            return this;
        }

        public Builder setAudioSampleRate(int sampleRate) {
            this.audioSampleRate = sampleRate;
            return this;
        }

        public Builder setVideoCodec(VideoCodec codec) {
            this.videoCodec = codec;
            return this;
        }

        /**
         * videoCodec is required. Rate and channel checks run only when an audio codec is set, so
         * an audio-off config may carry any values. Example: AAC with 22050 Hz throws, while a
         * null codec with 22050 Hz builds.
         */
        public StreamConfig build() {
            if (videoCodec == null) {
                throw new IllegalArgumentException("videoCodec must be specified");
            }

            if (audioCodec != null) {
                if (!VALID_SAMPLE_RATES.contains(audioSampleRate)) {
                    throw new IllegalArgumentException("audioSampleRate must be one of: 8000, 16000, 44100, 48000");
                }
                if (audioChannels != 1 && audioChannels != 2) {
                    throw new IllegalArgumentException("audioChannels must be 1 or 2");
                }
            }

            return new StreamConfig(this);
        }
    }
}
