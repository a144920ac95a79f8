/*
 * Fetches a house record from a server whose base URL and access token are read from shared
 * preferences, and uses it to sync local mesh network data to that server. getHouseInfo wraps a
 * form POST in an Observable that emits the response body once and completes, or forwards the
 * request error. postMeshNetworkInfo first subscribes to getHouseInfo, compares the cloud IV index
 * and provisioner list with the local ones, and only then issues a PUT. The PUT body holds just
 * the fields that differ, and no PUT is made when the fetch fails or nothing differs.
 */
package fendevex.datamgr;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.telink.ble.mesh.core.MeshUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.util.SharedPreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdsHouseApi {
    private static final String TAG = "LdsHouseApi";
    /**
     * The URL and token are read when this method is called, but no request is sent until
     * subscription, and each new subscriber triggers its own POST.
     */
    public Observable<String> getHouseInfo(final String houseId){
        // For example, a stored server value of "host" and houseId "42" give "host/v21/houses/42";
        // an unset server leaves a path-only URL.
        final String url = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "")
                + "/v21/houses/" + houseId;
        JSONObject jsonObject = new JSONObject();
        String token = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "accessToken", "");
        try {
            // A missing token is still sent, as an empty string under "token".
            jsonObject.put("token", token);
        }catch (Exception e){

        }
        final JSONObject params = jsonObject;
        Observable<String> observable= Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // The body is the JSON text of params, sent through the form-post helper.
                RequestManager.getInstance().postFormDefault(
                    AppContextHolder.getContext().getApplicationContext(),
                    null,
                    url,
                    params.toString(),
                    null,
                    new HttpCallbackObserver() {
                        @Override
                        protected void onStart(Disposable d) {
                        }

                        @Override
                        protected void onSuccess(Object o) {
                            // The cast assumes the observer delivers the body as a String.
                            String data = (String)o;
                            handleResponse(data);
                        }

                        protected void handleResponse(String jsonData) {
                            try{
                                if(!TextUtils.isEmpty(jsonData)){
                                    // the response carries the mesh keys, so only the thread is logged
                                    MeshJsonReporter.logMeshJson("获取hourse详情(bleMeshAppKey等信息)成功，thread:"+Thread.currentThread().getName());
                                    // Exactly one value then completion, so the consumer in
                                    // postMeshNetworkInfo runs at most once per subscription.
                                    emitter.onNext(jsonData);
                                    emitter.onComplete();
                                }else{
                                    MeshJsonReporter.logMeshJson("获取hourse详情(bleMeshAppKey等信息)【为空】。。。");

                                }


                            }catch (Exception e){
                                MeshJsonReporter.logMeshJson("获取hourse详情(bleMeshAppKey等信息)【异常】:" + e.getMessage());
                            }


                        }

                        @Override
                        protected void onError(ApiException e) {
                            MeshJsonReporter.logMeshJson("LdsHouseApi 获取hourse详情(bleMeshAppKey等信息)【失败】：" +e.getMessage());
                            // Forwarding the error runs the subscriber's throwable handler, which
                            // is how postMeshNetworkInfo skips its PUT after a failed fetch.
                            emitter.onError(e);
                        }

                    });
            }
        });

        return observable;
    }

    /**
     * Runs asynchronously: it returns right after subscribing, and the comparison and PUT happen
     * later on RequestScheduler.SCHEDULER.
     */
    public void postMeshNetworkInfo(Context context, String requestHouseId,JSONObject appKeyObj) {
        String currentHouseId = SharedPreferenceHelper.getHouseId(context);
        // When MeshUtils.p rejects requestHouseId, the call only logs and returns; currentHouseId
        // is read solely for that log line.
        if (!MeshUtils.p(context,requestHouseId)) {
            MeshJsonReporter.logMeshJson("updateMeshKey,requestHouseId:" + requestHouseId+",当前houseid:"+currentHouseId+",不一致，忽略");
            return ;
        }
        // The update goes to the v15 path, while the read in getHouseInfo uses v21.
        final String url = SharePreferenceUtils.getPrefString(context, "httpServer", "")
                + "/v15/houses/" + requestHouseId;
        JSONObject paramJson = new JSONObject();

        try {
            final String appkey = appKeyObj.optString("appKey");
            // optString yields an empty string for a missing appKey, so no fetch or update is made
            // without one.
            if(TextUtils.isEmpty(appkey)){
                MeshLogNew.meshJsonLog( "no appkey dont't postMeshNetworkInfo");
                return ;
            }
            final String netkey = appKeyObj.optString("netKey");
            // Unlike the optString reads, get throws JSONException when IVIndex is absent, which
            // lands in the catch below; String.valueOf accepts a numeric or string value.
            final String mNetIvIndex = String.valueOf(appKeyObj.get("IVIndex"));
            final String meshUuid = appKeyObj.optString("meshUUID");
            // Exceptions thrown inside this consumer, such as a malformed response or a
            // non-numeric IV index, are routed by RxJava to the throwable handler below rather
            // than to the outer catch.
            getHouseInfo(requestHouseId).observeOn(RequestScheduler.SCHEDULER).subscribe(res -> {
                JSONObject jsonObj = new JSONObject(res);
                String cloudUuid = jsonObj.optString("bleMeshUuid");
                String cloudAppkey = jsonObj.optString("bleMeshAppKey");
                String cloudNetKey = jsonObj.optString("bleMeshNetKey");
                String cloudNetIvindex = jsonObj.optString("bleMeshIvIndex");
                JSONArray cloudProvisioners = jsonObj.optJSONArray("bleMeshProvisioners");
                String provisionUUID = SIGMesh.getInstance().getMeshInfo().provisionerUUID;
                int provisionerserAddr = SIGMesh.getInstance().getMeshInfo().localAddress;
                MeshJsonReporter.logMeshJson("provisionUUID:"+provisionUUID + ",localAddress:" + provisionerserAddr + ",cloudProvisioners:"+cloudProvisioners);

                boolean bleMeshIvIndexChange = false;
                // The IV index is submitted only when key, net key and UUID all match the cloud
                // and the local index is larger: local 5 against cloud "3" submits 5, while cloud
                // "7" or an empty cloud value submits nothing.
                if (cloudAppkey.equals(appkey) && cloudNetKey.equals(netkey) && cloudUuid.equals(meshUuid)) {
                    if (!TextUtils.isEmpty(cloudNetIvindex) && Integer.parseInt(mNetIvIndex) > Integer.parseInt(cloudNetIvindex)) {
                        MeshJsonReporter.logMeshJson("updateMeshKey,houseId:" + requestHouseId + ",云端key有值，且和本地一致，但ivIndex有变，需要提交更新mesh ivIndex,cloudIvIndex:" + cloudNetIvindex+",localIvIndex:"+mNetIvIndex);
                        bleMeshIvIndexChange = true;
                    }
                }
                if (bleMeshIvIndexChange) {
                    paramJson.put("bleMeshIvIndex", mNetIvIndex);
                }

                // the local provisioner is submitted unless the cloud list already holds it
                boolean bleMeshProvisionersChange = true;
                if (cloudProvisioners != null) {
                    if (cloudProvisioners.length() > 0) {
                        // The loop does not stop early; an entry counts only when both its UUID
                        // and unicast address match, so cloud [{UUID "A", address 1}] against
                        // local "A" at address 2 still submits.
                        for (int i = 0; i < cloudProvisioners.length(); i++) {
                            JSONObject provisionerObj = cloudProvisioners.getJSONObject(i);

                            String UUID = provisionerObj.optString("UUID");
                            int unicastAddress = provisionerObj.optInt("unicastAddress");
                            if (provisionUUID != null) {
                                if (provisionUUID.equals(UUID)) {
                                    if (provisionerserAddr == unicastAddress) {
                                        bleMeshProvisionersChange = false;
                                    }
                                }
                            }
                        }
                    }
                }

                if (bleMeshProvisionersChange) {
                    JSONArray bleMeshProvisionersJsonArray = new JSONArray();
                    JSONObject bleMeshProvisionersJson = new JSONObject();
                    bleMeshProvisionersJson.put("UUID", provisionUUID);
                    bleMeshProvisionersJson.put("unicastAddress", provisionerserAddr);
                    bleMeshProvisionersJsonArray.put(bleMeshProvisionersJson);
                    // The submitted list replaces the cloud one with only the local provisioner,
                    // and is stored as a string rather than a nested JSON array.
                    paramJson.put("bleMeshProvisioners", bleMeshProvisionersJsonArray.toString());
                    MeshJsonReporter.logMeshJson("bleMeshProvisioners 需要提交更新bleMeshProvisioners字段，provisionUUID:"+provisionUUID + ",unicastAddress:" + provisionerserAddr);
                }

                if (bleMeshIvIndexChange||bleMeshProvisionersChange) {
                    MeshJsonReporter.logMeshJson("updateMeshNet,houseId:" + requestHouseId + ",paramJson:"+paramJson);
                }else{
                    MeshJsonReporter.logMeshJsonReport( "updateMeshNet,houseId:" + requestHouseId + ",值没变，不需要提交更新mesh网络信息");
                    // This returns from the lambda, so no PUT is sent when neither field changed.
                    return;
                }

                // paramJson is a fresh object per postMeshNetworkInfo call, holding only the
                // changed fields gathered above.
                RequestManager.getInstance().putJson(context, null, url, null, paramJson.toString(), new HttpCallbackObserver() {
                    @Override
                    protected void onStart(Disposable d) {
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        String data = (String)o;
                        handleResponse(data);
                    }

                    // Success and failure are only logged; there is no retry.
                    protected void handleResponse(String jsonData) {

                            MeshJsonReporter.logMeshJson("提交 Mesh Network 信息到云端成功,houseId:" + requestHouseId + ",提交的数据:" + String.valueOf(paramJson));
                    }
                    @Override
                    protected void onError(ApiException e) {
                        MeshJsonReporter.logMeshJson("提交 Mesh NetworkId onError:" + e.toString() + ",houseId:" + requestHouseId + ",提交的数据:" + String.valueOf(paramJson));
                    }
                });
            }, throwable -> {
                // Any failure to read the cloud record means the local network data is never
                // submitted.
                MeshJsonReporter.logMeshJson("updateMeshKey,houseId:" + requestHouseId + ",获取house接口获取mesh网络信息失败，不提交当前network信息，避免提错");
            });

        } catch (JSONException e) {
            // Only the IVIndex read before subscribing can raise JSONException here.
            e.printStackTrace();
        }
    }


}
