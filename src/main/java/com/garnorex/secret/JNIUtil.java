package com.garnorex.secret;

/**
 * Strings kept in the native library (libJNIUtil.so), e.g. the local web server's credentials.
 */
public class JNIUtil {

    static {
        System.loadLibrary("JNIUtil");
    }

    private static final JNIUtil INSTANCE = new JNIUtil();

    public static JNIUtil getInstance() {
        return INSTANCE;
    }

    private JNIUtil() {
    }

    public native String getStr();

    public native String getStr2();
}
