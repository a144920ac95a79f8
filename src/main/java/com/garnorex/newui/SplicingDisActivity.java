package com.garnorex.newui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnorex.bean.IpcDeviceBean;

/**
 * Splicing distance of a two-lens camera (extra "device"): shows the camera it is for.
 */
public class SplicingDisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpcDeviceBean device = getIntent().getParcelableExtra("device");
        TextView view = new TextView(this);
        view.setText(device != null ? device.name : "");
        setContentView(view);
    }
}
