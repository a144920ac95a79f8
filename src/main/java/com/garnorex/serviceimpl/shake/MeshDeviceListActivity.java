/*
 * Debug screen for a mesh network. initData reads the web page's device store through JavaScript,
 * keeps only devices whose MAC matches a node in the SIGMesh mesh info, and fills the adapter's
 * list with the directly connected device first; updateMeshStatus then sums up the counts and
 * private group-control support. Two buttons show a picker of online MACs and pass the choice
 * either to battery-record paging in the log area or to a stored mock direct device. A menu edits
 * OTA and autoplay preferences, and per-device actions set a private device index or toggle
 * on/off.
 */
package com.garnorex.serviceimpl.shake;

import android.bluetooth.le.ScanCallback;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceimpl.base.OtaTask;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.battery.BatteryChargeRecordResponseWrap;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.NodeInfo;
import fendevex.util.LDSMeshUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the buttons and as the adapter's action listener. The
 * devices list and the dialog field are shared by the JavaScript callbacks, the dialogs and the
 * status line.
 */
public class MeshDeviceListActivity extends BaseFragmentActivity implements View.OnClickListener, MeshDeviceAdapter.DeviceActionListener {
    private RecyclerView recyclerView;
    private TextView statusText;
    private MeshDeviceAdapter adapter;
    /**
     * Created in initData and passed to the adapter in init, so it has to exist by then; the
     * JavaScript callback fills it later.
     */
    private List<DeviceItem> devices;
    private long lastActionTime = 0;
    private ScrollView resultLayout;
    private TextView resultText;
    private Button batteryRecordButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mesh_device_list;
    }

    @Override
    protected void initData() {
        // 初始化设备信息
        devices = new ArrayList<>();
        // The store is read from whichever activity is on top of the stack, not necessarily this
        // one. The value arrives later in onReceiveValue, so the list starts empty and is filled
        // asynchronously.
        AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getTopActivity(), "window.store.device.data", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleDeviceData(value);
            }

            private void handleDeviceData(String jsValue) {
                try {
                    // Expects a JSON object of device objects. Any other value throws into the
                    // catch below and leaves the list as far as it got.
                    JSONObject devicesMap = new JSONObject(jsValue);
                    Iterator<String> keys = devicesMap.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject deviceObj = devicesMap.getJSONObject(key);
                        String mac = deviceObj.optString("mac");

                        // 只添加 sdk 中的设备
                        List<NodeInfo> nodes = SIGMesh.getInstance().getMeshInfo().nodes;
                        // A device whose MAC matches no node is skipped, and every device is
                        // skipped when the mesh info has no node list.
                        if (nodes != null) {
                            for (NodeInfo node : nodes) {
                                if (mac.equals(node.macAddress)) {
                                    // Version and battery come from the local device-info cache;
                                    // the NotNull getter's result is dereferenced without a check.
                                    String version = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(node.macAddress).cacheVersion.version;
                                    int battery = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(node.macAddress).cacheBattery.battery;
                                    boolean online = node.isOnline();
                                    int onOff = node.getOnOff();
                                    DeviceItem deviceItem = new DeviceItem(deviceObj.optString("name"), node.macAddress, version, battery, online, onOff);
                                    // 如果是当前直连设备，将其放在队列头
                                    if (node.macAddress.equals(LDSMeshUtil.getCurConnectedDeviceMac())) {
                                        devices.add(0, deviceItem);
                                    } else {
                                        devices.add(deviceItem);
                                    }
                                }
                            }
                        }

                    }
                    // 更新适配器数据
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    updateMeshStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage("evaluateJavascript exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Appends one line to the on-screen log, makes the log area visible and also passes the line
     * to MeshLog. The text keeps growing until a new battery-record run clears it.
     */
    public void appendLog(String msg) {
        resultLayout.setVisibility(View.VISIBLE);
        resultText.setText(resultText.getText().toString() + "\n" + msg);
        MeshLog.logBatteryChargeRecord(msg);
    }

    // 获取电量充放电记录
    public void fetchBatteryChargeRecord(String mac, int index) {
        appendLog("getBatteryChargeRecord mac:" + mac + ",index:" + index);
        SIGMesh.getInstance().getBatteryChargeRecord(mac, index, new MeshCustomcmdCallback<BatteryChargeRecordResponseWrap>() {
            @Override
            public void onFail(int resultCode, String msg, Object err) {
                appendLog("getBatteryChargeRecord failed:" + msg + ",data:" + err);
            }

            @Override
            public void onSuccess(BatteryChargeRecordResponseWrap data) {
                appendLog(data.toString());
                if (data.hasNext()) {
                    appendLog("-----------------------");
                    fetchBatteryChargeRecord(mac, data.nextIndex());
                } else {
                    appendLog("已获取完数据");
                }
            }
        });
    }

    @Override
    protected void init() {
        // Wires up the views and listeners. The adapter receives the devices list and this
        // activity as its action listener.
        statusText = findViewById(R.id.tv_mesh_status_info);
        recyclerView = findViewById(R.id.device_list_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeshDeviceAdapter(this, devices, this);
        recyclerView.setAdapter(adapter);
        batteryRecordButton = findViewById(R.id.batteryRecordFetchBtn);
        batteryRecordButton.setOnClickListener(this);
        findViewById(R.id.meshMore).setOnClickListener(this);
        findViewById(R.id.setConnectNode).setOnClickListener(this);

        resultText = findViewById(R.id.resultTv);
        resultLayout = findViewById(R.id.resultTvLayout);
        // Hiding the log area keeps its text, so the next appendLog shows it again with the old
        // lines.
        findViewById(R.id.hideResultTvBtn).setOnClickListener(v -> {
            resultLayout.setVisibility(View.GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Receives the tapped position and the full picker array: position 0 is the all-devices entry,
     * and positions from 1 on are MACs.
     */
    public interface ItemSelectListener {
        void onItemSelected(int which, String[] items);
    }

    /**
     * 获取在线设备列表
     *
     * @param listener 回调
     */
    public void fetchOnlineDevices(ItemSelectListener listener) {
        // Filled inside the callback, which runs after this method has returned.
        final List<String> onlineDeviceMacs = new ArrayList<>();
        AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getTopActivity(), "window.store.device.data", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONObject devicesMap = new JSONObject(value);
                    Iterator<String> keys = devicesMap.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject deviceObj = devicesMap.getJSONObject(key);
                        String mac = deviceObj.optString("mac");
                        // A device counts as online when the key is present, whatever its value.
                        if (deviceObj.has("bleMeshOnline")) {
                            onlineDeviceMacs.add(mac);
                        }
                    }
                    // Example: with online MACs m1 and m2 the array is [all-devices entry, m1,
                    // m2], so which 1 selects m1. The picker built next is kept in the shared
                    // dialog field.
                    String[] stringFinal = new String[onlineDeviceMacs.size() + 1];
                    stringFinal[0] = "所有在线设备";
                    System.arraycopy(onlineDeviceMacs.toArray(new String[0]), 0, stringFinal, 1, onlineDeviceMacs.size());
                    // 显示设备列表对话框
                    dialog = new AlertDialog.Builder(MeshDeviceListActivity.this)
                            .setTitle("")
                            .setItems(stringFinal, new ItemDialogClickListener(MeshDeviceListActivity.this, listener, stringFinal)).create();
                    dialog.show();
                } catch (Exception e) {
                    // A store value that is not JSON ends here with a message, and no picker is
                    // shown.
                    showMessage("exception:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Delivered only in debug builds, because onCreate registers with EventBus only then. The text
     * replaces the log content instead of appending, and the log area is not made visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleScanFailed(OtaTask bleScanFail) {
        if (bleScanFail.errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
            resultText.setText("Fails to start scan as BLE scan with the same settings is already started by the app.");
        } else {
            resultText.setText("Fails to start scan errorCode:" + bleScanFail.errorCode);
        }
    }

    /**
     * which 0 is the all-devices entry, and charge records can be read for one device at a time
     * only, so it just shows a toast.
     */
    private void onBatteryRecordDeviceSelected(int which, String[] stringFinal) {
        MeshLog.logBatteryChargeRecord("----debug界面获取电量记录---");
        if (which == 0) {
            ToastUtils.s(MeshDeviceListActivity.this, "请选择单设备查询充放电记录");
        } else {
            // Clears the log so each run shows only its own records.
            resultText.setText("");
            appendLog("获取中...");
            // The plain getter can return null for a MAC with no cache entry; that case is treated
            // like a device without charge-record support.
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(stringFinal[which]);
            if (deviceInfo != null && deviceInfo.supportBatteryChargeRecord) {
                fetchBatteryChargeRecord(stringFinal[which], 0);
            } else {
                appendLog(stringFinal[which] + " 不支持电量充放电记录");
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * which 0 overwrites mockDirectDevice with an empty string and reports it as cleared; any
     * other position stores the chosen MAC.
     */
    private void onConnectNodeDeviceSelected(int which, String[] stringFinal) {
        if (which == 0) {
            SharePreferenceUtils.setPrefString(MeshDeviceListActivity.this, "mockDirectDevice", "");
            ToastUtils.s(MeshDeviceListActivity.this, "已清除固定直连设备测试");
        } else {
            String mac = stringFinal[which];
            SharePreferenceUtils.setPrefString(MeshDeviceListActivity.this, "mockDirectDevice", mac);
            ToastUtils.s(MeshDeviceListActivity.this, "已选择固定设备:" + mac + "作为直连设备测试");
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The battery button is matched by reference and the others by view id. Both picker
        // buttons reuse fetchOnlineDevices with a different selection handler.
        if (v == batteryRecordButton) {
            fetchOnlineDevices((which, stringFinal) -> onBatteryRecordDeviceSelected(which, stringFinal));
        } else if (v.getId() == R.id.setConnectNode) {
            fetchOnlineDevices((which, stringFinal) -> onConnectNodeDeviceSelected(which, stringFinal));
        } else if (v.getId() == R.id.meshMore) {
            showMeshMenu();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface NumberSelectListener {
        void onValueSelected(int value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any earlier registration first, because EventBus throws when the same subscriber
        // registers twice. Registration then happens only in debug builds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (AppContextHolder.getInstance().isDebug()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onMoreClick(DeviceItem device) {
        // Lists the device's supported functions by name. Only the private group-control entry
        // leads further; any other entry just closes the list.
        List<DeviceFunction> supportedFunctions = device.getSupportedFunctions();
        // 检查设备是否支持任何功能
        if (supportedFunctions == null || supportedFunctions.isEmpty()) {
            Toast.makeText(this, "暂无功能支持", Toast.LENGTH_SHORT).show();
            return;
        }

        // 创建功能列表对话框
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(device.getMac());

        // 准备功能选项数组
        String[] functionNames = new String[supportedFunctions.size()];
        // functionNames keeps the order of supportedFunctions, so the tapped position indexes
        // both.
        for (int i = 0; i < supportedFunctions.size(); i++) {
            functionNames[i] = supportedFunctions.get(i).getFunction();
        }

        builder.setItems(functionNames, (dialog, which) -> {
            dialog.dismiss();
            // 处理功能选择
            if (supportedFunctions.get(which) == DeviceFunction.FUNCTION_PRIVATE_GROUP_CONTROL) {
                showDeviceIndexDialog(device);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });

        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * Shows a picker from 50 to 500 set to currentInterval and passes the confirmed value to
     * listener, which may be null. Cancelling reports nothing.
     */
    public void showIntervalPicker(int currentInterval, NumberSelectListener listener) {
        // 创建一个AlertDialog.Builder对象
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建一个NumberPicker对象
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_number_picker, null);
        NumberPicker numberPicker = dialogView.findViewById(R.id.number_picker);
        numberPicker.setMinValue(50);
        numberPicker.setMaxValue(500);
        numberPicker.setValue(currentInterval);

        // 设置AlertDialog.Builder对象的视图
        builder.setView(dialogView);

        // 设置确定按钮的点击事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取选中的值
                int selectedValue = numberPicker.getValue();
                // 回调选中的值
                if (listener != null) {
                    listener.onValueSelected(selectedValue);
                }
                // 关闭AlertDialog
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        // 设置取消按钮的点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭AlertDialog
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        // 显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示设备索引设置对话框
     *
     * @param device 当前操作的设备
     */
    public void showDeviceIndexDialog(DeviceItem device) {
        // Offers two actions for a device. The first entry shows the cached deviceIndex when it is
        // non-zero and otherwise offers to write the cloud-assigned index; the second toggles
        // on/off through private group control.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(device.getMac());
        DeviceInfoFileCacheInstance.DeviceInfo deviceInfoNotNull = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(device.getMac());
        // Read once when the dialog is built, so after a successful write the label changes only
        // when the dialog is opened again.
        final int deviceIndex = deviceInfoNotNull.cachePrivateGroupControlInfo.deviceIndex;
        // 准备功能选项数组
        String[] functionOptions = {
                deviceIndex != 0 ? "当前deviceIndex=" + deviceIndex : "点击设置deviceIndex为:" + deviceInfoNotNull.cachePrivateGroupControlInfo.cloudDeviceIndex,
                "控制onoff"
        };

        builder.setItems(functionOptions, (dialog, which) -> {
            onDeviceIndexOptionSelected(deviceIndex, deviceInfoNotNull, device, dialog, which);
        });

        builder.setPositiveButton("确定", null);
        builder.show();
    }

    private void onDeviceIndexOptionSelected(int deviceIndex, DeviceInfoFileCacheInstance.DeviceInfo deviceInfoNotNull, DeviceItem device, DialogInterface dialog, int which) {
        // Entry 0 acts only while no index is set. Tapping it when an index already exists does
        // nothing beyond analytics tracking.
        if (which == 0 && (deviceIndex == 0)) {
            // 设置设备索引
            if (deviceInfoNotNull.cachePrivateGroupControlInfo.cloudDeviceIndex != 0) {
                // The node's mesh address is looked up by MAC in the SDK node list, and
                // DeviceIndexCallback reports the result as a toast.
                SIGMesh.getInstance().setPrivateDeviceIndex(LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, device.getMac()), deviceInfoNotNull.cachePrivateGroupControlInfo.cloudDeviceIndex, new DeviceIndexCallback(MeshDeviceListActivity.this));
            } else {
                Toast.makeText(this, "设置失败,云端分配deviceIndex有误,不能为0", Toast.LENGTH_LONG).show();
            }
        } else if (which == 1) {
            // 控制onoff
            Set<Integer> deviceIndexes = new HashSet<>();
            // The set holds the device's cached index even when that index is 0.
            deviceIndexes.add(deviceIndex);

            Set<String> deviceMacList = new HashSet<>();
            deviceMacList.add(device.getMac());
            String curConnectedDeviceMac = LDSMeshUtil.getCurConnectedDeviceMac();
            // Extended control depends on whether the directly connected device supports mesh
            // extend, not on the target device.
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfoNotNull1 = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(curConnectedDeviceMac);
            if (deviceInfoNotNull1.supportMeshExtend) {
                // Sends the opposite of the shown state: switch state 0 sends 1, and any other
                // state sends 0.
                deviceMeshExtendControl(deviceMacList, deviceIndexes, device.getSwitchState() == 0 ? 1 : 0);
            } else {
                Toast.makeText(MeshDeviceListActivity.this, "controlGroup 直连设备不支持扩展广播，不判断自定义组控", Toast.LENGTH_LONG).show();
            }
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }


    /**
     * Forwards the target MACs, the indexes and the on/off value to the SDK, together with the
     * fixed 4096 argument and the debug tag.
     */
    private void deviceMeshExtendControl(final Set<String> macList, Set<Integer> deviceIndexes, int onOff) {
        SIGMesh.getInstance().controlDeviceByPriviteControlGroup(4096, onOff, macList, deviceIndexes, "debug");
    }

    /**
     * Edits two OTA preferences at once: meshOTAInterval from 50 to 500 with default 200, and
     * meshOTASpeed from 80 to 200 with default 80. Only confirming saves, and it saves both
     * values.
     */
    public void showOtaParamDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建一个NumberPicker对象
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_number_picker2, null);
        final NumberPicker numberPicker = dialogView.findViewById(R.id.numberPickerInterval);
        numberPicker.setMinValue(50);
        numberPicker.setMaxValue(500);
        numberPicker.setValue(SharePreferenceUtils.getPrefInt(MeshDeviceListActivity.this, "meshOTAInterval", 200));

        final NumberPicker npSpeed = dialogView.findViewById(R.id.numberPickerSpeed);
        npSpeed.setMinValue(80);
        npSpeed.setMaxValue(200);
        npSpeed.setValue(SharePreferenceUtils.getPrefInt(MeshDeviceListActivity.this, "meshOTASpeed", 80));

        // 设置AlertDialog.Builder对象的视图
        builder.setView(dialogView);

        // 设置确定按钮的点击事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取选中的值
                int selectedValue = numberPicker.getValue();
                SharePreferenceUtils.setPrefInt(MeshDeviceListActivity.this, "meshOTAInterval", selectedValue);
                // 关闭AlertDialog
                dialog.dismiss();

                int pckSpeedSelectedValue = npSpeed.getValue();
                SharePreferenceUtils.setPrefInt(MeshDeviceListActivity.this, "meshOTASpeed", pckSpeedSelectedValue);
                // 关闭AlertDialog
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        // 设置取消按钮的点击事件
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 关闭AlertDialog
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });

        // 显示AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Holds the most recent dialog from fetchOnlineDevices, showMessageDialog or showMeshMenu.
     * Each one overwrites it, so a later dismiss reaches only the last dialog stored.
     */
    AlertDialog dialog;

    public void showMessageDialog(String message) {
        dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message).create();
        dialog.show();
    }

    /**
     * 更新Mesh网络状态显示
     * 显示当前网络状态、设备总数和在线设备数量
     */
    private void updateMeshStatus() {
        // Builds the status line from the adapter's list: connection state, total and online
        // counts, and a red clickable tail that opens a summary of private group-control support.
        // Any exception is printed and the line is left as it was.
        try {
            // 获取设备列表
            List<DeviceItem> currentDevices = adapter.getDevices();
            if (currentDevices == null) {
                return;
            }
            // 获取设备总数
            int totalCount = currentDevices.size();

            // 统计在线设备数量
            int onlineCount = 0;
            for (DeviceItem device : currentDevices) {
                if (device.isOnline()) {
                    onlineCount++;
                }
            }

            // 更新显示文本
            // 设置点击 text 可弹出 dialog,显示自定义组控支持情况
            String text = "Mesh网络状态: " + (SIGMesh.getInstance().hasConnected() ? "在线" : "离线") +
                    " | 设备总数: " + totalCount + " | 在线设备: " + onlineCount + " ";
            // The tail is four characters long, so the spans below cover text.length() to
            // text.length() + 4. With a 40-character text they cover positions 40 to 44.
            SpannableStringBuilder spannableTextNew = new SpannableStringBuilder(text + "更多信息");

            // 统计设备支持情况
            int supported = 0;
            int unsupported = 0;
            StringBuilder unsupportedDevices = new StringBuilder();
            for (DeviceItem device : currentDevices) {
                // Support is decided by the cached group-control info for each MAC. The names of
                // unsupported devices are joined with a line break and indentation for the summary
                // dialog.
                DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(device.getMac());
                if (deviceInfo.cachePrivateGroupControlInfo.deviceSupportedV1((device.getMac()))) {
                    supported++;
                } else {
                    unsupported++;
                    if (unsupportedDevices.length() > 0) {
                        unsupportedDevices.append(", \n \t \t");
                    }
                    unsupportedDevices.append(device.getName()).append("(").append(device.getMac()).append(")");
                }
            }
            // Copied into effectively final locals so the anonymous span can capture them. The
            // summary therefore shows the counts from when the line was built, not from when it is
            // clicked.
            int finalSupported = supported;
            int finalUnsupported = unsupported;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击事件处理
                    StringBuilder content = new StringBuilder();
                    content.append("自定义组控支持情况:\n");
                    if (finalSupported > 0) {
                        content.append("\t").append(finalSupported).append("个设备支持");
                        content.append("\n");
                    }
                    if (finalUnsupported > 0) {
                        content.append("\t").append(finalUnsupported).append("个设备不支持: \n");
                        content.append("\t \t").append(unsupportedDevices);
                        content.append("\n");
                    }
                    showMessageDialog(content.toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置文字的颜色
                    ds.setColor(Color.RED);
                    // 设置是否有下划线
                    ds.setUnderlineText(false);
                }
            };
            // The colour is set both by this span and in updateDrawState, which also removes the
            // default link underline.
            spannableTextNew.setSpan(new ForegroundColorSpan(Color.RED), text.length(), text.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableTextNew.setSpan(clickableSpan, text.length(), text.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is set right after this, so that the ClickableSpan receives taps.
            statusText.setText(spannableTextNew);
            //开始响应点击事件
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * closeGroupFix is read once when the menu is built, and entry 1 stores its negation. The
     * label and the toast both describe the action taken, so while the flag is false they speak of
     * turning the fix off.
     */
    public void showMeshMenu() {
        boolean closeGroupFix = SharePreferenceUtils.getPrefBoolean(MeshDeviceListActivity.this, "closeGroupFix", false);
        String[] functionOptions = {
                "meshOTA参数设置",
                closeGroupFix ? "开启自动修复mesh本地组功能" : "关闭自动修复mesh本地组功能",
                "设置mesh长广播autoplay灯效下发间隔"
        };
        // 显示功能菜单对话框
        dialog = new AlertDialog.Builder(MeshDeviceListActivity.this)
                .setTitle("")
                .setItems(functionOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showOtaParamDialog();
                        } else if (which == 1) {
                            SharePreferenceUtils.setPrefBoolean(MeshDeviceListActivity.this, "closeGroupFix", !closeGroupFix);
                            ToastUtils.s(MeshDeviceListActivity.this, "已" + (closeGroupFix ? "开启自动修复mesh本地组功能" : "关闭自动修复mesh本地组功能"));
                        } else if (which == 2) {
                            // Defaults to 255 when nothing is stored yet. A confirmed picker value
                            // overwrites autoplayInterval.
                            int currentInter = SharePreferenceUtils.getPrefInt(MeshDeviceListActivity.this, "autoplayInterval", 255);
                            showIntervalPicker(currentInter, new NumberSelectListener() {
                                @Override
                                public void onValueSelected(int value) {
                                    SharePreferenceUtils.setPrefInt(MeshDeviceListActivity.this, "autoplayInterval", value);
                                    ToastUtils.s(MeshDeviceListActivity.this, "设置成功");
                                }
                            });
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).create();
        dialog.show();
    }
}
