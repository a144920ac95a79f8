package fendevex.model.json;

/** A smart rule (routine) of a device, as the page sends it (Gson). */
public class RoutineRule {
    public String mac;
    public int smartId;
    /** 1 on, 0 off */
    public int enable = 1;
}
