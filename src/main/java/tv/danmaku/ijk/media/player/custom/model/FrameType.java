/*
 * Tells whether a frame carries video or audio data.
 */
package tv.danmaku.ijk.media.player.custom.model;

public enum FrameType {
    VIDEO,
    AUDIO
}
