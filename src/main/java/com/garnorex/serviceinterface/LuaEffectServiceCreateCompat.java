/*
 * Resolves a LuaEffectService through ARouter, falling back to reflective construction of the
 * bundled implementation.
 */
package com.garnorex.serviceinterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.ldslighteffect.serviceimpl.LuaEffectServiceImpl;

public class LuaEffectServiceCreateCompat {
    public static LuaEffectService getLuaEffectService() {
        LuaEffectService luaEffectService;
        try {
            luaEffectService = (LuaEffectService) ARouter.getInstance().navigation(LuaEffectService.class);
            if (luaEffectService == null) {
                // Reflective creation needs an accessible no-argument constructor on the
                // implementation class.
                luaEffectService = (LuaEffectService) LuaEffectServiceImpl.class.newInstance();
            }
            return luaEffectService;
        } catch (Exception e) {
            return null;
        }
    }
}
