/*
 * Base type for rhythm transports. Subclasses must supply the single-device enable and theme
 * setters. Sending, the set-based V3 variants and listener registration default to doing nothing,
 * so a subclass overrides only what its transport supports.
 */
package com.garnorex.sender;

import com.garnorex.base.http.listener.HttpCallback;
import com.garnorex.lua.AudioFrameBatch;
import com.garnorex.serviceinterface.UdpService;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RhythmSender {

    public void sendRhythm(String action, JSONObject msg) {
    }

    public abstract void setRhythmEnable(String mac, String deviceId, byte value, HttpCallback callback);

    public void setRhythmEnableV3(Set device, byte value, JSONArray groups) {
    }

    public abstract void setRhythmTheme(String mac, String deviceId, int[] theme);

    public void setRhythmThemeV3(Set device, int[] theme) {
    }

    public void setMessageListener(AudioFrameBatch batch, UdpService.OnMessageAdapter adapter) {
    }
}
