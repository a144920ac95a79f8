// Stand-in for ijkplayer's IjkTimedText (the app's ijkplayer fork is not served).
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
