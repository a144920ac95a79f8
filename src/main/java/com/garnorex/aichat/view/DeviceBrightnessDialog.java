/*
 * Shows a dialog anchored to the bottom of the screen and stretched to its full width, listing
 * devices, each with a name and a brightness slider. The caller supplies rows through setDevices
 * and a listener through setOnBrightnessChangeListener, and the adapter reads the shared devices
 * list directly. Dragging a slider writes the new value into that device's own control data as it
 * moves. When tracking stops, the listener receives the device and that stored value, so the
 * dialog reports changes but does not apply them itself.
 */
package com.garnorex.aichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.aichat.R;
import com.garnorex.aichat.aicontrol.AiControlData;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceBrightnessDialog extends Dialog {
    /**
     * The adapter reads this list, and setDevices refills it instead of replacing it, so the
     * adapter always sees the current rows.
     */
    private List<DeviceItem> devices = new ArrayList<>();
    /**
     * Stays null until onCreate runs initViews, which is why setDevices checks it before
     * notifying.
     */
    private RecyclerView deviceList;
    private BrightnessChangeListener brightnessListener;

    public interface BrightnessChangeListener {
        void onBrightnessChanged(DeviceItem device, int brightness);
    }

    public static class DeviceItem {
        public String deviceId;
        public String deviceName;
        public AiControlData controlData;

        public DeviceItem(String deviceId, String deviceName, AiControlData controlData) {
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.controlData = controlData;
        }
    }

    public DeviceBrightnessDialog(Context context) {
        super(context, R.style.myDialogTheme2);
    }

    /**
     * Must run after setContentView, because each lookup here searches the inflated layout. The
     * window is pinned to the bottom and given the display width in pixels.
     */
    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        
        deviceList = findViewById(R.id.rv_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceList.setAdapter(new DeviceAdapter());

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = displayMetrics.widthPixels;
            getWindow().setAttributes(attributes);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Copies the given rows into the owned list, and null empties it. Calling this before the
     * dialog is shown still works: nothing is notified then, and the adapter created in onCreate
     * reads the filled list when it first lays out.
     */
    public void setDevices(List<DeviceItem> devices) {
        this.devices.clear();
        if (devices != null) {
            this.devices.addAll(devices);
        }
        if (deviceList != null && deviceList.getAdapter() != null) {
            deviceList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_brightness_list);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    public void setOnBrightnessChangeListener(BrightnessChangeListener listener) {
        this.brightnessListener = listener;
    }

    private class DeviceAdapter extends RecyclerView.Adapter {

        /**
         * The slider listener captures this row's item, so its callbacks write to and report the
         * device that was shown at bind time.
         */
        public void bindItem(DeviceViewHolder holder, int position) {
            DeviceItem item = devices.get(position);
            holder.nameView.setText(item.deviceName);
            // The slider starts at the device's stored Dimming value.
            holder.slider.setProgress(item.controlData.property.Dimming);
            holder.slider.setOnBrightnessChangeListener(new BrightnessSliderView.OnBrightnessChangeListener() {
                @Override
                public void onStopTracking() {
                    // Reports only when tracking stops. It carries the Dimming value last written
                    // by onProgressChanged, not every intermediate position.
                    if (brightnessListener != null) {
                        brightnessListener.onBrightnessChanged(item, item.controlData.property.Dimming);
                    }
                }

                @Override
                public void onStartTracking() {
                }

                @Override
                public void onProgressChanged(int brightness, boolean fromUser) {
                    // Only changes flagged as coming from the user are written back, so the value
                    // reported on stop is the last position the user dragged to.
                    if (fromUser) {
                        item.controlData.property.Dimming = brightness;
                    }
                }
            });
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_brightness, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DeviceViewHolder) holder, position);
        }

        /**
         * Keeps the name label and slider lookups so binding does not search the item view each
         * time.
         */
        class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            BrightnessSliderView slider;

            DeviceViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_device_name);
                slider = itemView.findViewById(R.id.brightness_slider);
            }
        }
    }
}
