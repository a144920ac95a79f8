/*
 * Lets radar views carry a RadarPointBean that can be read or replaced.
 */
package com.garnorex.newui.view.radar;

import com.garnorex.smartcamera.kvswebrtc.beans.RadarPointBean;

public interface RadarDataHolder {
    RadarPointBean getData();

    void setData(RadarPointBean data);
}
