package fendevex.model.json;

/** A device of the page's store (window.store.device.data). */
public class CloudDevice {
    public String id;
    public String mac;
}
