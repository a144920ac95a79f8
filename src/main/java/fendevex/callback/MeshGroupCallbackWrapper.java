package fendevex.callback;

/** Group member callback of a page call that also takes the page's options. */
public interface MeshGroupCallbackWrapper extends MeshGroupCallback {

    /** The device was put in the group its own way (local group) rather than by subscription; why. */
    void onDegradeToLocalGroup(String degradeType);

    /** add only devices the cloud shows online */
    boolean isOnlyCloudOnline();
}
