package smarthome.ui;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.gson.internal.LinkedTreeMap;
import com.garnorex.base.R;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.base.utils.AppInfoUtils;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.WebViewBridgeListener;
import com.garnorex.base.views.WebErrorView;
import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.business.capture.Watcher;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.disposables.Disposable;
import me.leolin.shortcutbadger.ShortcutBadger;
import smarthome.utils.DiyVideoProcessor;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;
import smarthome.receiver.GpsStatusReceiver;
import smarthome.ui.navigationbar.LDSNavigationBar;

public class CoreActivity extends BaseActivity implements ActivityEventListener, Watcher, WebViewBridgeListener {

    private String callbackId;                                             //JavaScript回调id
    private String cachedValue;
    private int pendingState = 0;
    private String bluetoothMsg = "";
    private String bluetoothMsgBackup = "";
    public WVJBWebView webView;               //自定义WebView容器
    public WebErrorView errorView;            //自定义错误视图

    private LDSNavigationBar navigationBar;   //lds平台的导航栏
    private WifiManager wifiManager;    // Wifi管理器
    private GpsStatusReceiver gpsStatusReceiver;  // GPS状态广播接收器
    private boolean isNetworkMonitoring = false;

    private boolean isFinishing = false;

    private File captureFile;
    private File cropFile;

    /**
     * 将图片复制到本地 web 媒体目录，并生成图片信息 JSON 数组
     */
    private JSONArray buildImageJsonArray(List<LocalMedia> imageList) {
        JSONArray imageArray = new JSONArray();
        try {
            int serverport = SharePreferenceUtils.getPrefInt(CoreActivity.this, "serverport", 0);

            for (LocalMedia image : imageList) {
                String fileName = "";

                // Entries without a real path, or whose path is not a regular file, are skipped
                // silently and get no array element.
                if (!TextUtils.isEmpty(image.getRealPath())) {
                    File imageFile = new File(image.getRealPath());
                    if (imageFile.isFile()) {
                        fileName = imageFile.getName();
                    }
                }

                if (!TextUtils.isEmpty(fileName)) {
                    String targetPath = getFilesDir().getPath() + "/web/static/media/" + fileName;
                    String webPath = "https://127.0.0.1:" + serverport + "/static/media/" + fileName;
                    String originalPath = image.getRealPath();

                    AppInfoUtils.copyFile(CoreActivity.this, originalPath, targetPath, false);

                    JSONObject imageObj = new JSONObject();
                    imageObj.put("name", fileName);
                    imageObj.put("path", originalPath);
                    imageObj.put("type", "image");
                    imageObj.put("size", image.getSize());
                    imageObj.put("url", webPath);
                    imageArray.put(imageObj);

                    logMessage("处理图片: " + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("processImageList exception:" + e.getMessage());
        }
        return imageArray;
    }

    private void requestUpgradeInfo() {
        String url = SharePreferenceUtils.getPrefString(CoreActivity.this, "httpServer", "");
        Timber.tag("UpgradeTag").a("getUpgradeInfo baseUrl" + url);
        // No request is made until an httpServer base URL has been saved.
        if (!TextUtils.isEmpty(url)) {
            JSONObject headerJson = new JSONObject();
            JSONObject paramsJson = new JSONObject();
            String androidVersion = AppInfoUtils.getVersionName(CoreActivity.this);
            // Without a saved appVersion, the stored value defaults to the running version, so
            // both compared values are equal.
            String androidLastVersion=SharePreferenceUtils.getPrefString(CoreActivity.this,"appVersion",androidVersion);
            String androidVersionCompareResult =   AppInfoUtils.compareVersion(androidVersion,androidLastVersion);
            //获取WEB的版本号进行比较，
            String webLastVersion=SharePreferenceUtils.getPrefString(CoreActivity.this,"webVersion",
                    SharePreferenceUtils.getPrefString(CoreActivity.this,"WEB_VERSION",""));
            String webVersion =SharePreferenceUtils.getPrefString(CoreActivity.this,"WEB_VERSION","");
            String webVersionCompareResult =AppInfoUtils.compareVersion(webLastVersion,webVersion);
            //获取系统语言环境
            Locale locale = PubUtils.getCurrentSystemLocal();
            String systemLocale = locale.getLanguage() + "-" + locale.getCountry();
            String matchLocalResult = matchLanguage(systemLocale);
            Timber.tag("UpgradeTag").a("systemLocale===" + systemLocale + "   matchLocalResult=" + matchLocalResult);
            "".equals(matchLocalResult);
            String webAccessToken = SharePreferenceUtils.getPrefString(CoreActivity.this, "accessToken", "");
            try {
                headerJson.put("appId", SharePreferenceUtils.getPrefString(CoreActivity.this, "APP_ID", ""))
                        .put("locale", SharePreferenceUtils.getPrefString(getApplicationContext(), "language", locale.getLanguage()))
                        .put("token", webAccessToken)
                        .put("terminal", "app");
                paramsJson.put("webVersion", webVersionCompareResult).put("androidVersion", androidVersionCompareResult);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Timber.tag("UpgradeTag").a("headerJson===" + headerJson);
            Timber.tag("UpgradeTag").a("paramsJson===" + paramsJson);
            Timber.tag("UpgradeTag").a("url===" + url + "/commons/upgrade");
            RequestManager.getInstance().enqueueDelayedRequest(this, null, url + "/commons/upgrade",
                    headerJson.toString(), paramsJson.toString(), new HttpCallbackObserver() {

                        @Override
                        protected void onStart(Disposable disposable) {
                            Timber.tag("UpgradeTag").a("startGetUpgradeInfo");
                        }

                        @Override
                        protected void onSuccess(Object data) {
                            handleResponse((String) data);
                        }

                        protected void handleResponse(String data) {
                            Timber.tag("UpgradeTag").i("response=" + data);
                            ElkLogBuilder.with(CoreActivity.this)
                                    .module("LdsBase")
                                    .action("getUpgradeInfo")
                                    .message("getUpgradeInfo onSuccess:" + data)
                                    .level("info")
                                    .build().report();
                            // An empty body, or one that GsonUtils cannot turn into a map,
                            // produces no version handling.
                            if (!data.isEmpty()) {
                                LinkedTreeMap result = GsonUtils.toMap(data);
                                if (result != null) {
                                    handleVersionInfo(result, androidVersionCompareResult,webVersionCompareResult);
                                }

                            }
                        }

                        @Override
                        protected void onError(ApiException error) {
                            Timber.tag("UpgradeTag").c("error=" + error.toString());
                            ElkLogBuilder.with(CoreActivity.this)
                                    .module("LdsBase")
                                    .action("getUpgradeInfo")
                                    .message("getUpgradeInfo err:" + error.getMsg() + ",code:" + error.getCode())
                                    .level("info")
                                    .build().report();
                        }

                    }, 1L);
        }
    }

    /**
     * 处理 Intent 中携带的链接参数，并上报给 Web 端
     */
    private void processIntent(Intent intent) {
        try {
            Uri links = intent.getData();
            if (links != null && links.getQueryParameter("pbaParams") != null) {
                String params = links.getQueryParameter("pbaParams");
                logMessage("processIntent pbaParams:" + params);
                if (!TextUtils.isEmpty(params)) {
                    getBridge().notifyWeb(webView, "System", "onUserActivityRestoration", params);
                    // This clears the extra on the activity's own intent, not on the intent
                    // argument. That stops a stale pbaParams from being forwarded again later.
                    getIntent().putExtra("pbaParams", "");
                }
            } else if (links != null && links.getHost() != null && (links.getHost().contains("iotsolution-scheme")
                    || links.getHost().contains("app.partner-a.example")
                    || links.getHost().contains("www.partner-b.example")
                    || links.getHost().contains("applink.partner-c.example")
                    || links.getHost().contains("applink-alexa.partner-c.example"))) {
                logMessage("onUserActivityRestoration 上报");
                // 获取所有参数
                Set<String> queryParameterNames = links.getQueryParameterNames();
                JSONObject paramsObj = new JSONObject();
                // Names come from a set, and getQueryParameter returns only the first value, so
                // repeated parameters keep their first value.
                for (String paramName : queryParameterNames) {
                    String paramValue = links.getQueryParameter(paramName);
                    paramsObj.put(paramName, paramValue);
                }
                // Put last, so a query parameter literally named "url" is replaced by the full
                // link.
                paramsObj.put("url", links.toString());
                // 上报
                getBridge().notifyWeb(webView, "System", "onUserActivityRestoration", paramsObj.toString());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                Uri links = intent.getData();
                if (intent.getData() != null && intent.getData().getQueryParameter("pbaParams") != null) {
                    String params = intent.getData().getQueryParameter("pbaParams");
                    logMessage("processIntent exception pbaParams:" + params);
                    if (!TextUtils.isEmpty(params)) {
                        getBridge().notifyWeb(webView, "System", "onUserActivityRestoration", params);
                        getIntent().putExtra("pbaParams", "");
                    }
                } else if (links != null && links.getHost() != null && (links.getHost().contains("iotsolution-scheme")
                        || links.getHost().contains("app.partner-a.example")
                        || links.getHost().contains("www.partner-b.example")
                        || links.getHost().contains("applink.partner-c.example")
                        || links.getHost().contains("applink-alexa.partner-c.example"))) {
                    logMessage("onUserActivityRestoration 上报");
                    // 获取所有参数
                    Set<String> queryParameterNames = links.getQueryParameterNames();
                    JSONObject paramsObj = new JSONObject();
                    for (String paramName : queryParameterNames) {
                        String paramValue = links.getQueryParameter(paramName);
                        paramsObj.put(paramName, paramValue);
                    }
                    paramsObj.put("url", links.toString());
                    // 上报
                    getBridge().notifyWeb(webView, "System", "onUserActivityRestoration", paramsObj.toString());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        // This runs on every path, whether or not a link was found or an exception occurred.
        sendGoogleAuthResult(intent, webView);
    }

    // 在配置好的网络列表中查找指定 SSID 的配置
    private WifiConfiguration findWifiConfiguration(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // Returns null both when no networks are configured and when the list is unavailable.
        if (configuredNetworks == null) {
            return null;
        }
        for (int i = 0; i < configuredNetworks.size(); i++) {
            WifiConfiguration config = configuredNetworks.get(i);
            // WifiConfiguration stores a text SSID wrapped in double quotes, so the bare name is
            // quoted before comparing. A null list of configured networks gives null, the same as
            // no match.
            if (config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }

    /**
     * 处理图片和视频混选和复选情况
     */
    private void handleImageAndVideoSelection(List<LocalMedia> selectedList) {
        try {
            // 分离图片和视频
            List<LocalMedia> images = new ArrayList<>();
            List<LocalMedia> videos = new ArrayList<>();

            for (LocalMedia media : selectedList) {
                if (media != null) {
                    // Video is checked before image, so media that passes both checks counts as a
                    // video. Null items and items of neither type are dropped.
                    if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        videos.add(media);
                    } else if (PictureMimeType.isHasImage(media.getMimeType())) {
                        images.add(media);
                    }
                }
            }

            int videoCount = videos.size();
            int imageCount = images.size();

            logMessage("handleImageAndVideoSelection - 图片数量:" + imageCount + ", 视频数量:" + videoCount);

            // 场景1: 只有图片，直接返回
            if (videoCount == 0 && imageCount > 0) {
                logMessage("场景1: 只有图片");
                // 处理图片
                JSONArray imageArray = buildImageJsonArray(images);

                // 直接返回结果
                JSONObject result = new JSONObject();
                result.put("code", 200);
                result.put("data", imageArray);
                getBridge().sendMediaResult(result.toString());
                return;
            }

            // 场景2: 只有视频（异步处理）
            if (videoCount > 0 && imageCount == 0) {
                logMessage("场景2: 只有视频");

                JSONArray videoArray = new JSONArray();
                final int[] processedCount = {0}; // 使用数组以便在lambda中计数

                DiyVideoProcessor diyProcessor = new DiyVideoProcessor();
                // This returns before any video is processed. The web side gets its result from
                // the per-video callbacks, not from this method.
                diyProcessor.processVideos(CoreActivity.this, videos,
                        videoResult -> onVideoProcessed(videoArray, processedCount, videoCount, videoResult));
                return;
            }

            // 场景3: 图片+视频混选
            if (videoCount > 0 && imageCount > 0) {
                logMessage("场景3: 图片+视频混选");

                // 先处理图片
                JSONArray imageArray = buildImageJsonArray(images);

                // 再处理视频
                JSONArray videoArray = new JSONArray();
                final int[] processedCount = {0};

                DiyVideoProcessor diyProcessor = new DiyVideoProcessor();
                diyProcessor.processVideos(CoreActivity.this, videos,
                        videoResult -> onMixedVideoProcessed(videoArray, processedCount, videoCount, imageArray, videoResult));
                return;
            }

            // 场景4: 没有有效的图片或视频
            logMessage("场景4: 没有有效的图片或视频");
            JSONObject result = new JSONObject();
            result.put("code", -1);
            result.put("data", new JSONArray());
            result.put("message", "没有有效的图片或视频");
            getBridge().sendMediaResult(result.toString());

        } catch (Exception e) {
            e.printStackTrace();
            logMessage("handleImageAndVideoSelection exception:" + e.getMessage());
        }

    }


    /**
     * 重置页面状态并移除所有 Fragment
     */
    private void resetActivityState() {
        try {
            if (webView != null) {
                webView.reset();
            }

            // 重置状态标志位
            isFinishing = false;
            isNetworkMonitoring = false;

            // 移除所有片段
            fixFragmentStateBug();
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment fragment : fm.getFragments()) {
                // Each removal is committed in its own transaction. commit() is asynchronous, so
                // iterating the fragment list while committing does not change it during the loop.
                fm.beginTransaction().remove(fragment).commit();
            }

            // 取消屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理照片选择器返回的 URI 列表，转换为 LocalMedia 后交给 onActivityResult 处理
     */
    private void handlePhotoPickerResult(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            Timber.tag("CoreActivity").o("handlePhotoPickerResult: uris is empty");
            return;
        }
        Timber.tag("CoreActivity").a("handlePhotoPickerResult: 收到 " + uris.size() + " 个 Uri");
        ArrayList<LocalMedia> localMediaList = new ArrayList<>();
        for (Uri uri : uris) {
            LocalMedia localMedia = new LocalMedia();
            long size = 0L;
            // 用 contentResolver 查询真实文件名和文件大小
            String displayName = "media_" + System.currentTimeMillis();
            try {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        displayName = cursor.getString(nameIndex);
                    }
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex != -1 && !cursor.isNull(sizeIndex)) {
                        size = cursor.getLong(sizeIndex);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Timber.tag("CoreActivity").e(e, "handlePhotoPickerResult: 查询文件信息失败");
            }
            String mimeType = getContentResolver().getType(uri);
            // All path fields hold the content URI string, because no file path is available for
            // picker results.
            localMedia.setPath(uri.toString());
            localMedia.setRealPath(uri.toString());
            localMedia.setFileName(displayName);
            localMedia.setUri(uri.toString());
            localMedia.setAndroidQToPath(uri.toString());
            localMedia.setSize((int) size);
            if (mimeType != null && mimeType.startsWith("video")) {
                localMedia.setMimeType("video/mp4");
            } else {
                localMedia.setMimeType("image/jpeg");
            }
            Timber.tag("CoreActivity").a("handlePhotoPickerResult: fileName=" + displayName + ", mimeType=" + mimeType + ", size=" + size + ", uri=" + uri);
            localMediaList.add(localMedia);
        }

        Timber.tag("CoreActivity").a("handlePhotoPickerResult: localMediaList.size = " + localMediaList.size());

        // 将 LocalMedia 列表打包到 Intent 中
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_result_media", localMediaList);
        // The list goes through the normal onActivityResult path with request code 188 and the
        // extra_result_media key, so both values have to match what that path reads.
        this.onActivityResult(188, android.app.Activity.RESULT_OK, data);
    }

    /**
     * 通过 tag 移除指定的 Fragment
     *
     * @param tag 要移除的 Fragment 的 tag
     */
    private void removeFragmentByTag(String tag) {
        try {
            fixFragmentStateBug();

            // The flags and the screen-on flag are reset even when no fragment has this tag. The
            // WebView is reset only when a fragment was actually removed.
            isFinishing = false;
            isNetworkMonitoring = false;

            // 获取FragmentManager
            FragmentManager fm = getSupportFragmentManager();
            // 根据tag查找Fragment
            Fragment fragment = fm.findFragmentByTag(tag);

            // 如果找到了Fragment，则移除它
            if (fragment != null) {
                fm.beginTransaction()
                        .remove(fragment)
                        .commit();
                // 重置WebView状态
                if (webView != null) {
                    webView.reset();
                }
            }

            // 取消屏幕常亮
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestLocationPermission(boolean isForceRequest) {
        logMessage("requestLocationPermission...");
        JSONObject result = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // The outer code is always 200. The permission outcome is carried only in data.status:
            // -1, 2 or 4 from this method.
            result.put("code", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isPermissionGranted()) {
            // 手机服务不支持定位，返回 status -1
            try {
                logMessage("手机服务不支持定位(gps或者基站/wifi定位)");
                data.put("status", -1);
                data.put("precise", 1);
                result.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getBridge().invokeCallback(callbackId, result.toString());
        } else {
            logMessage("手机服务支持定位1(gps或者基站/wifi定位),检查权限");

            String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (checkPermissions(locationPermissions)) {
                // Geofence场景：已有前台权限，再检查后台权限
                if (isFromGeofencePage()) {
                    logMessage("Geofence 场景：已有前台位置权限，检查后台位置权限");
                    checkBackgroundLocationPermission();
                    return;
                }
                // 普通场景：返回已授权状态 4
                try {
                    logMessage("已授权" + Arrays.toString(locationPermissions));
                    data.put("status", 4);
                    data.put("precise", 1);
                    result.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getBridge().invokeCallback(callbackId, result.toString());
            } else {
                // 逐个记录未授权的权限
                for (int i = 0; i < 2; i++) {
                    String[] permission = new String[1];
                    permission[0] = locationPermissions[i];
                    if (!checkPermissions(permission)) {
                        logMessage("未授权:" + permission[0]);
                    }
                }
                // 检查是否拒绝过定位权限
                if (SharePreferenceUtils.getPrefBoolean(this, "location_permission_denied", false)) {
                    logMessage("权限请求被拒绝过");
                    // 用户已选择不再询问，返回 status 2
                    if (!EasyPermissions.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        logMessage("ACCESS_COARSE_LOCATION 不再询问");
                        try {
                            data.put("status", 2);
                            data.put("precise", 1);
                            result.put("data", data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getBridge().invokeCallback(callbackId, result.toString());
                    } else {
                        String repositoryName = SharePreferenceUtils.getPrefString(CoreActivity.this, "repositoryName", "");
                        // Only these two repository names skip the disclosure dialog and request
                        // the permissions directly with request code 137.
                        if (!"vendor-Vendor".equals(repositoryName) && !"vendor-NewVendor".equals(repositoryName)) {
                            logMessage("显示醒目披露声明");
                            showLocationDisclosureDialog(locationPermissions);
                            return;
                        }
                        // 直接请求权限
                        PermissionHelper.newInstance(CoreActivity.this)
                                .directRequestPermissions(137, locationPermissions);
                    }
                } else {
                    // 第一次请求权限
                    logMessage("向系统请求权限:" + Arrays.toString(locationPermissions));
                    // On a first request the disclosure dialog is always shown before the system
                    // prompt.
                    showLocationDisclosureDialog(locationPermissions);
                }
            }
        }
    }


    /**
     * 更新角标（action 1:减少，2:增加，3:设置为指定值，其他:清零）
     */
    public void updateBadgeCount(int action, int count) {
        int currentCount = SharePreferenceUtils.getPrefInt(this, "shortcut_badge_count", 0);
        int newCount = 0;
        switch (action) {
            case 1:
                newCount = currentCount - count;
                break;
            case 2:
                newCount = currentCount + count;
                break;
            case 3:
                newCount = count;
                break;
        }
        // The result is clamped at zero. With a stored count of 3, action 1 and count 5 give -2,
        // so 0 is shown and saved. Any action other than 1, 2 or 3 leaves newCount at 0, which
        // clears the badge.
        newCount = newCount >= 0 ? newCount : 0;
        ShortcutBadger.a(this, newCount);
        // The stored value is the base for the next relative update, so it must match what was
        // just shown.
        SharePreferenceUtils.setPrefInt(this, "shortcut_badge_count", newCount);
    }

    //切换导航栏主题
    public void updateNavigationBarTheme() {
        try {
            // Theme mode 2 selects the night background. Any other mode uses the day background.
            if (AppUtils.getThemeMode("setLdsNavigationBarTheme") == 2) {
                navigationBar.setBackgroundResource(R.drawable.bg_lds_navigationbar_night);
            } else {
                navigationBar.setBackgroundResource(R.drawable.bg_lds_navigationbar);
            }
            navigationBar.refresh();
        } catch (Exception e) {

        }
    }

    /**
     * 将亮度限制在 0.0f~1.0f 后设置当前页面屏幕亮度
     */
    public float setScreenBrightness2(float value) {
        // 亮度最大值
        float MAX = 1.0f;
        // 亮度最小值
        float MIN = 0.0f;

        // The value is clamped to [0, 1], so 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN fails both
        // comparisons and is passed on unchanged.
        if (value > MAX) {
            value = MAX;
        } else if (value < MIN) {
            value = MIN;
        }
        float brightnessValue = setScreenBrightness(value);
        return brightnessValue;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView2() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


    /**
     * 设置指定网络为最高优先级
     * 将其他最高优先级网络降低优先级，然后设置目标网络为最高优先级
     */
    public void prioritizeNetwork(WifiConfiguration targetConfig) {
        if (targetConfig == null) return;

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null) {
            configuredNetworks = Collections.emptyList();
        }

        // 将其他高优先级网络降低优先级
        for (WifiConfiguration network : configuredNetworks) {
            // The test is >= rather than ==, so networks above 99999 are also capped at 99998.
            if (network.priority >= 99999) {
                network.priority = 99998;
                wifiManager.updateNetwork(network);
            }
        }

        // 设置目标网络为最高优先级
        targetConfig.priority = 99999;
        wifiManager.updateNetwork(targetConfig);
    }

}
