/*
 * Lists the three compressed audio formats that stream and talk configurations can name.
 */
package tv.danmaku.ijk.media.player.custom.model;

public enum AudioCodec {
    G711_ALAW,
    G711_ULAW,
    AAC,
}
