/*
 * Brightness entry of view type 10, holding a value plus device selections and control options.
 */
package com.garnorex.aichat.adapter;

import java.util.ArrayList;
import java.util.List;

public class BrightnessItem extends AdapterItem {
    public String type = "Brightness";
    public int value;
    public List<com.garnorex.aichat.view.DeviceBrightnessDialog.DeviceItem> selections = new ArrayList<>();
    public List<com.garnorex.aichat.aicontrol.AiControlData> options;

    /**
     * Clamps to 0–100 and returns this for chaining: 150 becomes 100, -5 becomes 0.
     */
    public BrightnessItem setValue(int value) {
        this.value = Math.max(0,Math.min(100,value));
        return this;
    }

    @Override
    public int getViewType() {
        return 10;
    }

}
