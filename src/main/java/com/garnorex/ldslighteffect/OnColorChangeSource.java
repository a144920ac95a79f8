/*
 * Lets a frame producer accept the listener that receives its colour output.
 */
package com.garnorex.ldslighteffect;

import com.garnorex.serviceinterface.LuaEffectService;

public interface OnColorChangeSource {
    void setOnColorChangeListener(LuaEffectService.OnColorChangeListener l);
}
