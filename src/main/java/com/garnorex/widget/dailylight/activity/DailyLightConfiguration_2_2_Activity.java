/*
 * Sets up a daily light home screen widget in three steps. The user picks room or device mode,
 * then which room or device, then which light actions to show. The choices live in selectedType,
 * selectedRoom, selectedDevice and selectedActions. They are also copied into the select fields of
 * the adapter's three row beans so the rows can draw them. Rooms and devices are fetched for the
 * stored house when first needed and then cached. Leaving the screen builds a Light from the
 * choices, saves it under the widget id, refreshes the widget through the overridable updateWidget
 * and returns RESULT_OK.
 */
package com.garnorex.widget.dailylight.activity;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.widget.R;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseActivity;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.base.utils.ToastUtils2;
import com.garnorex.base.views.BottomListDialog;
import com.garnorex.base.views.LoadingDialog;
import com.garnorex.serviceinterface.SystemService;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.view.dialogs.ProgressDialog2;
import com.garnorex.widget.bean.Device;
import com.garnorex.widget.bean.Light;
import com.garnorex.widget.bean.LightAction;
import com.garnorex.widget.bean.Room;
import com.garnorex.widget.dailylight.DailyLightWidget_2_2;
import com.garnorex.widget.http.DeviceApi;
import com.garnorex.widget.http.RoomApi;
import com.garnorex.widget.sp.AppWidgetPreferences;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DailyLightConfiguration_2_2_Activity extends BaseActivity implements View.OnClickListener {
    private DailyLightConfigurationAdapter adapter;
    private ImageView backButton;
    /**
     * Holds whichever room, device or action dialog was opened last. Its Done and Cancel handlers
     * dismiss the dialog through this field.
     */
    ProgressDialog2 dialog;
    private Bundle extras;
    /**
     * Identifies which widget's settings are loaded and saved. onNewIntent replaces it.
     */
    private int appWidgetId;
    private LoadingDialog loadingDialog;

    /**
     * The room and device lists are reused until they are null or empty. They are not cleared when
     * onNewIntent switches to another widget.
     */
    private List roomCache;
    private List deviceCache;
    private RecyclerView recyclerView;


    private Room selectedRoom;
    private Device selectedDevice;
    private List selectedActions;
    /**
     * Room or device mode. It is null until picked or restored, and target row taps do nothing
     * while it is null.
     */
    private ListType selectedType;

    @Override
    protected int getLayoutId() {
        return R.layout.daily_light_configuration_1_1_activity;
    }

    /**
     * Ends the screen when the intent brought no valid widget id.
     */
    @Override
    protected void validateParams() {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
    }

    @Override
    protected void init() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new DailyLightConfigurationAdapter(this);
        adapter.setOnClickListener(o -> onConfigClick(o));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        SystemService systemService = (SystemService) ARouter.getInstance().navigation(SystemService.class);
        int statusBarHeight = systemService.getStatusBarHeight(this);
        View titleLayout = findViewById(R.id.daily_light_configuration_title_layout);
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // Moves the title below the status bar, plus 10dp converted to pixels. Example: a 72px
        // status bar and 10dp converting to 30px give a top margin of 102px.
        layoutparams.topMargin = statusBarHeight + DensityUtils.dp2px(this, 10.0F);
        titleLayout.setLayoutParams(layoutparams);
        loadInitialData();
    }

    public void loadInitialData() {
        // Without a stored access token the screen saves whatever is selected at this point and
        // closes at once.
        if (TextUtils.isEmpty(SharePreferenceUtils.getPrefString(this, "accessToken", ""))) {
            logEvent("accessToken empty");
            saveAndFinish();
            return;
        }
        Light light = AppWidgetPreferences.loadLightInfo(this, appWidgetId);
        // Row order matters: index 0 is the mode row, 1 the target row and 2 the actions row.
        // showTypeDialog reaches the target row by index 1.
        List datas = new ArrayList();

        DailyUIConfigurationBean where = DailyUIConfigurationBean.newItemWhere();
        DailyUIConfigurationBean target = DailyUIConfigurationBean.newItemTarget();
        DailyUIConfigurationBean actions = DailyUIConfigurationBean.newItemActions();
        logEvent("where instance:" + where + ",select:" + where.select);
        datas.add(where);
        datas.add(target);
        datas.add(actions);
        // Restores a saved setup. The mode row shows the room or device label. The target row
        // shows the room name, or else the device name. The actions row gets the saved list, which
        // it draws as chips.
        if (light != null) {
            if (light.where == ListType.ROOM) {
                where.select = PubUtils.getString(this, R.string.widget_daily_light_select_room);
            } else if (light.where == ListType.DEVICE) {
                where.select = PubUtils.getString(this, R.string.widget_daily_light_select_device);
            }
            logEvent("init data where.select:" + where.select);

            selectedType = light.where;

            selectedRoom = light.room != null ? light.room : null;
            selectedActions = light.actions != null ? light.actions : null;
            selectedDevice = light.device != null ? light.device : null;
            if (selectedRoom != null) {
                target.select = selectedRoom.name;
            } else if (selectedDevice != null) {
                target.select = selectedDevice.name;
            }
            actions.select = selectedActions;
            logEvent("initData currentLight:" + light);
        }
        adapter.addItems(datas);
    }


    /**
     * Saves the current choices before the default back handling runs.
     */
    public void onBackPressed() {
        saveAndFinish();
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the back arrow is handled here, but every click is reported to the tracker.
        int id = v.getId();
        if (id == R.id.iv_back) {
            saveAndFinish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logEvent("onCreate");
        Intent intent = getIntent();
        extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            setCancelResult();
        }

        super.onCreate(savedInstanceState);
    }


    public void setCancelResult() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
    }


    /**
     * The Light's name is the stored houseId, or an empty string when none is stored. The Light is
     * saved under appWidgetId before the widget is refreshed. The OK result carries the same id so
     * the host knows which widget finished setup.
     */
    public void saveAndFinish() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        Light currentLight = new Light();
        currentLight.name = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
        currentLight.where = selectedType;
        currentLight.room = selectedRoom;
        currentLight.device = selectedDevice;
        currentLight.actions = selectedActions;


        logEvent("tojson:" + currentLight.toJson2());
        AppWidgetPreferences.saveLightInfo(this, appWidgetId, currentLight);

        updateWidget(this, appWidgetManager, appWidgetId);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logEvent("onNewIntent");
        // A new widget id restarts setup. The old choices are dropped, the id is checked, and init
        // rebuilds the rows from that widget's saved settings.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            selectedType = null;
            selectedRoom = null;
            selectedDevice = null;
            selectedActions = null;
            validateParams();
            init();

        }
    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so they do not outlive the activity's window.
        Dialog progressDialog = dialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Dialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        logEvent("onDestory");

    }

    /**
     * configType 1 opens the mode picker and 3 the action picker. With 2, rooms or devices are
     * loaded according to selectedType. Other values are ignored.
     */
    private void onConfigClick(DailyUIConfigurationBean bean) {
        if (bean.configType == 1) {
            showTypeDialog(bean);
        } else if (bean.configType == 2) {
            if (selectedType == ListType.ROOM) {
                loadRooms(bean);
            } else if (selectedType == ListType.DEVICE) {
                loadDevices(bean);
            }
        } else if (bean.configType == 3) {
            showActionDialog(bean);
        }
    }

    private void showTypeDialog(DailyUIConfigurationBean bean) {
        String[] arr = new String[]{
                PubUtils.getString(this, R.string.widget_daily_light_select_room),
                PubUtils.getString(this, R.string.widget_daily_light_select_device)
        };
        BottomListDialog bottomListDialog = new BottomListDialog(this);
        bottomListDialog.build().setItems(arr, ContextCompat.getColor(this, R.color.primary_color), new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Index 0 maps to ROOM and 1 to DEVICE, in the same order as arr.
                ListType type = null;
                if (index == 0) {
                    type = ListType.ROOM;
                } else if (index == 1) {
                    type = ListType.DEVICE;
                }
                // switching between room and device clears the previously chosen target
                if (selectedType != null && selectedType != type) {
                    selectedRoom = null;
                    selectedDevice = null;
                    // Clears the target row's text. The chosen actions are kept.
                    DailyUIConfigurationBean item = (DailyUIConfigurationBean) adapter.getItems().get(1);
                    item.select = null;

                }
                selectedType = type;
                // The mode row shows the picked label. notifyDataSetChanged redraws all three
                // rows.
                bean.select = arr[index];
                adapter.notifyDataSetChanged();
            }
        }).setCanceledOutside(false).display();
    }

    private void loadRooms(DailyUIConfigurationBean bean) {
        // Fetches only when the cache is null or empty, so an empty result is fetched again on the
        // next tap. The loading dialog cannot be canceled, so it stays until the request answers.
        if (roomCache == null || roomCache.isEmpty()) {
            String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.showLoading();
            RoomApi roomApi = new RoomApi();
            roomApi.getRooms(houseId, new OnHttpCallback() {
                // This is not a callback override. It is reached only through onResult, which
                // casts the result to a List.
                public void onRoomsLoaded(List list) {
                    loadingDialog.dismissLoading();
                    roomCache = list;
                    showRoomDialog(bean, roomCache);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    super.onFail(errCode, errMsg);
                    // A failure leaves the cache unchanged, so the next tap retries the request.
                    loadingDialog.dismissLoading();
                    ToastUtils2.showToastOnce(DailyLightConfiguration_2_2_Activity.this, getResources().getString(R.string.widget_configuration_load_fail_tip));
                }

                @Override
                public void onResult(Object result) {
                    onRoomsLoaded((List) result);
                }
            });
        } else {
            showRoomDialog(bean, roomCache);
        }
    }

    private void loadDevices(DailyUIConfigurationBean bean) {
        if (deviceCache == null || deviceCache.isEmpty()) {
            DeviceApi deviceApi = new DeviceApi();
            String houseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.showLoading();
            deviceApi.getCloudDevices(houseId, new OnHttpCallback() {
                public void onDevicesLoaded(List list) {
                    loadingDialog.dismissLoading();
                    // A null or empty device list closes the loading dialog but shows no picker
                    // and leaves the cache unset.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    deviceCache = list;
                    showDeviceDialog(bean, deviceCache);

                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    super.onFail(errCode, errMsg);
                    loadingDialog.dismissLoading();
                    ToastUtils2.showToastOnce(DailyLightConfiguration_2_2_Activity.this, getResources().getString(R.string.widget_configuration_load_fail_tip));
                }

                @Override
                public void onResult(Object result) {
                    onDevicesLoaded((List) result);
                }
            });
        } else {
            showDeviceDialog(bean, deviceCache);
        }
    }


    /**
     * The room list opens with the current room preselected. The dialog can't be closed by touch
     * or back, only by Done or Cancel.
     */
    public void showRoomDialog(DailyUIConfigurationBean bean, List roomList) {
        dialog = new ProgressDialog2(this, com.garnorex.R.style.BottomDialog);
        dialog.setContentLayout(R.layout.daily_light_select_room_dialog);
        TextView title = dialog.findViewById(R.id.tv_title);
        title.setText(R.string.widget_light_select_room_dialog_title);
        TextView cancel = dialog.findViewById(R.id.tv_Cancle);
        cancel.setOnClickListener(v -> onRoomCancel(v));
        RecyclerView roomRecyclerview = dialog.findViewById(R.id.room_recyclerview);
        roomRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        RoomListAdapter roomListAdapter = new RoomListAdapter(roomList);
        roomListAdapter.setSelectedRoom(selectedRoom);
        roomRecyclerview.setAdapter(roomListAdapter);
        TextView done = dialog.findViewById(R.id.tv_Done);
        done.setOnClickListener(v -> onRoomDone(roomListAdapter, bean, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Uses the same dialog layout as the room picker, but with the device title and a
     * DeviceListAdapter.
     */
    public void showDeviceDialog(DailyUIConfigurationBean bean, List deviceList) {
        dialog = new ProgressDialog2(this, com.garnorex.R.style.BottomDialog);
        dialog.setContentLayout(R.layout.daily_light_select_room_dialog);
        TextView title = dialog.findViewById(R.id.tv_title);
        title.setText(R.string.widget_light_select_device_dialog_title);
        TextView cancel = dialog.findViewById(R.id.tv_Cancle);
        cancel.setOnClickListener(v -> onDeviceCancel(v));
        RecyclerView roomRecyclerview = dialog.findViewById(R.id.room_recyclerview);
        roomRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(deviceList);
        deviceListAdapter.setSelectedItem(selectedDevice);
        roomRecyclerview.setAdapter(deviceListAdapter);
        TextView done = dialog.findViewById(R.id.tv_Done);
        done.setOnClickListener(v -> onDeviceDone(deviceListAdapter, bean, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Subclasses override this hook to refresh their own widget class.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        DailyLightWidget_2_2.updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Stores the picker's selection. A null selection clears both the field and the row text.
     */
    private void onRoomDone(RoomListAdapter roomListAdapter, DailyUIConfigurationBean bean, View v) {
        Room r = roomListAdapter.getSelectedRoom();
        selectedRoom = r;
        bean.select = r != null ? r.name : null;
        dialog.dismiss();
        adapter.notifyDataSetChanged();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Cancel closes the dialog and keeps the earlier selection.
     */
    private void onRoomCancel(View v) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onDeviceDone(DeviceListAdapter deviceListAdapter, DailyUIConfigurationBean bean, View v) {
        Device selectedDevice1 = deviceListAdapter.getSelectedItem();
        selectedDevice = selectedDevice1;
        bean.select = selectedDevice1 != null ? selectedDevice1.name : null;
        dialog.dismiss();
        adapter.notifyDataSetChanged();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onDeviceCancel(View v) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clears isChecked on every LightAction value, then re-checks each one whose name matches a
     * saved action, so the picker opens on the current choice. Example: saved actions named A and
     * C leave rows A and C ticked.
     */
    public void showActionDialog(DailyUIConfigurationBean bean) {
        LightAction[] actions = LightAction.values();
        for (int i = 0, length = actions.length; i < length; i++) {
            LightAction action = actions[i];
            action.isChecked=false;
        }
        if (selectedActions != null) {
            logEvent("showActionDialog actionSelected:" + selectedActions);
            for (Object actionSelected : selectedActions) {
                for (LightAction action : actions) {
                    if (((LightAction) actionSelected).name.equals(action.name)) {
                        action.isChecked = true;
                    }
                }
            }
        }

        dialog = new ProgressDialog2(this, com.garnorex.R.style.BottomDialog);
        dialog.setContentLayout(R.layout.daily_light_select_action_dialog);
        TextView cancel = dialog.findViewById(R.id.tv_Cancle);
        cancel.setOnClickListener(v -> onActionCancel(v));
        RecyclerView actionRecyclerView = dialog.findViewById(R.id.action_recyclerview);
        actionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The picker itself caps the number of checked actions.
        ActionListAdapter roomListAdapter = new ActionListAdapter(this, actions);
        actionRecyclerView.setAdapter(roomListAdapter);
        TextView done = dialog.findViewById(R.id.tv_Done);
        done.setOnClickListener(v -> onActionDone(roomListAdapter, bean, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * An empty choice sets the row's select to null, so no chips are drawn. selectedActions keeps
     * the empty list, and that empty list is what gets saved.
     */
    private void onActionDone(ActionListAdapter roomListAdapter, DailyUIConfigurationBean bean, View v) {

        List checkedActions = roomListAdapter.getCheckedActions();
        bean.select = checkedActions.isEmpty() ? null : checkedActions;
        selectedActions = checkedActions;
        adapter.notifyDataSetChanged();
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onActionCancel(View v) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Subclasses override this to log under their own tag.
     */
    public void logEvent(String msg) {
        Timber.tag("DailyLightConfiguration_2_2_Activity").i(msg);
    }
}
