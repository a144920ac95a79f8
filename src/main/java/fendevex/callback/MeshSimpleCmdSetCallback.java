package fendevex.callback;

/** Answer of a setting sent to a device, for the page callback callbackKey. */
public abstract class MeshSimpleCmdSetCallback extends MeshCustomcmdCallback<Object> {

    public MeshSimpleCmdSetCallback(String callbackKey) {
        super(callbackKey);
    }
}
