/*
 * Drives a widget configuration screen where the user picks several cloud devices for the widget
 * appWidgetId, and stores the pick when the screen closes. Subclasses supply the widget refresh in
 * updateWidget and the cap in getMaxSelectCount. init wires two adapters that mirror each other:
 * checkbox changes in the RecyclerView list add devices to or remove them from the
 * DeviceGridAdapter grid, and changes in the grid set the checked flags of the matching list
 * items. loadDevices fetches the house's devices and pre-checks those saved before. saveAndFinish
 * writes the checked devices, refreshes the widget and returns RESULT_OK. A new intent that
 * carries a widget id rebuilds the screen through init.
 */
package com.garnorex.widget.devices.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.serviceinterface.LoggerService;
import com.garnorex.serviceinterface.SystemService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import timber.log.Timber;

public abstract class DeviceConfigurationMultiBaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent. 0 means no id was given, and validateParams finishes the
     * screen in that case.
     */
    public int appWidgetId;
    /**
     * Set by saveAndFinish so that the back-press callback saves only once.
     */
    private boolean finished;
    /**
     * True only after a successful load; until then saveAndFinish leaves the stored selection as
     * it is.
     */
    private boolean dataLoaded;

    public abstract void updateWidget();
    public abstract int getMaxSelectCount();

    private ImageView backButton;
    private RecyclerView recyclerView;
    private GridView gridView;
    private DeviceConfigurationMultiAdapter adapter;
    private DeviceGridAdapter selectedAdapter;
    private ImageView emptyView;
    private LoggerService loggerService;
    private Bundle extras;

    public DeviceConfigurationMultiBaseActivity(){
        finished = false;
        dataLoaded = false;
    }

    /**
     * Writes to Timber with the instance and the current thread name, and also reports to the
     * LoggerService when the router yields one.
     */
    private void logEvent(String eventStr){
        Timber.tag("DConfigurationMul").i(eventStr + ",instance:" + this + ",thread:" + Thread.currentThread().getName());
        if(getLoggerService() != null){
            getLoggerService().reportELK(this, eventStr, "info", "MultiDeviceConfiguration");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.configuration_4_1_activity;
    }

    @Override
    protected void validateParams() {
        // 0 is AppWidgetManager.INVALID_APPWIDGET_ID, which onCreate uses as the default when the
        // extra is missing.
        if (appWidgetId == 0) {
            logEvent("appWidgetId empty finish");
            this.finish();
        }
    }

    /**
     * Presets a cancelled result that carries the widget id, so a finish that happens before
     * saveAndFinish reports the configuration as cancelled.
     */
    public void setCancelResult(){
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }

    /**
     * Looks the service up once and caches it. If the lookup returns null, it is tried again on
     * the next call.
     */
    public LoggerService getLoggerService() {
        if(loggerService == null){
            loggerService = ARouter.getInstance().navigation(LoggerService.class);
        }
        return loggerService;
    }

    /**
     * Without an access token the screen closes at once through saveAndFinish. Because dataLoaded
     * is still false at that point, nothing is saved, but the widget is still refreshed.
     */
    public void loadDevices(){
        String accessToken = SharePreferenceUtils.getPrefString(this, "accessToken", "");
        if(TextUtils.isEmpty(accessToken)){
            logEvent("accessToken empty onUpdateDeviceWidget");
            saveAndFinish();
            return;
        }
        DeviceApi deviceApi = new DeviceApi();
        String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        // Read before the request so that the callback can pre-check the devices stored for this
        // widget.
        final List<Device> savedDevices = AppWidgetPreferences.loadWidgetDevices(this, appWidgetId);
        // Holds the adapter as it was when the request went out. init replaces adapter on each
        // onNewIntent, so the check in onResult drops any reply to an older request.
        final DeviceConfigurationMultiAdapter requestAdapter = adapter;
        deviceApi.getCloudDevices(houseId, new OnHttpCallback<List<Device>>() {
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
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                adapter.addItems(data);
                // Marks each listed device whose deviceId matches a saved one and adds it to the
                // grid, so both views start with the stored selection. A saved device that the
                // server no longer returns is not shown and is left out of the next save.
                if(savedDevices != null && savedDevices.size() > 0) {
                    List<Device> items = adapter.getItems();
                    for (Device device : items) {
                        for (Device savedDevice : savedDevices) {
                            if (device.deviceId.equals(savedDevice.deviceId)) {
                                device.checked = true;
                                selectedAdapter.addDevice(device);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
            }

            // dataLoaded stays false here, so leaving after a failed load keeps the stored
            // selection.
            @Override
            public void onFail(int errCode, String errorMsg) {
                super.onFail(errCode, errorMsg);
                findViewById(R.id.progressLoadingBar).setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils2.showToastOnce(DeviceConfigurationMultiBaseActivity.this, getResources().getString(R.string.widget_configuration_load_fail_tip));
            }
        });
    }

    public void saveAndFinish() {
        finished = true;
        // 防止第一次从网络获取列表时，用户就点了返回
        if (dataLoaded) {
            // A null adapter means null is saved for this widget.
            List<Device> checkedDevices = null;
            if(adapter != null) {
                checkedDevices = adapter.getCheckedItems();
            }
            AppWidgetPreferences.saveWidgetDevices(this, appWidgetId, checkedDevices);
        }
        // Runs whether or not anything was saved. The RESULT_OK set below then replaces the
        // cancelled result set in onCreate.
        updateWidget();

        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds fresh adapters on every call, including calls from onNewIntent, so earlier items and
     * selections are discarded before loadDevices appends new data.
     */
    @Override
    protected void init() {
        TextView title = findViewById(R.id.widget_configuration_title_tv);
        title.setText(R.string.widget_configuration_devices);
        gridView = findViewById(R.id.gridView);
        selectedAdapter = new DeviceGridAdapter(this);
        gridView.setAdapter(selectedAdapter);
        // Copies grid-side changes onto list items by deviceId. The list adapter's listener is not
        // called from here, so nothing flows back to the grid.
        selectedAdapter.setOnDeviceCheckedChangedListener(new DeviceGridAdapter.OnDeviceCheckedChangedListener() {
            @Override
            public void onDeviceChecked(Device device, boolean checked) {
               List<Device> items = adapter.getItems();
               for(Device item : items){
                   if(item.deviceId.equals(device.deviceId)){
                       item.checked = checked;
                   }
               }
               adapter.notifyDataSetChanged();
            }
        });
        emptyView = findViewById(R.id.configuration_empty_tv);
        recyclerView = findViewById(R.id.recyclerView);
        // Passes list-side toggles straight to the grid, which is redrawn after each change.
        adapter = new DeviceConfigurationMultiAdapter(this, new DeviceConfigurationMultiAdapter.OnDeviceCheckedListener() {
            @Override
            public void onDeviceChecked(Device device, boolean checked) {
                if(checked) {
                    selectedAdapter.addDevice(device);
                } else {
                    selectedAdapter.removeDevice(device);
                }
                selectedAdapter.notifyDataSetChanged();
            }
        });
        // Set before any data arrives, so the cap applies from the first tap.
        adapter.setMaxSelectCount(getMaxSelectCount());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        // Moves the title below the status bar by setting its top margin to the status bar height
        // plus DensityUtils.dp(this, 10.0f).
        int statusBarHeight = ((SystemService) ARouter.getInstance().navigation(SystemService.class)).getStatusBarHeight(this);
        View titleLayout = findViewById(R.id.configuration_title_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight + DensityUtils.dp(this, 10.0f);
        titleLayout.setLayoutParams(layoutParams);

        // Handles back through the dispatcher. The finished check stops a second save when
        // onBackPressed or the back button has already called saveAndFinish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!finished) {
                    saveAndFinish();
                }
            }
        });

        loadDevices();
    }

    @Override
    public void onBackPressed() {
        // Saves and finishes before the default back handling runs.
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back){
            saveAndFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Reads the widget id and presets the cancelled result before super.onCreate, so both are
        // in place before the base class's onCreate runs.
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
        // Only an intent that carries a widget id reloads. dataLoaded is reset so that an early
        // back does not save the old list under the new id, and then the screen is rebuilt and
        // fetched again.
        if(intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)){
            extras = intent.getExtras();
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID );
            logEvent("reInitData appWidgetId:" + appWidgetId);
            dataLoaded = false;
            validateParams();
            init();
        }
    }
}
