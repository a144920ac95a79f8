package fendevex.model.json;

/** A custom effect to run on a device or a group, as the page sends it (Gson). */
public class CustomEffectMode {
    public String mac;
    public String groupId;
    public int effectId;
}
