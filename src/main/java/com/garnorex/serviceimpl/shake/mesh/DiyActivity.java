/*
 * Screen that drives a DIY light show on one mesh group. Buttons, dialogs and the speed slider
 * each build a small JSON object and pass it to sendEffect. sendEffect adds the group id, stores
 * the payload in DiyLightShowWrapper and hands it to a new DiyLightShowHelper. Start sends a full
 * parameter set, stop asks SIGMesh to stop the group's rhythm, and the other controls send
 * single-field updates. The picked mode is kept in a field so a later start reuses it, and
 * direction picks go through DirectionListener back into sendEffect.
 */
package com.garnorex.serviceimpl.shake.mesh;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garnorex.serviceimpl.shake.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.lightshow.DiyLightShowHelper;
import fendevex.lightshow.DiyLightShowWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyActivity extends AppCompatActivity {

    private SeekBar speedSeekBar;
    private SeekBar brightnessSeekBar;
    private Button startButton;
    /**
     * sendEffect stamps every payload with this group, and the stop button passes the same id to
     * SIGMesh.
     */
    private String groupId = "1352296";
    /**
     * The mode dialog stores the picked mode here, and startEffect sends it (0 until one is picked).
     */
    private int mode;
    /**
     * Package-private so DirectionListener can change its label after a pick.
     */
    Button directionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_layout);
        startButton = findViewById(R.id.start_execute_btn);
        startButton.setOnClickListener((view) -> {
            startEffect();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.stop_execute_btn).setOnClickListener((view) -> {
            SIGMesh.getInstance().stopDiyRhythm(groupId);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.set_mode_btn).setOnClickListener((view) -> {
            // The position of the picked item becomes the numeric "mode" value, 0 to 5.
            new AlertDialog.Builder(DiyActivity.this).setItems(new String[]{"流水", "彩虹", "水滴", "渐变", "跳变", "呼吸"}, (dialogInterface, which) -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mode", which);
                    mode = which;
                    // Only mode 1 carries its own colour list; other modes send just the mode
                    // number.
                    if (which == 1) {
                        applyRainbowColors(jsonObject);
                    }
                    sendEffect(jsonObject);
                    dialogInterface.dismiss();
                } catch (Exception ignored) {
                }
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
            }).create().show();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        directionButton = findViewById(R.id.set_execute_direction);
        directionButton.setOnClickListener(view -> {
            showDirectionDialog(view);
        });
        speedSeekBar = findViewById(R.id.seekbar_spped);
        brightnessSeekBar = findViewById(R.id.seekbar_max_light);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Speed is sent once, when the finger is lifted, so dragging does not flood the mesh
            // with commands.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    int speed = seekBar.getProgress();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("speed", speed);
                    sendEffect(jsonObject);
                } catch (Exception ignored) {
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        findViewById(R.id.set_bg_btn).setOnClickListener((view) -> {
            try {
                JSONObject jsonObject = new JSONObject();
                // Sends only the background field; sendEffect adds the group id, so the payload
                // becomes {"backgroundColor":"#00FF00","groupId":...}.
                jsonObject.put("backgroundColor", "#00FF00");
                sendEffect(jsonObject);
            } catch (Exception ignored) {
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void showDirectionDialog(View view) {
        new AlertDialog.Builder(this).setItems(new String[]{"正向", "反向"}, new DirectionListener(this)).create().show();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Builds the complete effect: one red colour, black background, and a map from six device keys
     * to positions 0 to 5. It also sends the stored mode and fixed values for direction, speed and
     * maxDimming.
     */
    private void startEffect() {
        //发送设备参数
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("groupId", groupId);
            JSONArray colors = new JSONArray();
            colors.put(0, "#FF0000");
            jsonObject.put("colors", colors);
            jsonObject.put("backgroundColor", "#000000");
            JSONObject indexes = new JSONObject();
            indexes.put("1CD6BDE41F73", 0);
            indexes.put("1CD6BDE42AE1", 1);
            indexes.put("1CD6BDE431B3", 2);
            indexes.put("1CD6BDE42104", 3);
            indexes.put("1CD6BDE43566", 4);
            indexes.put("1CD6BDE42BDB", 5);
            jsonObject.put("index", indexes);
            // Direction is fixed at 0 and speed at 100 here, whatever was last picked in the
            // direction dialog or on the slider.
            jsonObject.put("mode", mode);
            jsonObject.put("direction", 0);
            jsonObject.put("speed", 100);
            jsonObject.put("maxDimming", 100);
            sendEffect(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * Every control funnels through here. Any exception, including from put or performEffect, is
     * swallowed, so a failed send leaves the UI unchanged.
     */
    public void sendEffect(JSONObject jsonObject) {
        try {
            // A new helper is built for each call, constructed with the current time in
            // milliseconds.
            DiyLightShowHelper diyLightShowHelper = new DiyLightShowHelper(System.currentTimeMillis());
            // This changes the caller's object in place, so even a one-field update such as
            // {"speed":50} leaves carrying the group id.
            jsonObject.put("groupId", groupId);
            // the helper goes on only while its request is the current light show
            DiyLightShowWrapper.getInstance().isStop = false;
            // The wrapper keeps the latest payload string; each call replaces the previous one.
            DiyLightShowWrapper.getInstance().data = jsonObject.toString();
            diyLightShowHelper.performEffect(jsonObject.toString(), new MeshCustomcmdCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onFail(int i, String s, Object o) {

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts seven colours into the "colors" key as #RRGGBB strings, replacing any colour list
     * already in the object.
     */
    public void applyRainbowColors(JSONObject jsonObject) {
        try {
            JSONArray colors = new JSONArray();
            int[] rainbowColors = {
                    Color.RED,
                    Color.rgb(255, 165, 0), // 橙色
                    Color.YELLOW,
                    Color.GREEN,
                    Color.BLUE,
                    Color.rgb(128, 0, 128), // 紫色
                    Color.rgb(255, 192, 203) // 粉色
            };

            // 将rainbowColors数组转换为JSONArray格式
            for (int i = 0; i < rainbowColors.length; i++) {
                // Masking with 0xFFFFFF drops the alpha byte. Color.rgb(255,165,0) is 0xFFFFA500,
                // which becomes 0xFFA500 and formats as "#FFA500".
                colors.put(i, String.format("#%06X", (0xFFFFFF & rainbowColors[i])));
            }
            jsonObject.put("colors", colors);
            MeshLog.logDiyLightShow("colors:" + jsonObject);
        } catch (Exception e) {
            MeshLog.logDiyLightShow("toRainbow exception:" + e.getMessage());
        }

    }
}
