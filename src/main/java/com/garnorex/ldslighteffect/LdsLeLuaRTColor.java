package com.garnorex.ldslighteffect;

import androidx.annotation.Keep;

/**
 * One RGB colour parameter handed to the Lds LUA RT engine (components 0-255).
 */
public class LdsLeLuaRTColor {
    @Keep
    public int r;
    @Keep
    public int g;
    @Keep
    public int b;

    public LdsLeLuaRTColor(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
