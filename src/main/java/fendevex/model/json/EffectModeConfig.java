package fendevex.model.json;

/** A preset effect as a device keeps it (property 0x0101): the effect and how long it runs, in seconds. */
public class EffectModeConfig {
    public int effectId;
    public int durationTime;
}
