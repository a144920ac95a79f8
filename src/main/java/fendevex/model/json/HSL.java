package fendevex.model.json;

/** A colour: hue in degrees, saturation and lightness in percent. */
public class HSL {
    public int hue;
    public int saturation;
    public int lightness;

    public HSL(int hue, int saturation, int lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }
}
