/*
 * Holds only string constants, with no state or methods: capitalized service identifiers first,
 * then lower-camel-case action names. Each is a static final String set from a literal, so Java
 * inlines its value into every class that reads it, and changing a value means recompiling those
 * classes too. Several identifiers differ only by letter case, so any lookup against them must
 * compare case-sensitively.
 */
package com.garnorex.bean;

public class Constants {

    public static final String SERVICE_THIRD_PARTY = "ThirdParty";
    public static final String SERVICE_EXTERNAL = "External";
    public static final String SERVICE_BUSINESS = "Business";
    public static final String SERVICE_STORAGE = "Storage";
    public static final String SERVICE_MAP = "Map";
    public static final String SERVICE_WEBVIEW = "WebView";
    /**
     * HTTP here and Http further down are two different values, as are TCP/Tcp, UDP/Udp and
     * MQTT/Mqtt; equals treats each pair as unequal, while equalsIgnoreCase would merge them.
     */
    public static final String SERVICE_HTTP = "HTTP";
    public static final String SERVICE_SYSTEM = "System";
    /**
     * The SERVICE_SYSTEM_ values switch to lower camel case, like the action names below, rather
     * than the capitalized form of the service identifiers.
     */
    public static final String SERVICE_SYSTEM_GETPHONEINFO = "getPhoneInfo";
    public static final String SERVICE_SYSTEM_GETPHONEID = "getPhoneIds";
    public static final String SERVICE_SYSTEM_SHOW_FLOAT_VIEW = "showFloatView";
    public static final String SERVICE_SYSTEM_DISMISS_FLOAT_VIEW = "dismissFloatView";
    public static final String SERVICE_SYSTEM_ONCLICK_FLOAT_VIEW = "onFloatViewClick";
    public static final String SERVICE_SYSTEM_KEYBORAD_CLOSE = "closeKeyboard";//隐藏键盘
    public static final String SERVICE_SYSTEM_KEYBOARD = "controlKeyboard";
    public static final String SERVICE_SYSTEM_DISSMISS_DIALOG = "dismissDialogs";
    /**
     * setLight and setBrightness carry the same comment but are distinct strings, so each matches
     * only its own exact text.
     */
    public static final String SERVICE_SYSTEM_SETLIGHT = "setLight"; // 设置屏幕亮度
    public static final String SERVICE_SYSTEM_SETBRIGHT = "setBrightness"; // 设置屏幕亮度
    public static final String SERVICE_SYSTEM_GETDEVID = "getDeviceID";
    public static final String SERVICE_THIRD_PARTY_STARTINIT = "startInit";
    public static final String SERVICE_SYSTEM_GOOGLE_AUTH = "googleFlipAuth"; // 谷歌授权
    public static final String SERVICE_SYSTEM_CLEAN_NOTIFICATION = "cleanPushNotification"; // 清除通知消息
    public static final String SERVICE_SYSTEM_SETBADGE_NUMBER = "setBadgeNumber"; // 设置应用角标数字
    public static final String SERVICE_SYSTEM_GETAPPCFG = "getAppConfig"; // 获取app 配置参数
    public static final String SERVICE_DEBUG = "Debug";
    public static final String SERVICE_LOGGER = "Logger";
    public static final String SERVICE_LOGGER2 = "Logger2";
    public static final String SERVICE_NAVIGATOR = "Navigator";
    public static final String SERVICE_CAMERA = "Camera";
    public static final String SERVICE_AUDIO_PLAYER = "AudioPlayer";
    public static final String SERVICE_PLAYER = "Player";
    public static final String SERVICE_XPLAYER = "XPlayer";
    public static final String SERVICE_MQTT = "MQTT";
    public static final String SERVICE_IM = "IM";
    public static final String SERVICE_TAB_BAR = "TabBar";
    public static final String SERVICE_TUTK = "TUTK";
    public static final String SERVICE_TCP = "TCP";
    public static final String SERVICE_TCP_NEW = "Tcp";
    public static final String SERVICE_UDP = "UDP";
    public static final String SERVICE_UDP_NEW = "Udp";
    public static final String SERVICE_STATUSBAR = "StatusBar";
    public static final String SERVICESD_CARD = "SDCard";
    /**
     * The value LiveAndPlayBack does not echo the constant name SERVICE_CLIENT, so search by value
     * when tracing where it is used.
     */
    public static final String SERVICE_CLIENT = "LiveAndPlayBack";
    public static final String SERVICE_SECUITY = "Security";
    public static final String SERVICE_APPSTORE = "AppStore";
    public static final String SERVICE_SIG_MESH = "SIGMesh";
    public static final String SERVICE_GEOLOCATION = "Geolocation";
    public static final String SERVICE_KVSWEBRTC = "KVSWebRTC";
    public static final String SERVICE_BODY_FAT_SCALE = "BodyFatScale"; // 体脂秤
    public static final String SERVICE_AICHAT = "AiChat";
    public static final String SERVICE_LIGHT_RECOGNITION = "LightRecognition";
    public static final String SERVICE_MUSIC_RHYTHM = "VoiceRhythm";
    public static final String SERVICE_SKIP_ROPE = "SkipRope"; // 智能跳绳
    public static final String SERVICE_WIFI = "WiFi";
    public static final String SERVICE_WIDGET_EXTENSION = "WidgetExtension";
    public static final String SERVICE_NATIVE_MQTT = "Mqtt";

    public static final String SERVICE_DEVICE = "Device";
    public static final String SERVICE_BLUETOOTH = "Bluetooth";
    /**
     * Bluetooth, Ble and BleBusiness are three different identifiers; none is a case variant of
     * another.
     */
    public static final String SERVICE_BLUETOOTH_NEW = "Ble";
    public static final String SERVICE_BLUETOOTH_BUSINESS = "BleBusiness";
    
    public static final String SERVICE_DATA_BASE = "DataBase";
    public static final String SERVICE_JSBridge = "JSBridge";
    public static final String SERVICE_Matter = "Matter";
    public static final String SERVICE_DATA = "PrivacyData";
    public static final String SERVICE_LOCATION = "Location";

    public static final String SERVICE_HTTP_NEW = "Http";

    public static final String SERVICE_ZENDESK = "Zendesk";
    /**
     * Although it sits among the service identifiers, this constant is named as an action and its
     * value, style, is lower case.
     */
    public static final String ACTION_STYLE = "style";

    // ACTION定义
    public static final String ACTION_INIT_LIBS = "initThirdPartyLibraries";
    /**
     * From here on the values are action names rather than service identifiers; like the
     * SERVICE_SYSTEM_ values, they are lower camel case.
     */
    public static final String ACTION_FULL_UPDATE = "fullUpdate";
    public static final String ACTION_GETRECORD = "getRecord";
    public static final String ACTION_ROTATE = "rotate";
    public static final String ACTION_SET_STATUS_BAR = "setStatusBar";
    /**
     * status and state are distinct values despite their similar names.
     */
    public static final String ACTION_STATUS = "status";
    public static final String ACTION_STATE = "state";
    public static final String ACTION_COLOR = "setColor";
    public static final String ACITON_GET_VIDEOSTREAM = "getVideoFileStream";
    public static final String ACTION_CONNECT_TOCLOUD = "connectToCloud";
    public static final String ACTION_DISCONNECT_CLOUD = "disconnectCloud";
    public static final String ACTION_SEND_TOCLOUD = "sendToCloud";
    public static final String ACTION_CONNECT_TODEVICE = "connectToDevice";
    public static final String ACTION_DISCONNECT_DEVICE = "disconnectDevice";
    public static final String ACTION_SEND_TODEVICE = "sendToDevice";
    /**
     * The ACTION_TCP_ values are generic verbs with no tcp in the text, so connect and connectipc
     * differ only by the ipc suffix; the same holds for disconnect and send.
     */
    public static final String ACTION_TCP_CONNECT = "connect";
    public static final String ACTION_TCP_CONNECTIPC = "connectipc";
    public static final String ACTION_TCP_DISCONNECT = "disconnect";
    public static final String ACTION_TCP_DISCONNECTIPC = "disconnectipc";
    public static final String ACTION_TCP_SEND = "send";
    public static final String ACTION_TCP_SENDIPC = "sendipc";
    /**
     * getConnectStatus is the only ACTION_TCP_ value that is not connect, disconnect or send, with
     * or without ipc.
     */
    public static final String ACTION_TCP_GETCONNECT_STATUS = "getConnectStatus";

}
