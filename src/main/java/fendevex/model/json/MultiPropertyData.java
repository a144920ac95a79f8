package fendevex.model.json;

/** Several properties of a device read at once (property 0x0301). */
public class MultiPropertyData {
    /** firmware version */
    public String version;
    public int protocolVersion;
    /** 0 white (CCT), 1 colour; -1 when not reported */
    public int colorMode = -1;
}
