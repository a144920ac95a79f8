/*
 * Hosts the live screen's chrome. The title and status bars hide in full screen and reappear in
 * portrait. Back leaves full screen before it closes the screen. Only one permission request is
 * held at a time, in pendingHolder and pendingRequest, until EasyPermissions answers. Cloud and
 * purchase pages are opened by posting a push event to the web page and then starting
 * MainWebViewShowActivity.
 */
package com.garnorex.newui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garnorex.R;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.serviceimpl.camera.ShowImageActivity;
import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Live view of one camera: hosts NewLiveFragment. The camera list (extra "devices", the current one
 * marked) is handed to the fragment through the setting it reads. Permission requests come back to the
 * fragment that asked.
 */
public class IpcLiveActivity extends BaseFragmentActivity {

    /**
     * Both the record-audio and audio requests use 301, so grant and deny handling tell only two
     * cases apart: 301, and anything else, which is treated as storage.
     */
    private static final int REQUEST_RECORD_AUDIO = 301;
    private static final int REQUEST_STORAGE = 302;

    /** False while the live view must not play (e.g. another camera page is in front). */
    public boolean isPlayable = true;
    public boolean hasSimCard;
    private View titleBar;
    private View statusBar;
    private TextView titleView;
    private NetworkRssiTips rssiTips;
    /**
     * The request waiting for an answer. A second request overwrites the holder and code of an
     * earlier unanswered one, and both grant and deny clear it.
     */
    private ListenerHolder pendingHolder;
    private int pendingRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ipc_live;
    }

    @Override
    protected void init() {
        titleBar = findViewById(R.id.ipc_live_title_bar);
        statusBar = findViewById(R.id.ipc_live_status_bar);
        titleView = findViewById(R.id.ipc_live_title);
        rssiTips = findViewById(R.id.ipc_live_rssi_tips);
        // When the extra is absent, the stored setting is left as it was and no title is set here.
        ArrayList<IpcDeviceBean> devices = getIntent().getParcelableArrayListExtra("devices");
        if (devices != null) {
            // The list is written before the fragment is added below, so it is already in the
            // setting by the time the fragment exists.
            SharePreferenceUtils.setPrefString(this, "BASE_FRAGMENT_KEY_OUT_EXTRA_DATA_LIVE", new Gson().toJson(devices));
            // When several devices are marked current, the last one's name wins; when none is
            // marked, the title is not set.
            for (IpcDeviceBean device : devices) {
                if (device.isCurrentDevice) {
                    titleView.setText(device.name);
                }
            }
        }
        // After a recreation such as a rotation, the fragment manager restores the fragment into
        // the container, so a new one is added only when the container is empty. commitNow
        // attaches it before init returns.
        if (getSupportFragmentManager().findFragmentById(R.id.ipc_live_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ipc_live_container, new NewLiveFragment()).commitNow();
        }
    }

    public NetworkRssiTips getRssiTips() { return rssiTips; }
    public View getTitleBar() { return titleBar; }
    public View getStatusBar() { return statusBar; }
    public View getTitleView() { return titleView; }
    public void updateTitle(String title) { titleView.setText(title); }
    public void hideTitleBar() { titleBar.setVisibility(View.GONE); }

    public void refreshLayout() {
        boolean full = isFullScreen();
        titleBar.setVisibility(full ? View.GONE : View.VISIBLE);
        statusBar.setVisibility(full ? View.GONE : View.VISIBLE);
        // the landscape controls hide the title with themselves; portrait shows it again
        if (!full) titleView.setVisibility(View.VISIBLE);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLandscapeMode() { return isLandscape(); }
    /**
     * Any orientation that isn't landscape, including an undefined one, counts as portrait here.
     */
    public boolean isPortrait() { return !isLandscape(); }

    /** Full screen is the landscape live view. */
    public boolean isFullScreen() {
        // For example, a portrait window with FLAG_FULLSCREEN set is still full screen, so
        // refreshLayout hides both bars.
        return isLandscape() || (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Back leaves full screen first. */
    @Override
    public void onBackPressed() {
        goBack();
    }

    public void goBack() {
        if (isFullScreen()) {
            // The requested orientation stays portrait after this, and the flag is cleared so that
            // isFullScreen turns false before refreshLayout runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            refreshLayout();
        } else {
            finish();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void requestRecordAudioPermission(ListenerHolder holder) {
        request(holder, REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public void requestAudioPermission(ListenerHolder holder) {
        request(holder, REQUEST_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public void requestStoragePermission(ListenerHolder holder) {
        request(holder, REQUEST_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(ListenerHolder holder, int requestCode, String permission) {
        pendingHolder = holder;
        pendingRequest = requestCode;
        // The same rationale string is shown for every permission kind.
        EasyPermissions.requestPermissions(this, getString(R.string.mic_permission_rationale), requestCode, permission);
    }

    /** The fragment's album request: the viewer of the camera's snapshots and recordings, newest first. */
    public void onListenerDetached(ListenerHolder holder) {
        // Starts the viewer with no extras; the holder argument isn't read.
        startActivity(new Intent(this, ShowImageActivity.class));
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The pending holder is taken and cleared before the check. A grant for a code that a
        // later request replaced, or a repeated callback, therefore finds nothing and returns.
        ListenerHolder holder = pendingHolder;
        pendingHolder = null;
        if (holder == null || requestCode != pendingRequest) {
            return;
        }
        // The action that asked runs again, now with the permission.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            holder.attachListener(holder);
        } else {
            holder.replaceListener(holder);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        pendingHolder = null;
        // Any code other than 301 shows the storage message.
        showToast(requestCode == REQUEST_RECORD_AUDIO ? R.string.mic_permission_denied : R.string.storage_permission_denied);
    }

    /** The SD card's recordings of the current camera. */
    public void openSdcardPage(boolean fromLive) { startActivity(new Intent(this, SDCardActivity.class).putExtras(getIntent())); }
    public void showCloudService(boolean fromLive) { pushPage("IPC.cloudService", null); }
    public void openCloudService(boolean fromLive, String source) { pushPage("IPC.cloudService", source); }
    public void openPackagePurchase(String packageId, String source) { pushPage("IPC.packagePurchase", packageId); }
    public void openRedeemPage(String code) { pushPage("IPC.redeem", code); }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Asks the page to show one of its camera pages, shown over this screen. */
    private void pushPage(String page, String param) {
        try {
            // Builds {"page":page,"params":{"value":param}} and leaves params out when param is
            // null. For example, openRedeemPage("A1") sends
            // {"page":"IPC.redeem","params":{"value":"A1"}}.
            JSONObject data = new JSONObject().put("page", page);
            if (param != null) {
                data.put("params", new JSONObject().put("value", param));
            }
            // The push is posted before the web view screen starts, matching that screen's order:
            // first the page is told, then the screen opens.
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", data.toString()));
            startActivity(new Intent(this, MainWebViewShowActivity.class));
        } catch (JSONException e) {
            // The checked exception from put is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
