/*
 * Lists the two video codecs a stream configuration must choose between.
 */
package tv.danmaku.ijk.media.player.custom.model;

public enum VideoCodec {
    H264,
    H265
}
