/*
 * Client for the AI effect, recipe, recommendation, feedback and favorite endpoints, all built on
 * the "httpServer" base URL, which is read from shared preferences on every call. Most methods
 * build a JSONObject body, hand it to RequestManager with an HttpCallbackObserver, then parse the
 * response string and report through the caller's OnHttpCallback via onResult or onFail. The two
 * streaming methods instead rewrite the base URL with toAiHost and pass each chunk from a new
 * StreamClient straight to onResult. When the preference is empty a method only logs and returns,
 * so the callback is not invoked at all in that case.
 */
package com.garnorex.aichat.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.http.stream.StreamCallback;
import com.garnorex.serviceimpl.http.stream.StreamClient;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

public class EffectModeApi {

    /**
     * Derives the streaming host from the stored base URL by plain text replacement, which acts on
     * every match in the whole string, not only the host. Example: a URL whose host begins
     * "eu-api." first gets "ai-" after the scheme, giving "ai-eu-api.". Having no "-app" anywhere,
     * it then becomes "ai-eu-app-api.". A URL that already contains "-app" only gains the "ai-"
     * prefix. Null or empty input is returned unchanged.
     */
    public static String toAiHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // prefix the host with "ai-"
        url = url.replace("://", "://ai-");
        // switch to the app API host unless it already is one
        if (!url.contains("-app")) {
            url = url.replace("-api.", "-app-api.");
        }
        return url;
    }

    /**
     * Builds a language tag from the default locale: language "en" with country "US" gives
     * "en-US", and a locale with no country gives just "en".
     */
    private static String getLocaleTag() {
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        String country = loc.getCountry();
        if (country == null || country.isEmpty()) return lang;
        return lang + "-" + country;
    }

    /**
     * Shared by every method and anonymous callback in this class, so all request and response
     * traces land under one tag at info level.
     */
    public static void log(String s) {
        timber.log.Timber.tag("EffectModeApi").i(s);
    }

    /**
     * Asks the device's effect-mode endpoint for effects matching a word and a picture, sent as a
     * form post. picUrl is sent under the key "sessionId". A response with "code" 200 gives the
     * caller the SparseArray from EffectMode.parse; any other code goes to onFail with the "desc"
     * text.
     */
    public void getEffectModes(String deviceId, String word, String picUrl, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("getEffectModes cancel httpServer empty");
            return;
        }
        // deviceId is concatenated into the path as is, so the caller must pass a value that is
        // already valid in a URL path.
        String url = uploadUri + "/devices/" + deviceId + "/v3.0/ai/effectModes";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sessionId", picUrl);
            paramsJson.put("word", word);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("getEffectModes paramsJson:" + paramsJson);
        // The JSON text goes in the last string argument, the same slot that postAiEffectModes and
        // PhotoGifApi use; getDotisRecommendWord fills the other string slot instead.
        RequestManager.getInstance().postFormDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException apiException) {
                        log("getEffectModes error ==>" + apiException.getMsg());
                        if (onHttpCallback != null) {
                            onHttpCallback.onFail(-1, apiException.getMsg());
                        }
                    }

                    @Override
                    protected void onStart(Disposable disposable) {

                    }

                    @Override
                    protected void onSuccess(Object o) {
                        // The observer delivers the body as an Object and it is cast to String
                        // here, so any other result type throws ClassCastException before
                        // handleResponse runs.
                        String data = (String) o;
                        handleResponse(data);
                    }

                    protected void handleResponse(String s) {
                        log("getEffectModes success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            // Only an explicit "code" of 200 counts as success; a body without
                            // "code" falls to the else branch and reaches onFail with code 0,
                            // since optInt defaults to 0.
                            if (resultJson.has("code") && resultJson.optInt("code") == 200) {
                                SparseArray<Object> keyObject = EffectMode.parse(s);
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(keyObject);
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), resultJson.optString("desc"));
                                }
                            }
                        } catch (Exception e) {
                            // A body that is not a JSON object, such as an array or plain text,
                            // lands here and is reported as code -1 with the parser's message.
                            e.printStackTrace();
                            log("getEffectModes 解析失败==>" + e.getMessage());
                            onHttpCallback.onFail(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches recommended words for the device locale. The response body must be a bare JSON array
     * of strings: for example ["a","b"] becomes a two-element List<String> passed to onResult.
     * There is no "code" check, so a JSON object body fails in the JSONArray constructor and is
     * reported as -1.
     */
    public void getDotisRecommendWord(OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("getEffectModes cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/dotis/recommend/word";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("locale", getLocaleTag());
            log("url:" + url + ",header:" + paramsJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Here the locale JSON goes in the string slot before the body, the slot the log above
        // labels as the header, and the body slot is null.
        RequestManager.getInstance().postFormDefault(context, null, url, paramsJson.toString(), null,
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException apiException) {
                        log("getDotisRecommendWord error ==>" + apiException.getMsg());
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
                        log("getDotisRecommendWord success==>" + s);
                        try {
                            List<String> recommendWords = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String word = jsonArray.getString(i);
                                recommendWords.add(word);
                            }
                            log("recommendWords:" + recommendWords);
                            // The list is fully built before onResult is called, so the caller
                            // never sees a partial list; an element that cannot be read sends the
                            // whole call to onFail instead.
                            onHttpCallback.onResult(recommendWords);
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("getDotisRecommendWord 解析失败==>" + e.getMessage());
                            onHttpCallback.onFail(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Streams AI effect suggestions from the host built by toAiHost. Each chunk goes to onResult
     * unparsed, so onResult may fire many times for one request, and the caller must assemble or
     * parse the pieces. onComplete only logs, so the callback gets no end-of-stream signal. A
     * transport error is reported as onFail(-1) with a fixed message.
     */
    public void getAiEffectModesByStream(String deviceId, String roomId, String groupId, String word, String picUrl, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("getEffectModes cancel httpServer empty");
            return;
        }
        String url = toAiHost(uploadUri)  + "/chat/stream/dotis";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sessionId", picUrl);
            paramsJson.put("word", word);
            // Picks one scope in the order device, room, group. With deviceId "d1" and roomId "r1"
            // both set, only env "device" with envId "d1" is sent. If all three ids are empty, the
            // body carries no env keys.
            if (!TextUtils.isEmpty(deviceId)) {
                paramsJson.put("env", "device");
                paramsJson.put("envId", deviceId);
            } else if (!TextUtils.isEmpty(roomId)) {
                paramsJson.put("env", "room");
                paramsJson.put("envId", roomId);
            } else if (!TextUtils.isEmpty(groupId)) {
                paramsJson.put("env", "group");
                paramsJson.put("envId", groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("request url:" + url + ",param:" + paramsJson);
        // A fresh StreamClient is made for each call, and this method keeps no reference to it, so
        // nothing here can cancel a running stream.
        StreamClient streamClient = new StreamClient();
        streamClient.postStream(url, paramsJson.toString(), new StreamCallback() {
            @Override
            public void onStart() {
                log("getAiEffectModesByStream onStart");
            }

            @Override
            public void onData(String message) {
                // An exception thrown by the caller's onResult is caught and turned into onFail,
                // so it does not propagate back into the StreamClient.
                try {
                    log("getAiEffectModesByStream message:" + message);
                    onHttpCallback.onResult(message);
                } catch (Exception e) {
                    onHttpCallback.onFail(-1, "error play try it again");
                    log("postStream onMessage exception:" + e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                log("getAiEffectModesByStream onComplete");
            }

            @Override
            public void onError(Throwable t) {
                log("getAiEffectModesByStream onError:" + t.getMessage());
                // The callback gets this fixed text only; the throwable's own message appears only
                // in the log.
                onHttpCallback.onFail(-1, "error please try it again");
            }
        });
    }

    /**
     * Same streaming flow as getAiEffectModesByStream, but against the recipe path, with only
     * sessionId and word in the body. Chunks, completion and errors reach the callback the same
     * way: many onResult calls, no completion notice, and one onFail(-1) on error.
     */
    public void getAiRecipeByStream(String word,String sessionId, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("getAiRecipeByStream cancel httpServer empty");
            return;
        }
        String url = toAiHost(uploadUri)  + "/chat/stream/recipe";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sessionId", sessionId);
            paramsJson.put("word", word);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("request url:" + url + ",param:" + paramsJson);
        StreamClient streamClient = new StreamClient();
        streamClient.postStream(url, paramsJson.toString(), new StreamCallback() {
            @Override
            public void onStart() {
                log("getAiRecipeByStream onStart");
            }

            @Override
            public void onData(String message) {
                try {
                    log("getAiRecipeByStream message:" + message);
                    onHttpCallback.onResult(message);
                } catch (Exception e) {
                    onHttpCallback.onFail(-1, "error play try it again");
                    log("getAiRecipeByStream onMessage exception:" + e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                log("getAiRecipeByStream onComplete");
            }

            @Override
            public void onError(Throwable t) {
                log("getAiRecipeByStream onError:" + t.getMessage());
                onHttpCallback.onFail(-1, "error please try it again");
            }
        });
    }

    /**
     * Posts to the same effect-mode path as getEffectModes, but as JSON. The body adds a file
     * reference (picUrl under "file") with its fileType, and carries a separate sessionId instead
     * of reusing picUrl for that key. Success handling matches getEffectModes: a "code" of 200
     * yields the EffectMode.parse SparseArray.
     */
    public void postAiEffectModes(String deviceId, String word, String sessionId, String picUrl, String fileType, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("postAiEffectModes cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/devices/" + deviceId + "/v3.0/ai/effectModes";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("sessionId", sessionId);
            paramsJson.put("word", word);
            paramsJson.put("fileType", fileType);
            paramsJson.put("file", picUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("postAiEffectModes deviceid:" + deviceId + ",sparamsJson:" + paramsJson);
        RequestManager.getInstance().postJsonDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException apiException) {
                        log("postAiEffectModes error ==>" + apiException.getMsg());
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
                        log("postAiEffectModes success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            if (resultJson.has("code") && resultJson.optInt("code") == 200) {
                                SparseArray<Object> keyObject = EffectMode.parse(s);
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(keyObject);
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), resultJson.optString("desc"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("postAiEffectModes 解析失败==>" + e.getMessage());
                            onHttpCallback.onFail(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Saves a generated effect as a device favorite. The body nests name, primitiveEffectId, icon
     * and the raw params array under "primitive", and tags it with typeName "aiCreate". Unlike the
     * other calls, success is judged by a non-empty "favoriteId" in the response rather than by
     * "code", and onResult receives that id as a String.
     */
    public void saveEffectMode(String deviceId, String name, String primitiveEffectId, String icon, JSONArray params, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("saveEffectMode cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/devices/" + deviceId + "/v3.0/diy/effectModes";
        JSONObject paramsJson = new JSONObject();
        try {
            JSONObject primitiveJson = new JSONObject();
            primitiveJson.put("name", name);
            primitiveJson.put("primitiveEffectId", primitiveEffectId);
            primitiveJson.put("icon", icon);
            // params is put as a JSONArray, so it serializes as a nested array rather than as
            // quoted text.
            primitiveJson.put("params", params);
            paramsJson.put("primitive", primitiveJson);
            paramsJson.put("typeName", "aiCreate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("saveEffectMode paramJson:" + paramsJson);
        RequestManager.getInstance().postJsonDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {

                    @Override
                    protected void onError(ApiException apiException) {
                        log("saveEffectMode error ==>" + apiException.getMsg());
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
                        log("saveEffectMode success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            // optString turns a numeric favoriteId into its text, so an id sent as
                            // either a string or a number counts as present.
                            if (resultJson.has("favoriteId") && !TextUtils.isEmpty(resultJson.optString("favoriteId"))) {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(resultJson.optString("favoriteId"));
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), resultJson.optString("desc"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("saveEffectMode 解析失败==>" + e.getMessage());
                            onHttpCallback.onFail(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes a favorite by sending its id in the favoriteIds query parameter of a postForm call
     * with null header and body arguments. Success needs "code" exactly 200, and onResult then
     * receives Boolean.TRUE. On any other code the whole response text is passed as the failure
     * message instead of a "desc" field.
     */
    public void deleteEffectMode(String deviceId, String favoriteId, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("saveEffectMode cancel httpServer empty");
            return;
        }
        // favoriteId is concatenated into the query text as is, so the caller must format it as
        // the parameter's value.
        String url = uploadUri + "/devices/" + deviceId + "/v3.0/diy/effectModes?favoriteIds=" + favoriteId;
        log("deleteEffectMode url:" + url);
        RequestManager.getInstance().postForm(context, null, url, null, null,
                new HttpCallbackObserver() {

                    @Override
                    protected void onError(ApiException apiException) {
                        log("deleteEffectMode error ==>" + apiException.getMsg());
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
                        log("deleteEffectMode success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            if (resultJson.optInt("code") == 200) {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(Boolean.TRUE);
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), s);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("deleteEffectMode 解析失败==>" + e.getMessage());
                            onHttpCallback.onFail(-1, e.getMessage());
                        }
                    }
                });
    }

    /**
     * Sends feedback text for one message id as JSON to the feedback path. A "code" of 200 reports
     * Boolean.TRUE, and any other code reports "desc". Every branch checks the callback for null,
     * so a caller may pass null here.
     */
    public void postAiFeedback(String messageId, String content, OnHttpCallback onHttpCallback) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("postAiFeedback cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/dotis/feedback";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("id", messageId);
            paramsJson.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("postAiFeedback messageId:" + messageId + ", content:" + content);
        RequestManager.getInstance().postJsonDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {

                    @Override
                    protected void onError(ApiException apiException) {
                        log("postAiFeedback error ==>" + apiException.getMsg());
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
                        log("postAiFeedback success==>" + s);
                        try {
                            JSONObject resultJson = new JSONObject(s);
                            if (resultJson.has("code") && resultJson.optInt("code") == 200) {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onResult(Boolean.TRUE);
                                }
                            } else {
                                if (onHttpCallback != null) {
                                    onHttpCallback.onFail(resultJson.optInt("code"), resultJson.optString("desc"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log("postAiFeedback 解析失败==>" + e.getMessage());
                            if (onHttpCallback != null) {
                                onHttpCallback.onFail(-1, e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Fire-and-forget counter bump for a favorite: posts an empty JSON object "{}" to a path
     * ending in the numeric id, so id 42 gives a path ending "/device/gif/favorite/42". There is
     * no callback parameter, and both success and error are only logged.
     */
    public void favoriteCountAdd(int favoriteId) {
        Context context = AppContextHolder.getContext();
        String uploadUri = SharePreferenceUtils.getPrefString(context, "httpServer", "");
        if (TextUtils.isEmpty(uploadUri)) {
            log("saveEffectMode cancel httpServer empty");
            return;
        }
        String url = uploadUri + "/device/gif/favorite/" + favoriteId;
        log("favoriteCountAdd url:" + url);
        JSONObject paramsJson = new JSONObject();
        RequestManager.getInstance().postJsonDefault(context, null, url, null, paramsJson.toString(),
                new HttpCallbackObserver() {

                    @Override
                    protected void onError(ApiException apiException) {
                        log("favoriteCountAdd error ==>" + apiException.getMsg());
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
                        log("favoriteCountAdd success==>" + s);
                    }
                });
    }
}
