/*
 * Immutable audio settings holding an encode codec, a sample rate and a channel count. They are
 * built only through the nested Builder, which defaults to 8000 Hz mono and validates every field
 * in build().
 */
package tv.danmaku.ijk.media.player.custom.model;

public class TalkConfig {
    private final AudioCodec encodeType;
    private final int sampleRate;
    private final int channels;

    public int getChannels() {
        return channels;
    }

    public AudioCodec getEncodeType() {
        return encodeType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public String toString() {
        return "TalkConfig{" +
               "encodeType=" + encodeType +
               ", sampleRate=" + sampleRate +
               ", channels=" + channels +
               '}';
    }

    /**
     * Fields are copied once, so a reused builder never alters configs already built.
     */
    private TalkConfig(Builder builder) {
        this.encodeType = builder.encodeType;
        this.sampleRate = builder.sampleRate;
        this.channels = builder.channels;
    }

    /**
     * Setters do no checking, so invalid values surface only when build() runs.
     */
    public static class Builder {
        private AudioCodec encodeType;
        private int sampleRate = 8000;
        private int channels = 1;

        public Builder setEncodeType(AudioCodec encodeType) {
            this.encodeType = encodeType;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        /**
         * The codec is mandatory and is checked first. Only 8000 or 16000 Hz are accepted, so
         * 44100 passes StreamConfig but throws here.
         */
        public TalkConfig build() {
            if (encodeType == null) {
                throw new IllegalArgumentException("encodeType must be specified");
            }

            if (sampleRate != 8000 && sampleRate != 16000) {
                throw new IllegalArgumentException("sampleRate must be 8000 or 16000");
            }

            if (channels != 1 && channels != 2) {
                throw new IllegalArgumentException("channels must be 1 or 2");
            }

            return new TalkConfig(this);
        }
    }
}
