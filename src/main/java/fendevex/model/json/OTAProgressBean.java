package fendevex.model.json;

import com.google.gson.Gson;

/**
 * The upgrade progress sent to the page (onOTAProgressChange). stage: 0 progress not to be shown
 * as complete, 4 upgrading, 5 done, 6 failed; countdown: minutes left.
 */
public class OTAProgressBean {
    public int progress;
    public String desc;
    public String mac;
    public int stage;
    public int countdown;
    public boolean ignoreComplete;

    public String parseJsonStr() {
        return new Gson().toJson(this);
    }
}
