/*
 * Sends a JSON POST with identity headers read from shared preferences, then reads the response
 * body line by line on OkHttp's background thread. Each line, without any "data: " prefix, goes to
 * onData and is then parsed as JSON to decide whether the stream has ended. Every callback is
 * posted through one main-looper Handler, so callbacks run on the main thread in the order they
 * were posted.
 */
package com.garnorex.serviceimpl.http.stream;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Posts a JSON body and delivers the streamed response line by line
 * to a {@link StreamCallback} on the main thread.
 */
public class StreamClient {
    private OkHttpClient client;
    private Handler mainHandler;

    public StreamClient() {
        // A read timeout of 0 means no read timeout, so a long pause between streamed lines does
        // not fail the call.
        client = new OkHttpClient.Builder()
                .readTimeout(0,TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Strips the SSE "data: " prefix when present.
    private static String stripDataPrefix(String line) {
        if (line == null) return null;
        // Removes the 6-character prefix: "data: {\"done\":true}" becomes "{\"done\":true}".
        if (line.startsWith("data: ")) return line.substring(6);
        return line;
    }

    public void postStream(String url, String body, final StreamCallback callback) {

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"),
                body
        );

        // A missing preference defaults to an empty string, so the header is still sent, just
        // empty.
        String accessToken= SharePreferenceUtils.getPrefString(AppContextHolder.getContext(),"accessToken","");
        String userId=SharePreferenceUtils.getPrefString(AppContextHolder.getContext(),"userId","");
        String app_id=SharePreferenceUtils.getPrefString(AppContextHolder.getContext(),"APP_ID","");
        String houseId=SharePreferenceUtils.getPrefString(AppContextHolder.getContext(),"houseId","");

        // The web version in the user-agent falls back from "webVersion" to "WEB_VERSION" to
        // empty, and "start" carries the time the request was built, in milliseconds.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", accessToken)
                .addHeader("appId",app_id)
                .addHeader("appVersion",AppInfoUtils.getAppVersion(AppContextHolder.getContext()))
                .addHeader("houseId",houseId)
                .addHeader("terminal","app")
                .addHeader("platform","Android")
                .addHeader("user-agent",
                        "app=" + "Android" +
                                ";accessToken=" + accessToken +
                                ";okhttpversion=" + "3.14.9" +
                                ";sysInfo=" + Build.MODEL + "_" +
                                Build.VERSION.SDK_INT + "_" +
                                Build.VERSION.RELEASE + "_" +
                                Build.BRAND +
                                ";App-Version=" + AppInfoUtils.getUserAgentAppVersion(AppContextHolder.getContext()) +
                                ";Web-Version=" + SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "webVersion", SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "WEB_VERSION", "")) +
                                ";user_id=" + userId)
                .addHeader("start",""+System.currentTimeMillis())
                .post(requestBody)
                .build();

        // Posted before enqueue, so it reaches the main thread ahead of any data or error
        // callback.
        mainHandler.post(callback::onStart);

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A connection-level failure produces only onError; onComplete is not posted.
                mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.body().byteStream())
                    );
                    String line;
                    // If the body ends without an ending line, the loop exits and no completion or
                    // error callback is posted.
                    while ((line = reader.readLine()) != null) {
                        new StringBuilder().append("onResponse line:").append(line);
                        final String data = stripDataPrefix(line);
                        if (data == null) continue;

                        // Each line reaches onData before it is parsed, including the ending line
                        // and any line that fails to parse.
                        mainHandler.post(() -> callback.onData(data));
                        // A line that is not a JSON object, such as a blank line, makes this
                        // throw, and the catch reports it through onError.
                        JSONObject jsonObject=new JSONObject(data);
                        // && binds tighter than ||, so the stream ends when done is true or code
                        // is not 200. optInt gives 0 for a missing code, so {"done":false} ends
                        // it, while {"code":200,"done":false} keeps reading.
                        if(jsonObject.has("done")&&jsonObject.optBoolean("done")||jsonObject.optInt("code")!=200){
                            mainHandler.post(callback::onComplete);
                            return;
                        }
                    }

                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(e));
                } finally {
                    // Closes the response on every path, including the early return and the catch.
                    response.close();
                }
            }
        });
    }
}
