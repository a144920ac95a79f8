package fendevex.callback;

/** Answer of a query to one device; its key is the device's mac. */
public abstract class MeshSimpleCmdCallback extends MeshCustomcmdCallback<Object> {

    public MeshSimpleCmdCallback(String mac) {
        super(mac);
    }
}
