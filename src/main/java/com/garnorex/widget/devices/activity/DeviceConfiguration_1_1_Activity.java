/*
 * Drives the configuration screen for a one-device widget, where the user picks a single cloud
 * device for appWidgetId and the pick is stored when the screen closes. init builds the list
 * adapter and starts loadData. loadData fetches the house's devices, marks the device saved before
 * and fills the list. saveAndFinish stores the adapter's selected device once data has loaded,
 * refreshes DeviceWidget_1_1 and returns RESULT_OK. A new intent that carries a widget id rebuilds
 * the screen in the same way.
 */
package com.garnorex.widget.devices.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.SystemService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.devices.widget.DeviceWidget_1_1;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import timber.log.Timber;

public class DeviceConfiguration_1_1_Activity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DeviceConfiguration_1_1_Adapter adapter;

    /**
     * 0 means no id came in, and validateParams finishes the screen in that case.
     */
    private int appWidgetId;
    private ImageView backButton;
    /**
     * False until a successful load, so closing the screen earlier keeps what was stored.
     */
    private boolean dataLoaded;
    private Bundle extras;

    public DeviceConfiguration_1_1_Activity(){
        dataLoaded = false;
    }

    /**
     * Logs only through Timber, with the tag text repeated as a prefix of each message.
     */
    private void logEvent(String message){
        Timber.tag("DConfiguration1_1").i("DConfiguration1_1:"+ message);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_configuration_1_1_activity;
    }

    @Override
    protected void validateParams() {
        if (appWidgetId == 0) {
            this.finish();
        }
    }

    /**
     * Presets a cancelled result, so a finish that does not go through saveAndFinish reports
     * cancellation.
     */
    public void setCancelResult(){
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }

    public void loadData(){
        String accessToken = SharePreferenceUtils.getPrefString(this, "accessToken", "");
        // With no access token the screen closes right away. Because dataLoaded is false, nothing
        // is stored, but the widget is still refreshed.
        if(TextUtils.isEmpty(accessToken)){
            logEvent("accessToken empty");
            saveAndFinish();
            return;
        }
        logEvent("initData");

        // Null when nothing was saved for this widget; in that case no device starts checked.
        final Device savedDevice = AppWidgetPreferences.loadSingleDevice(this, appWidgetId);
        DeviceApi deviceApi = new DeviceApi();
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        // Captured so that a reply arriving after onNewIntent has built a new adapter is ignored.
        final DeviceConfiguration_1_1_Adapter requestAdapter = adapter;
        deviceApi.getCloudDevices(houseId, new OnHttpCallback<List<Device>>(){
             @Override
             public void onResult(List<Device> data) {
                 if (requestAdapter != adapter) {
                     return;
                 }
                 onDevicesLoaded(data);
             }

             public void onDevicesLoaded(List<Device> data) {
                 dataLoaded = true;
                 findViewById(R.id.progressLoadingBar).setVisibility(View.GONE);
                 if (data == null || data.size() <= 0) {
                     findViewById(R.id.configuration_empty_tv).setVisibility(View.VISIBLE);
                     return;
                 }
                 findViewById(R.id.configuration_empty_tv).setVisibility(View.GONE);

                 // Flags are set on the fetched devices before they reach the adapter, and the
                 // null check skips devices without an id. If several devices share the saved id,
                 // all are flagged, and getSelectedItem later returns the first one.
                 if(savedDevice != null){
                     for(Device device : data){
                         if(device.deviceId != null && device.deviceId.equals(savedDevice.deviceId)){
                             device.checked = true;
                         }
                     }
                 }
                 adapter.addItems(data);
                 adapter.notifyDataSetChanged();
             }

            // dataLoaded stays false, so a later save leaves the stored device as it was.
            @Override
            public void onFail(int errCode, String errorMsg) {
                super.onFail(errCode, errorMsg);
                findViewById(R.id.progressLoadingBar).setVisibility(View.GONE);
                findViewById(R.id.configuration_empty_tv).setVisibility(View.VISIBLE);
                ToastUtils2.showToastOnce(DeviceConfiguration_1_1_Activity.this, getResources().getString(R.string.widget_configuration_load_fail_tip));
            }
        });
    }

    public void saveAndFinish() {

        // Once data has loaded, the adapter's selected device is stored; it is null when no row is
        // checked.
        if(dataLoaded){
            Device checkedDevices = null;
            if(adapter != null) {
                checkedDevices = adapter.getSelectedItem();
            }
            AppWidgetPreferences.saveSingleDevice(this, appWidgetId, checkedDevices);
        }

        AppWidgetManager appWidgetManager;
        appWidgetManager =AppWidgetManager.getInstance(this);
        // The widget is refreshed directly, and RESULT_OK then replaces the cancelled result
        // preset in onCreate.
        DeviceWidget_1_1.refreshWidget(this, appWidgetManager, appWidgetId);

        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void init() {
        recyclerView = findViewById(R.id.recyclerView);
        // A new adapter is created on each call, so a rebuild from onNewIntent starts from an
        // empty list.
        adapter = new DeviceConfiguration_1_1_Adapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // Moves the title below the status bar by setting its top margin to the status bar height
        // plus DensityUtils.dp(this, 10.0f).
        int statusBarHeight = ((SystemService) ARouter.getInstance().navigation(SystemService.class)).getStatusBarHeight(this);
        View titleLayout = findViewById(R.id.device_configuration_title_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight + DensityUtils.dp(this, 10.0f);
        titleLayout.setLayoutParams(layoutParams);

        loadData();
    }

    @Override
    public void onBackPressed() {
        // Stores the selection and finishes before the default back handling runs.
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
           this.saveAndFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        logEvent("onCreate");
        // The widget id and the cancelled result are set before super.onCreate runs.
        extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
            setCancelResult();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent( Intent intent) {
        super.onNewIntent(intent);
        logEvent("onNewIntent");
        // Only intents that carry a widget id reload. validateParams checks the new id before
        // dataLoaded is reset and the screen is rebuilt.
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)){
            extras = intent.getExtras();
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
            validateParams();
            dataLoaded = false;
            init();
        }
    }
}
