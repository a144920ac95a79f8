/*
 * Shows a list of DeviceItem rows, combining each item's own fields with the cached device-info
 * record for its MAC and the current mesh connection state. onBindViewHolder fills a reused
 * DeviceViewHolder and wires three actions. The switch updates the item, rebinds the row and sends
 * a control command. The more button passes the item to the optional DeviceActionListener. The
 * info text opens a dialog of seven feature flags. Each action also reports the clicked view to
 * the analytics helper.
 */
package com.garnorex.serviceimpl.shake;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.util.LDSMeshUtil;

public class MeshDeviceAdapter extends RecyclerView.Adapter<MeshDeviceAdapter.DeviceViewHolder> {

    /**
     * Stored by reference, so getDevices returns the same list; each element is cast to DeviceItem
     * when bound.
     */
    private List devices;
    private Context context;
    /**
     * May be null; handleMoreClick checks it before calling.
     */
    private DeviceActionListener listener;

    /**
     * Receives the row's item rather than its position.
     */
    public interface DeviceActionListener {
        void onMoreClick(DeviceItem device);
    }

    public MeshDeviceAdapter(Context context, List devices, DeviceActionListener listener) {
        this.context = context;
        this.devices = devices;
        this.listener = listener;
    }



    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the row layout's params apply.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_mesh_device, parent, false);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, final int position) {
        final DeviceItem device = (DeviceItem) devices.get(position);

        // 设置设备信息
        holder.bluetoothIcon.setVisibility(device.getMac().equals(LDSMeshUtil.getCurConnectedDeviceMac())?View.VISIBLE:View.GONE);
        holder.macText.setText(device.getMac());
        holder.nameText.setText(device.getName()); // 设置设备名称
        holder.versionText.setText("版本: " + (TextUtils.isEmpty(device.getVersion()) ? "" : device.getVersion()));
        // A battery of -1 leaves the value blank: 80 gives "电量: 80%", while -1 gives "电量: ".
        holder.batteryText.setText("电量: " + (device.getBattery() != -1 ? device.getBattery() + "%" : ""));
        // Online text needs both a live mesh connection and the item's flag. The icon and switch
        // below check only the item flag, so a disconnected mesh can show an online icon beside
        // offline text.
        holder.onlineStatusText.setText(SIGMesh.getInstance().hasConnected() && device.isOnline() ? "在线" : "离线");

        //设备缓存信息
        DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(device.getMac());
        // Unsupported devices always get the label in red. Supported devices show it only when
        // they are the connected device; otherwise it is hidden.
        if (!deviceInfo.supportMeshExtend) {
            holder.extendBcText.setVisibility(View.VISIBLE);
            //设置为红色
            SpannableStringBuilder spannable = new SpannableStringBuilder("不支持扩展广播");
            // End index 7 equals the length of the seven-character text, so the red span covers
            // the whole label.
            spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.extendBcText.setText(spannable);
        } else {
            if (device.getMac().equals(LDSMeshUtil.getCurConnectedDeviceMac())) {
                holder.extendBcText.setVisibility(View.VISIBLE);
                holder.extendBcText.setText("支持扩展广播");
            } else {
                holder.extendBcText.setVisibility(View.GONE);
            }
        }
        // The protocol version comes from the cache record, not from the item.
        holder.protocolText.setText(String.format(("协议版本:%d"), deviceInfo.cacheVersion.protocolVersion));


        // 设置状态图标
        if (device.isOnline()) {
            holder.statusIcon.setImageResource(R.drawable.shape_circle_online);
        } else {
            holder.statusIcon.setImageResource(R.drawable.shape_circle_offline);
        }
        // 设置开关状态
        if (device.isOnline()) {
            holder.switchOnOff.setEnabled(true);
        } else {
            holder.switchOnOff.setEnabled(false);
        }
        // Only state 1 counts as on; any other value leaves the switch unchecked.
        boolean isOn = device.getSwitchState() == 1;
        // 先移除复用视图上旧的监听，避免 setChecked 触发上一个设备的控制
        holder.switchOnOff.setOnCheckedChangeListener(null);
        holder.switchOnOff.setChecked(isOn);

        // 开关监听
        holder.switchOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 处理开关状态变化
            handleSwitchChanged(device, position, buttonView, isChecked);
        });

        // 更多按钮监听
        holder.moreOptText.setOnClickListener(v -> {
            // 处理更多选项
            handleMoreClick(device, v);
        });

        // deviceInfo was read during this bind, so the dialog shows the flags as of that moment.
        holder.moreInfoText.setOnClickListener(v -> {
            //弹窗显示设备支持的功能
            showFunctionDialog(device, deviceInfo, v);
        });

    }


    /**
     * The item is updated before notifyItemChanged so the rebind reads the new state and keeps the
     * switch in step. The control command then goes out with the MAC and 1 or 0. Tracking runs
     * after the try whether or not it threw.
     */
    private void handleSwitchChanged(DeviceItem device, int position, CompoundButton buttonView, boolean isChecked) {
        // 实现开关逻辑
        try {
            device.setSwitchState(isChecked ? 1 : 0);
            notifyItemChanged(position);
            SIGMesh.getInstance().controlDevice(device.getMac(), 4096, (Integer) (isChecked ? 1 : 0), false);
        } catch (Exception e) {
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    private void handleMoreClick(DeviceItem device, View v) {
        if (listener != null)
            listener.onMoreClick(device);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Takes the dialog's context from the clicked view, so it needs no adapter state and can be
     * static.
     */
    private static void showFunctionDialog(DeviceItem device, DeviceInfoFileCacheInstance.DeviceInfo deviceInfo, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle(device.getMac());

        // Labels and the flags below are paired by index, so both must keep the same order and
        // length.
        String[] functions = {
                "充放电记录",
                "Mesh扩展广播",
                "Lua灯效",
                "Mesh批量OTA",
                "自定义组控",
                "自定义组控V2(音乐律动/lightShow)",
                "幻彩灯效"
        };

        // 检查支持的功能
        boolean[] supportedFunctions = new boolean[functions.length];
        supportedFunctions[0] = deviceInfo.supportBatteryChargeRecord;
        supportedFunctions[1] = deviceInfo.supportMeshExtend;
        supportedFunctions[2] = deviceInfo.supportLuaLightEngine;
        supportedFunctions[3] = deviceInfo.supportMeshOTA;
        supportedFunctions[4] = deviceInfo.cachePrivateGroupControlInfo.support;
        supportedFunctions[5] = deviceInfo.cachePrivateGroupControlInfo.supportMusicRhythmLightShow;
        supportedFunctions[6] = deviceInfo.supportMultipointLuaEffect;

        CharSequence[] dialogItems = new CharSequence[functions.length];
        for (int i = 0; i < functions.length; i++) {

            // Each label gets a check or cross by its flag; for example, a supported battery
            // record gives "✓ 充放电记录".
            dialogItems[i] = (supportedFunctions[i] ? "✓ " : "✗ ") + functions[i];
        }
        // No item listener is set, so the list only displays the flags.
        builder.setItems(dialogItems, null);

        builder.setPositiveButton("确定", null);
        builder.show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return devices != null ? devices.size() : 0;
    }

    public List getDevices() {
        return devices;
    }

    /**
     * Looks up every child view once per inflated row, so each bind reuses these references.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView macText;
        TextView nameText;
        TextView versionText;
        TextView batteryText;
        TextView onlineStatusText;
        TextView moreOptText;
        TextView protocolText;
        TextView extendBcText;
        ImageView statusIcon;
        Switch switchOnOff;
        TextView moreInfoText;
        ImageView bluetoothIcon;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            statusIcon = itemView.findViewById(R.id.iv_device_status);
            bluetoothIcon = itemView.findViewById(R.id.bluetooth_connected_iv);
            macText = itemView.findViewById(R.id.tv_mac_address);
            nameText = itemView.findViewById(R.id.tv_name);
            versionText = itemView.findViewById(R.id.tv_version);
            batteryText = itemView.findViewById(R.id.tv_battery);
            onlineStatusText = itemView.findViewById(R.id.tv_online_status);
            switchOnOff = itemView.findViewById(R.id.switch_onoff);
            protocolText = itemView.findViewById(R.id.tv_protocol_version);
            extendBcText = itemView.findViewById(R.id.tv_support_extendBc);
            moreInfoText = itemView.findViewById(R.id.tv_more_info);
            moreOptText = itemView.findViewById(R.id.more_opt);
        }
    }
}
