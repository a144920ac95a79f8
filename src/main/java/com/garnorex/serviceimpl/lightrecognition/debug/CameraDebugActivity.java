/*
 * Debug screen that shows what the camera reports it can do and lets the user pick a manual ISO
 * and shutter speed and turn saving of debug images on or off. refreshViews queries CameraSettings
 * for support and the resolved config, then fills the labels and spinners from them. saveConfig
 * writes the choices back through CameraSettings. When saving images needs a storage permission
 * that is missing, the save stops and resumes in onRequestPermissionsResult. Reset clears the
 * stored settings and runs refreshViews again. The spinner positions index straight into
 * isoOptions and shutterOptions, so those lists must stay in step with the adapters.
 */
package com.garnorex.serviceimpl.lightrecognition.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.garnorex.serviceimpl.lightrecognition.camera.CameraSettings;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Collections;
import java.util.List;

/**
 * Registers the screen with ARouter under this path, so other code can open it by the path string.
 */
@Route(path = "/lightrecognition/camera_debug")
public class CameraDebugActivity extends AppCompatActivity {

    /**
     * Capability snapshot from the last refreshViews. saveConfig and the permission-denied branch
     * read it, so refreshViews must run before either one, as onCreate makes sure.
     */
    private CameraSettings.CameraSupport cameraInfo;
    /**
     * Starts empty and is replaced on every refresh. Item i is the value behind spinner position
     * i, because the adapter is built from the formatted form of this same list in the same order.
     */
    private List<Integer> isoOptions = Collections.emptyList();
    private List<Long> shutterOptions = Collections.emptyList();

    private TextView cameraIdText;
    private TextView manualSensorText;
    private TextView isoRangeText;
    private TextView shutterRangeText;
    private TextView currentConfigText;
    private Spinner isoSpinner;
    private Spinner shutterSpinner;
    private CheckBox saveBitmapCheckBox;
    private Button saveButton;
    private Button resetButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_debug);
        cameraIdText = findViewById(R.id.tv_camera_id);
        manualSensorText = findViewById(R.id.tv_manual_support);
        isoRangeText = findViewById(R.id.tv_iso_range);
        shutterRangeText = findViewById(R.id.tv_shutter_range);
        currentConfigText = findViewById(R.id.tv_current_config);
        isoSpinner = findViewById(R.id.spinner_iso);
        shutterSpinner = findViewById(R.id.spinner_shutter);
        saveBitmapCheckBox = findViewById(R.id.cb_save_debug_bitmap);
        saveButton = findViewById(R.id.btn_save_camera_config);
        resetButton = findViewById(R.id.btn_reset_camera_config);
        findViewById(R.id.btn_camera_debug_back).setOnClickListener(this::onBackClicked);
        saveButton.setOnClickListener(this::onSaveClicked);
        resetButton.setOnClickListener(this::onResetClicked);
        // Runs after every view field is bound, because refreshViews writes into all of them.
        refreshViews();
    }

    /**
     * Re-queries support and re-resolves the config on every call, so after a reset the screen
     * shows freshly derived values rather than cached ones.
     */
    private void refreshViews() {
        cameraInfo = CameraSettings.querySupport(this);
        CameraSettings.CaptureConfig config = CameraSettings.resolveCaptureConfig(this, cameraInfo);
        isoOptions = cameraInfo.getIsoValues();
        shutterOptions = cameraInfo.getShutterSpeedNsValues();
        cameraIdText.setText("Camera ID: " + valueOrDash(cameraInfo.getCameraId()));
        manualSensorText.setText("Manual sensor: " + (cameraInfo.isManualSensorSupported() ? "supported" : "unsupported"));
        isoRangeText.setText("ISO range: " + CameraSettings.formatRange(cameraInfo.getIsoRange()));
        shutterRangeText.setText("Shutter range(ns): " + CameraSettings.formatRange(cameraInfo.getShutterSpeedNsRange()));
        // Runs after isoOptions and shutterOptions are assigned, because the setup methods build
        // their adapters from those fields.
        setupIsoSpinner(config.getIso());
        setupShutterSpinner(config.getShutterSpeedNs());
        saveBitmapCheckBox.setChecked(CameraSettings.isSaveDebugBitmap(this));
        boolean supported = cameraInfo.isSupported();
        // On an unsupported device the spinners are still filled with whatever lists the support
        // object returned, but they are disabled so the user cannot change them.
        isoSpinner.setEnabled(supported);
        shutterSpinner.setEnabled(supported);
        if (supported) {
            updateCurrentConfigText(config);
        } else {
            String errorMessage = cameraInfo.getErrorMessage();
            // A null or empty error message is replaced by a fixed fallback text.
            if (errorMessage == null || errorMessage.length() == 0) {
                errorMessage = "当前设备不支持手动 ISO/快门控制";
            }
            currentConfigText.setText(errorMessage + ", save image: " + (CameraSettings.isSaveDebugBitmap(this) ? "on" : "off"));
        }
    }

    private void setupIsoSpinner(Integer currentIso) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                CameraSettings.formatIsoList(isoOptions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        isoSpinner.setAdapter(adapter);
        // Selection is set only for a non-empty list, since an empty adapter has no valid index.
        if (!isoOptions.isEmpty()) {
            isoSpinner.setSelection(CameraSettings.indexOfIso(isoOptions, currentIso));
        }
    }

    private void setupShutterSpinner(Long currentShutterSpeedNs) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                CameraSettings.formatShutterSpeedNsList(shutterOptions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shutterSpinner.setAdapter(adapter);
        if (!shutterOptions.isEmpty()) {
            shutterSpinner.setSelection(CameraSettings.indexOfShutterSpeedNs(shutterOptions, currentShutterSpeedNs));
        }
    }

    private void saveConfig() {
        // Returns before anything is stored. The save runs again from onRequestPermissionsResult
        // if the permission is granted, so until then neither the checkbox state nor the ISO and
        // shutter choices are saved.
        if (saveBitmapCheckBox.isChecked() && !hasStoragePermission()) {
            requestStoragePermission();
            return;
        }
        // Stored before the support check, so the image-saving flag persists even on devices
        // without manual control.
        CameraSettings.setSaveDebugBitmap(this, saveBitmapCheckBox.isChecked());
        if (!cameraInfo.isSupported()) {
            // Passing a null ISO and shutter makes updateCurrentConfigText show the auto text.
            updateCurrentConfigText(new CameraSettings.CaptureConfig(null, null));
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // A spinner reports a negative position when nothing is selected, for example when its
        // list came back empty.
        if (isoSpinner.getSelectedItemPosition() < 0 || shutterSpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(this, "当前设备不支持保存手动参数", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads the values by position: choosing the third ISO entry reads isoOptions.get(2),
        // which is valid only while the adapter and the list share their order.
        int iso = isoOptions.get(isoSpinner.getSelectedItemPosition());
        Long shutterSpeedNs = shutterOptions.get(shutterSpinner.getSelectedItemPosition());
        CameraSettings.saveCaptureConfig(this, iso, shutterSpeedNs);
        updateCurrentConfigText(new CameraSettings.CaptureConfig(iso, shutterSpeedNs));
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
    }

    private void updateCurrentConfigText(CameraSettings.CaptureConfig config) {
        // If either value is null, the screen shows auto. Otherwise the label says whether the
        // values come from a saved config or from the nearest default.
        if (config.getIso() == null || config.getShutterSpeedNs() == null) {
            currentConfigText.setText("Current: auto, save image: " + (CameraSettings.isSaveDebugBitmap(this) ? "on" : "off"));
            return;
        }
        String source = CameraSettings.hasSavedConfig(this) ? "saved" : "nearest default";
        currentConfigText.setText("Current(" + source + "): "
                + CameraSettings.formatIso(config.getIso())
                + ", " + CameraSettings.formatShutterSpeedNs(config.getShutterSpeedNs())
                + ", save image: " + (CameraSettings.isSaveDebugBitmap(this) ? "on" : "off"));
    }

    private boolean hasStoragePermission() {
        // From Android 10 (Q) on, this returns true without checking anything. Below that, it
        // needs the WRITE_EXTERNAL_STORAGE grant.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        // The request code 1002 is matched in onRequestPermissionsResult to route the answer back
        // to the save.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            // An empty grantResults array, as when the request is interrupted, is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the whole save again; the permission check now passes, so the flow carries
                // on to store the settings.
                saveConfig();
            } else {
                // On denial, the checkbox is unticked, false is stored and the config is
                // redisplayed, using the cameraInfo snapshot from the last refresh.
                saveBitmapCheckBox.setChecked(false);
                CameraSettings.setSaveDebugBitmap(this, false);
                updateCurrentConfigText(CameraSettings.resolveCaptureConfig(this, cameraInfo));
                Toast.makeText(this, "未授予存储权限，已关闭保存图像", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String valueOrDash(String value) {
        return value == null ? "-" : value;
    }

    private void onBackClicked(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onSaveClicked(View view) {
        saveConfig();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onResetClicked(View view) {
        // Clears first and then refreshes, so the views show values re-resolved from defaults
        // rather than the old selections.
        CameraSettings.clearSettings(this);
        refreshViews();
        Toast.makeText(this, "已恢复默认参数", Toast.LENGTH_SHORT).show();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
