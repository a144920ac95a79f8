/*
 * OkHttp interceptor that signs requests to one host when they carry a token and are not on an
 * excluded path. It first rewrites the API version segment to v35. It then asks SecurityManager
 * for signature headers computed over the method, the version-stripped URL, the sorted query and
 * the text body, and sends the signed request. The response body is read to look for codes 590010
 * or 590011; on such a code the interceptor reactivates through SecurityManager and re-signs once.
 * A static flag guarded by a static lock lets only one thread reactivate at a time; other threads
 * give up at once.
 */
package com.garnorex.http.security.signature;

import android.text.TextUtils;

import com.garnorex.http.security.SecurityManager;
import com.garnorex.http.security.util.SecureLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONObject;

/**
 * 请求签名拦截器
 *
 */
public class SignatureInterceptor implements Interceptor {

    /**
     * 签名排除的路径（路径包含即排除，不参与签名）
     */
    private static final Set<String> EXCLUDED_PATHS = new TreeSet<String>() {{
        // Matched by substring against the encoded path, so "/v35/security/activate" is excluded
        // as well.
        add("/security/activate");
        add("/security/reactivate");
    }};

    /**
     * API 版本升级目标
     */
    private static final String TARGET_VERSION = "v35";
    /**
     * API 版本匹配正则
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("/v(\\d+)/");

    /**
     * 重新激活锁，防止并发重复激活
     */
    private static final Object LOCK = new Object();

    /**
     * Shared by every interceptor instance; it is only read and written inside LOCK.
     */
    private volatile static boolean reactivating = false;

    /**
     * 签名开关
     */
    private volatile boolean enabled = true;

    /**
     * Checks run in order: signing switch, shouldSign, version rewrite, then SecurityManager
     * readiness. Requests that fail the first two checks go out completely untouched.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        if (!enabled) {
            return chain.proceed(originalRequest);
        }

        if (!shouldSign(originalRequest)) {
            return chain.proceed(originalRequest);
        }

        // The rewrite happens before the readiness check, so even requests sent unsigned because
        // the manager is not ready use the v35 path.
        Request upgradedRequest = rewriteApiVersion(originalRequest);

        SecurityManager manager = SecurityManager.getInstance();

        if (!manager.isReady()) {
            SecureLog.logWtf("SignatureInterceptor", "SecurityManager 未激活，请求不带签名: " + upgradedRequest.url().encodedPath() + ",激活状\ufffd? " + describeState(manager.getState()));
            return chain.proceed(upgradedRequest);
        }

        // Starting at retry count 0 allows exactly one re-sign after a reactivation.
        return signAndProceed(chain, upgradedRequest, 0);
    }

    /**
     * 签名并执行请求
     */
    private Response signAndProceed(Interceptor.Chain chain, Request request, int retryCount) throws IOException {
        SecurityManager manager = SecurityManager.getInstance();

        try {
            String method = request.method();
            HttpUrl url = request.url();
            String queryString = buildQueryString(request);
            String body = readRequestBody(request);


            String path = stripVersion(url.toString());

            Map<String, String> signMap = manager.buildSignatureHeaders(method, path, queryString, body);
            // An empty header map means no signature could be built, so the request is sent
            // unsigned rather than failed.
            if (signMap.isEmpty()) {
                SecureLog.logWtf("SignatureInterceptor", "无法生成签名，跳过?");
                return chain.proceed(request);
            }

            Request.Builder builder = request.newBuilder();
            // addHeader appends rather than replaces. This is safe because a retry re-signs from
            // the unsigned request passed in, not from signedRequest.
            for (Map.Entry<String, String> entry : signMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }

            Request signedRequest = builder.build();

            logRequest(signedRequest, signMap);


            Response response = chain.proceed(signedRequest);


            // checkResponse may consume the original body, so only checked.response may be
            // returned after this point.
            SignatureResult checked = checkResponse(response);

            if (checked.signatureError) {
                response.close();

                // On the retry call retryCount is 1, so a second signature error falls through and
                // returns the server's error response as is.
                if (retryCount < 1) {
                    SecureLog.logWtf("SignatureInterceptor", "检测到签名错误，尝试重新激活后重试,thread:" + Thread.currentThread().getName());
                    if (reactivate()) {
                        SecureLog.logInfo("SignatureInterceptor", "重新激活成功，重试请求");
                        // The unsigned request is passed back so fresh timestamp, nonce and
                        // signature headers are generated with the new keys.
                        return signAndProceed(chain, request, retryCount + 1);
                    } else {
                        SecureLog.logWarning("SignatureInterceptor", "重新激活失败，返回错误响应");
                        // The synthetic response uses HTTP 200 and carries the error only in the
                        // JSON code, as the server does.
                        return buildErrorResponse(request, 590010, "签名无效，重新激活失");
                    }
                }
            }

            return checked.response;

        } catch (IOException e) {
            // I/O errors propagate to the caller instead of triggering the unsigned fallback
            // below.
            throw e;
        } catch (Exception e) {
            SecureLog.logError("SignatureInterceptor", "签名过程发生异常: " + e.getMessage(), e);
            // Any other failure during signing or response checking resends the request without
            // signature headers.
            return chain.proceed(request);
        }
    }

    /**
     * 检查响应中的错误码
     */
    private SignatureResult checkResponse(Response response) {
        // Declared outside the try so the catch block can put an already-read body back into the
        // response.
        String bodyString = null;
        try {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                return new SignatureResult(false, response);
            }

            MediaType responseType = responseBody.contentType();
            // Bodies with no content type are still read; only known non-text types are returned
            // untouched.
            if (responseType != null && !isJsonOrText(responseType)) {
                return new SignatureResult(false, response);
            }

            // string() drains the body, which is why every path rebuilds it with replaceBody.
            bodyString = responseBody.string();
            SecureLog.logVerbose("SignatureInterceptor", "response url:" + response.request().url().encodedPath() + ",bodyString:" + bodyString);
            // Empty bodies and bodies that are not JSON objects, such as arrays or plain text, are
            // passed back with a rebuilt body and no error flag.
            if (bodyString == null || bodyString.trim().isEmpty() || !bodyString.trim().startsWith("{")) {
                Response newResponse = replaceBody(response, bodyString);
                return new SignatureResult(false, newResponse);
            }

            JSONObject json = new JSONObject(bodyString);

            if (!json.has("code")) {
                Response newResponse = replaceBody(response, bodyString);
                return new SignatureResult(false, newResponse);
            }

            // getInt throws when "code" is not numeric. The catch below then restores the body and
            // reports no signature error.
            int code = json.getInt("code");


            if (code == 590010 || code == 590011) {
                return new SignatureResult(true, replaceBody(response, bodyString));
            }

            Response newResponse = replaceBody(response, bodyString);
            return new SignatureResult(false, newResponse);

        } catch (Exception e) {
            SecureLog.logError("SignatureInterceptor", "检查签名错误失\ufffd? " + e.getMessage(), e);
            // 响应体已被读取时需重新装回，否则调用方拿到的是已耗尽的响应体
            if (bodyString != null) {
                return new SignatureResult(false, replaceBody(response, bodyString));
            }
            return new SignatureResult(false, response);
        }
    }

    /**
     * 重新激活并同步等待结果（最多 30 秒）
     */
    private boolean reactivate() {
        // The check and set happen together under LOCK. A thread that arrives during someone
        // else's reactivation returns false immediately instead of waiting, and its caller then
        // returns the synthetic error.
        synchronized (LOCK) {
            if (reactivating) {
                SecureLog.logWtf("SignatureInterceptor", "正在重新激活中，等待");
                return false;
            }
            reactivating = true;
        }
        try {


            // The callback may run on another thread. The latch lets this thread block until the
            // callback arrives, and the AtomicBoolean carries its result back.
            AtomicBoolean success = new AtomicBoolean(false);
            CountDownLatch latch = new CountDownLatch(1);
            SecurityManager.getInstance().reactivate(new SecurityManager.SecurityCallback() {
                @Override
                public void onSuccess() {
                    success.set(true);
                    latch.countDown();
                }

                @Override
                public void onError(int errorCode, String message) {
                    SecureLog.logWarning("SignatureInterceptor", "重新激活失\ufffd? " + errorCode + ", " + message);
                    latch.countDown();
                }
            });
            // After a 30-second timeout the result stays false unless the callback ran in the
            // meantime. An interrupt lands in the catch and also yields false.
            latch.await(30, java.util.concurrent.TimeUnit.SECONDS);
            return success.get();

        } catch (Exception e) {
            SecureLog.logError("SignatureInterceptor", "重新激活异\ufffd? " + e.getMessage(), e);
            return false;
        } finally {
            // Cleared in finally so that a later signature error can start a new reactivation even
            // after an exception.
            synchronized (LOCK) {
                reactivating = false;
            }
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 移除 URL 中第一个版本号路径段
     * /v35/device/plan?auth=1 → /device/plan?auth=1
     */
    private String stripVersion(String url) {
        // Empty or null input is returned as is; otherwise only the first version segment is
        // replaced by a single "/".
        if (TextUtils.isEmpty(url)) return url;
        return url.replaceFirst("/v\\d+/", "/");
    }

    /**
     * 构建错误响应
     */
    private Response buildErrorResponse(Request originalRequest, int code, String message) {
        // The body is built by string concatenation, e.g. {"code":590010,"message":"..."}.
        String body = "{\"code\":" + code + ",\"message\":\"" + message + "\"}";
        return new Response.Builder().request(originalRequest).protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
    }

    /**
     * 判断是否需要签名
     */
    private boolean shouldSign(Request request) {
        // 仅对指定域名签名
        if (!request.url().host().contains("api.service.example")) {
            // The host is matched by substring, so any host containing that text is signed.
            return false;
        }
        
        String path = request.url().encodedPath();
        // The token header takes precedence over the query parameter; a request with neither is
        // never signed.
        String token = request.header("token");
        if (TextUtils.isEmpty(token)) {
            token = request.url().queryParameter("token");
        }
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        // 排除清单
        for (String excluded : EXCLUDED_PATHS) {
            if (path.contains(excluded)) {
                return false;
            }
        }

        return true;
    }

    /**
     * API 版本升级（/v24/ → /v35/，无版本号时在路径前补 /v35）
     */
    private Request rewriteApiVersion(Request request) {
        // A path such as "/v24/user" becomes "/v35/user", and "/user" becomes "/v35/user". A path
        // already on v35 is rewritten to itself.
        String originalPath = request.url().encodedPath();

        int version = parseVersion(originalPath);
        String newPath;
        if (version > 0) {
            newPath = originalPath.replaceFirst("/v" + version + "/", "/" + TARGET_VERSION + "/");
        } else {
            // OkHttp encoded paths begin with "/", so the prefix yields "/v35/..." without a
            // doubled slash.
            newPath = "/" + TARGET_VERSION + originalPath;
        }

        HttpUrl newUrl = request.url().newBuilder().encodedPath(newPath).build();

        return request.newBuilder().url(newUrl).build();
    }


    /**
     * 解析 URL 中的 API 版本号
     */
    private int parseVersion(String path) {
        // Only the first "/v<digits>/" match counts. A return of 0 means no version was found,
        // including digit runs too large for int, which makes the caller prefix the path instead.
        Matcher m = VERSION_PATTERN.matcher(path);
        if (m.find()) {
            try {
                return Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }


    /**
     * Returns null when there is no body, for non-text content types, or when the body cannot be
     * written. A null content type is still read.
     */
    private String readRequestBody(Request request) {
        RequestBody body = request.body();
        if (body == null) return null;

        try {
            MediaType contentType = body.contentType();
            if (contentType != null && !isJsonOrText(contentType)) {
                return null;
            }

            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            SecureLog.logError("SignatureInterceptor", "读取请求体失\ufffd? " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Parameters are sorted as whole "name=value" strings, so "?b=2&a=1" gives "a=1&b=2". For a
     * repeated name, only the decoded first value is used.
     */
    private String buildQueryString(Request request) {
        HttpUrl url = request.url();
        Set<String> names = url.queryParameterNames();
        if (names.isEmpty()) return "";

        TreeSet<String> sortedParams = new TreeSet<>();
        for (String name : names) {
            String value = url.queryParameter(name);
            if (value != null) {
                sortedParams.add(name + "=" + value);
            }
        }

        return TextUtils.join("&", sortedParams);
    }

    /**
     * 替换响应体
     */
    private Response replaceBody(Response response, String bodyString) {
        // Keeps the old content type where there is one; otherwise it labels the rebuilt body as
        // UTF-8 JSON.
        ResponseBody oldBody = response.body();
        MediaType contentType = oldBody != null ? oldBody.contentType() : null;

        ResponseBody newBody = ResponseBody.create(
                contentType != null ? contentType : MediaType.parse("application/json; charset=utf-8"),
                bodyString
        );

        return response.newBuilder().body(newBody).build();
    }


    private boolean isJsonOrText(MediaType mediaType) {
        if (mediaType == null) return false;
        String type = mediaType.type();
        String subtype = mediaType.subtype();
        if ("application".equals(type) && "json".equals(subtype)) return true;
        if ("text".equals(type)) return true;
        if ("application".equals(type) && "x-www-form-urlencoded".equals(subtype)) return true;
        return false;
    }

    /**
     * Maps a SecurityManager state number to a label used only in the unsigned-request log line.
     */
    private String describeState(int state) {
        switch (state) {
            case 0:
                return "UNINITIALIZED(未初始化)";
            case 1:
                return "INITIALIZING(初始化中)";
            case 2:
                return "INITIALIZED(已初始化)";
            case 3:
                return "ERROR(错误)";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /**
     * Logs the four signature header values at debug level after signing.
     */
    private void logRequest(Request request, Map<String, String> signMap) {
        SecureLog.logDebug("SignatureInterceptor", "发起http请求: " + request.method() + " " + request.url() + ", X-App-Id=" + signMap.get("X-App-Id") + ", X-Timestamp=" + signMap.get("X-Timestamp") + ", X-Nonce=" + signMap.get("X-Nonce") + ", X-Signature=" + signMap.get("X-Signature"));
        SecureLog.logDebug("SignatureInterceptor", "========== 签名请求结束 ==========");
    }

    /**
     * 签名检查结果封装
     */
    private static class SignatureResult {
        final boolean signatureError;        // 服务端是否返回签名错误码
        /**
         * The response the caller must return, because the original body may already have been
         * consumed.
         */
        final Response response;

        SignatureResult(boolean signatureError, Response response) {
            this.signatureError = signatureError;
            this.response = response;
        }
    }
}
