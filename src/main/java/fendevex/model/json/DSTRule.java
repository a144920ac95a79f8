package fendevex.model.json;

/** Daylight saving time of a device, as the page sends it (Gson). */
public class DSTRule {
    public String mac;
    /** 1 on, 0 off */
    public int enable;
    /** minutes added while in effect */
    public int offset;
}
