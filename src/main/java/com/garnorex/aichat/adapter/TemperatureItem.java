/*
 * Temperature entry of view type 11 with a value and control options.
 */
package com.garnorex.aichat.adapter;

import java.util.List;

public class TemperatureItem extends AdapterItem {
    public String type = "Temperature";
    public int value;
    public List<com.garnorex.aichat.aicontrol.AiControlData> options;

    /**
     * Clamps to 2700–6500 and returns this: 2000 becomes 2700, 7000 becomes 6500.
     */
    public TemperatureItem setValue(int value) {
        this.value = Math.max(2700,Math.min(6500,value));
        return this;
    }

    @Override
    public int getViewType() {
        return 11;
    }

}
