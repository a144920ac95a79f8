package com.garnorex.newui.multiview;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnorex.bean.IpcDeviceBean;

import java.util.ArrayList;

/**
 * Several cameras side by side (extra "devices"; "current_device" first): one row per camera.
 */
public class MultiViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ArrayList<IpcDeviceBean> devices = getIntent().getParcelableArrayListExtra("devices");
        if (devices != null) {
            for (IpcDeviceBean device : devices) {
                TextView row = new TextView(this);
                row.setText(device.name);
                list.addView(row);
            }
        }
        setContentView(list);
    }
}
