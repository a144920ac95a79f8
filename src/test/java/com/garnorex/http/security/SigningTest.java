package com.garnorex.http.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garnorex.base.http.HttpClientManager;
import com.garnorex.base.http.OkHttpClientConfig;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;

import okhttp3.Dns;
import smarthome.Launcher;
import standin.SecurityServer;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    /** Set while a hop after the app's signing alters X-Signature, as a tampering proxy would. */
    private static volatile boolean tamper;

    /**
     * On the app's client: the interceptor signs for api.service.example only, so that name resolves
     * to the stand-in on this machine (never to a real host); and the tampering hop.
     */
    private static final OkHttpClientConfig TO_STAND_IN = client -> client
            .dns(host -> "api.service.example".equals(host)
                    ? Collections.singletonList(InetAddress.getLoopbackAddress()) : Dns.SYSTEM.lookup(host))
            .addNetworkInterceptor(chain -> chain.proceed(!tamper ? chain.request()
                    : chain.request().newBuilder().header("X-Signature", "0").build()));

    /**
     * The launch activates the device with the stand-in; a request with a token then reaches it on
     * /v35/, signed, and is accepted. A wrong signature is refused: after its one reactivation and
     * retry the app hands the caller the server's refusal.
     */
    @Test
    public void signedRequestIsAcceptedAndAWrongSignatureRefused() throws Exception {
        SecurityServer server = SecurityServer.start();
        HttpClientManager.registerClientConfig(TO_STAND_IN);
        // One JVM hosts every test's app: start the signing module as a new app process has it.
        setStatic(SignatureHelper.class, "initialized", false);
        setStatic(SecurityManager.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        String baseUrl = "http://api.service.example:" + server.port();
        SharePreferenceUtils.setPrefString(app, "httpServer", baseUrl);
        try {
            Launcher.launch();
            assertTrue("activated", Launcher.waitFor(() -> SecurityManager.getInstance().isReady(), 10000));

            JSONObject accepted = new JSONObject(put(app, baseUrl + "/v2/device/name?id=7&b=x+y"));
            assertEquals(0, accepted.getInt("code"));
            assertEquals("/v35/device/name", accepted.getJSONObject("data").getString("path"));

            tamper = true;
            JSONObject refused = new JSONObject(put(app, baseUrl + "/v2/device/name?id=7"));
            assertEquals(590010, refused.getInt("code"));
        } finally {
            tamper = false;
            server.stop();
        }
    }

    /** PUTs a JSON body with the user's token through the app's RequestManager; the answer text. */
    private static String put(Context app, String url) throws Exception {
        String[] result = new String[1];
        RequestManager.getInstance().putJson(app, null, url, "{\"token\":\"user-token\"}", "{\"name\":\"Lamp\"}",
                new HttpCallbackObserver<String>() {
                    @Override
                    protected void onSuccess(String data) {
                        result[0] = data;
                    }

                    @Override
                    protected void onError(ApiException e) {
                        result[0] = "error: " + e;
                    }
                });
        Launcher.waitFor(() -> result[0] != null, 15000);
        return result[0];
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
