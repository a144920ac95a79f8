/*
 * Immutable record of one media frame's kind, key-frame flag and timestamp in milliseconds. It is
 * made only through the nested Builder, which requires a type and otherwise defaults the flag to
 * false and the timestamp to 0.
 */
package tv.danmaku.ijk.media.player.custom.model;

public class FrameInfo {
    private final FrameType type;
    private final boolean isKeyFrame;
    private final long ptsMs;

    public long getPtsMs() {
        return ptsMs;
    }

    public FrameType getType() {
        return type;
    }

    public boolean isKeyFrame() {
        return isKeyFrame;
    }

    @Override
    public String toString() {
        return "FrameInfo{" +
               "type=" + type +
               ", isKeyFrame=" + isKeyFrame +
               ", ptsMs=" + ptsMs +
               '}';
    }

    /**
     * Copies the builder's fields once, so later builder changes never alter a frame already
     * built.
     */
    private FrameInfo(Builder builder) {
        this.type = builder.type;
        this.isKeyFrame = builder.isKeyFrame;
        this.ptsMs = builder.ptsMs;
    }

    public static class Builder {
        private FrameType type;
        private boolean isKeyFrame = false;
        private long ptsMs = 0;

        public Builder setType(FrameType type) {
            this.type = type;
            return this;
        }

        public Builder setKeyFrame(boolean keyFrame) {
            isKeyFrame = keyFrame;
            return this;
        }

        public Builder setPtsMs(long ptsMs) {
            this.ptsMs = ptsMs;
            return this;
        }

        /**
         * A frame without a type is refused here, so getType never returns null. An unset
         * key-frame flag or timestamp silently keeps its default.
         */
        public FrameInfo build() {
            if (type == null) {
                throw new IllegalArgumentException("type must be specified");
            }

            return new FrameInfo(this);
        }
    }
}
