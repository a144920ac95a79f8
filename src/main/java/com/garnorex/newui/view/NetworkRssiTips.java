package com.garnorex.newui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnorex.R;

/**
 * Network strength over the video: the camera's Wi-Fi RSSI as a word (good, weak, poor).
 */
public class NetworkRssiTips extends FrameLayout {

    private final TextView tipView;
    private String rssi;

    public NetworkRssiTips(Context context) {
        this(context, null);
    }

    public NetworkRssiTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView);
    }

    public void init() {
        tipView.setText("");
    }

    /** rssi in dBm as the camera reports it: above -60 good, above -75 weak, else poor. */
    public void setNetworkRssiTipState(String rssi) {
        this.rssi = rssi;
        refresh();
    }

    public void refresh() {
        int value;
        try {
            value = Integer.parseInt(rssi);
        } catch (Exception e) {
            tipView.setText("");
            return;
        }
        if (value > -60) {
            tipView.setText(R.string.lds_wifi_strength_good);
        } else if (value > -75) {
            tipView.setText(R.string.lds_wifi_strength_tips_title_weak);
        } else {
            tipView.setText(R.string.lds_wifi_strength_tips_title_poor);
        }
    }

    public String getTipText() {
        return tipView.getText().toString();
    }

    /** Shows the bar again after a layout change. */
    public void c() {
        setVisibility(VISIBLE);
        refresh();
    }

    public void hideTip() {
        tipView.setText("");
    }

    public void hide() {
        setVisibility(GONE);
    }
}
