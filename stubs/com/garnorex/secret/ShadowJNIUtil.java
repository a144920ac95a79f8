// Stand-in for the app's native library libJNIUtil (hidden strings, Android-only .so), as a Robolectric
// shadow (robolectric.properties: shadows=, instrumentedPackages=). Nothing is decoded: each getter
// returns the setting of the same name (prefs "JNIUtil.str", "JNIUtil.str2"), empty when unset.
package com.garnorex.secret;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIUtil.class)
public class ShadowJNIUtil {

    /** The class's static initializer less its System.loadLibrary: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() throws ReflectiveOperationException {
        java.lang.reflect.Constructor<JNIUtil> constructor = JNIUtil.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        java.lang.reflect.Field instance = JNIUtil.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    @Implementation
    protected String getStr() {
        return SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "JNIUtil.str", "");
    }

    @Implementation
    protected String getStr2() {
        return SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "JNIUtil.str2", "");
    }
}
