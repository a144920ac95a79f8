/*
 * Requests one page of GIF items from the "/device/gif/list" endpoint on the "httpServer" base URL
 * kept in shared preferences. getPhotoGifList builds a small JSON form body and hands it to
 * RequestManager. On a 200 response, RecommendPhotoItem.parseList turns the whole response text
 * into the list passed to the caller's OnHttpCallback.
 */
package com.garnorex.aichat.http;

import android.content.Context;
import android.text.TextUtils;

import com.garnorex.aichat.adapter.RecommendPhotoItem;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

public class PhotoGifApi {

    public static void log(String s) {
        timber.log.Timber.tag("AiPhotoRecommendApi").i(s);
    }

    /**
     * sort, id and limit are sent exactly as given, with no checks here. If the stored server URL
     * is empty, the method only logs and returns, so the callback never fires.
     */
    public void getPhotoGifList(String sort, int id, int limit, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("getPhotoGifList cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/device/gif/list";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sort", sort);
            paramsJson.put("id", id);
            paramsJson.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("getPhotoGifList paramsJson:" + paramsJson);
        // The JSON text goes in the last string argument of postFormDefault, the same slot layout
        // EffectModeApi.getEffectModes uses.
        RequestManager.getInstance().postFormDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException apiException) {
                        log("getPhotoGifList error ==>" + apiException.getMsg());
                        if (onHttpCallback != null) {
                            onHttpCallback.onFail(-1, apiException.getMsg());
                        }
                    }

                    @Override
                    protected void onStart(Disposable disposable) {

                    }

                    @Override
                    protected void onSuccess(Object o) {
                        String data = (String) o;
                        handleResponse(data);
                    }

                    protected void handleResponse(String s) {
                        log("getPhotoGifList success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            // Only an explicit "code" of 200 is success; otherwise onFail gets the
                            // code (0 if absent) and "desc". The list is a raw List passed
                            // straight through, so callers cast its elements themselves.
                            if (resultJson.has("code") && resultJson.optInt("code") == 200) {
                                List list = RecommendPhotoItem.parseList(s);
                                log("getPhotoGifList:" + list);
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(list);
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), resultJson.optString("desc"));
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON object, or an exception thrown by
                            // parseList, is reported as -1 with its message; the null check lets
                            // callers pass no callback.
                            e.printStackTrace();
                            log("getEffectModes 解析失败==>" + e.getMessage());
                            if (onHttpCallback != null) {
                                onHttpCallback.onFail(-1, e.getMessage());
                            }
                        }
                    }
                });
    }
}
