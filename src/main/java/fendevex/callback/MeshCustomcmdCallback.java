package fendevex.callback;

/**
 * Answer of one asynchronous mesh command. callbackKey is the page callback the answer belongs
 * to, when the caller keeps it here.
 */
public abstract class MeshCustomcmdCallback<T> {

    private String callbackKey;

    public MeshCustomcmdCallback() {
    }

    public MeshCustomcmdCallback(String callbackKey) {
        this.callbackKey = callbackKey;
    }

    public String getCallbackKey() {
        return callbackKey;
    }

    public abstract void onSuccess(T data);

    public abstract void onFail(int code, String msg, Object data);
}
