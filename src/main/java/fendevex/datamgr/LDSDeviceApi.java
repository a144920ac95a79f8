/*
 * Fetches a house's device list from the cloud and hands it to an OnHttpCallback. The server base
 * comes from the httpServer preference. The answer body is parsed as a JSON array and passed to
 * onResult. A request error and an unparsable body both reach onFail with code -1. A null listener
 * is allowed; the outcome is then only logged.
 */
package fendevex.datamgr;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Cloud calls for the devices of a house.
 */
public class LDSDeviceApi {
    private static final String TAG = "LDSDeviceApi";

    /**
     * GETs /v15/houses/{houseId}/devices, a JSON array of {id, mac}. The listener gets the array,
     * or onFail(-1, msg) when the request or the parsing fails.
     */
    public void getCloudDevices(String houseId, OnHttpCallback listener) {
        String url = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "")
                + "/v15/houses/" + houseId + "/devices";
        RequestManager.getInstance().getJson(AppContextHolder.getContext(), null, url, null, null,
                new HttpCallbackObserver<String>() {
                    // The Disposable is not kept, so the request cannot be cancelled from here.
                    @Override
                    protected void onStart(Disposable d) {
                    }

                    @Override
                    protected void onSuccess(String data) {
                        JSONArray devices;
                        try {
                            // Any exception, not only JSONException, ends in onFail, so onResult
                            // only ever gets a JSONArray.
                            devices = new JSONArray(data);
                        } catch (Exception e) {
                            Timber.tag(TAG).w("getCloudDevices parse fail:" + e.getMessage());
                            if (listener != null) {
                                listener.onFail(-1, e.getMessage());
                            }
                            return;
                        }
                        Timber.tag(TAG).i("getCloudDevices houseId:" + houseId + ",count:" + devices.length());
                        if (listener != null) {
                            // Entries are not checked here; MeshDataManager.cleanInvalidNode reads
                            // each entry's mac and skips entries that are not objects.
                            listener.onResult(devices);
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        Timber.tag(TAG).w("getCloudDevices houseId:" + houseId + " fail:" + e.getMsg());
                        if (listener != null) {
                            // Same code as a parse failure; only the message tells the two apart.
                            listener.onFail(-1, e.getMsg());
                        }
                    }
                });
    }
}
