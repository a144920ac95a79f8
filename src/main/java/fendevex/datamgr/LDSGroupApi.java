package fendevex.datamgr;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fendevex.util.SharedPreferenceHelper;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Tells the cloud how a group's members changed on the mesh.
 */
public class LDSGroupApi {
    private static final String TAG = "LDSGroupApi";

    public void editGroup(int groupId, boolean isAddMember, JSONArray result, String action) {
        editGroup(groupId, isAddMember, result, null, action);
    }

    /**
     * PUTs {houseId, action, operate ("add"/"remove"), result, localGroupMacs} to
     * /v15/groups/{groupId}. result holds one {mac, code, desc} a member (code 200 success); the
     * cloud adds or removes the members that succeeded. localGroupMacs (may be null: not sent) are
     * the members that joined as a local group. The answer is only logged.
     */
    public void editGroup(int groupId, boolean isAddMember, JSONArray result, JSONArray localGroupMacs, String action) {
        String url = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "")
                + "/v15/groups/" + groupId;
        JSONObject body = new JSONObject();
        try {
            body.put("houseId", SharedPreferenceHelper.getHouseId(AppContextHolder.getContext()));
            body.put("action", action);
            body.put("operate", isAddMember ? "add" : "remove");
            body.put("result", result);
            if (localGroupMacs != null) {
                body.put("localGroupMacs", localGroupMacs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.tag(TAG).i("editGroup groupId:" + groupId + ",body:" + body);
        RequestManager.getInstance().putJson(AppContextHolder.getContext(), null, url, null, body.toString(),
                new HttpCallbackObserver<String>() {
                    @Override
                    protected void onStart(Disposable d) {
                    }

                    @Override
                    protected void onSuccess(String data) {
                        Timber.tag(TAG).i("editGroup groupId:" + groupId + " success:" + data);
                    }

                    @Override
                    protected void onError(ApiException e) {
                        Timber.tag(TAG).w("editGroup groupId:" + groupId + " fail:" + e.getMsg());
                    }
                });
    }
}
