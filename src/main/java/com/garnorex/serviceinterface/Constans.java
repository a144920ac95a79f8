package com.garnorex.serviceinterface;

/**
 * App-wide runtime state shared between modules, plus the IPC live-type names.
 */
public class Constans {
    /** IPC live protocol names, compared with the device's props.liveType. */
    public static final String IPC_LIVE_TYPE_TUTK = "TUTK";
    public static final String IPC_LIVE_TYPE_KVS = "KVS";
    public static final String IPC_LIVE_TYPE_LDS = "LDS";
    public static final String IPC_LIVE_TYPE_KVS_AND_LDS = "KVS_AND_LDS";

    /** True once the web page has reported its first render. */
    public static boolean isDidRender;
    /** True once the page has asked for the events it did not handle (didUnHandleEvents). */
    public static boolean isDidUnhandler;
    /** True while a user is logged in to the app. */
    public static boolean appLogin;

    /** Current user, copied from prefs "username" / "userId". */
    public static String userName;
    public static String userId;
    /** Host of the page the main WebView loads. */
    public static String hostname;
}
