/*
 * Holds one int duration, marked @Keep so shrinking leaves the field intact.
 */
package com.garnorex.ldslighteffect;

import androidx.annotation.Keep;

/**
 * 用于保存Lds LUA RT中manifest中的信息
 * */
public class LdsLeLuaRTManifest {
    @Keep public int duration;
}
