/*
 * Collects string keys and integer codes in one constants class: service names, action names
 * grouped by service under comment headings, navigator route strings, cloud-record action names,
 * and numeric event and player status codes. It has only public static final fields and no
 * methods, so callers read the values statically without creating an instance. Every field is a
 * compile-time constant, and Java copies such constants into each class that reads them. A changed
 * value therefore reaches only the classes compiled again afterwards.
 */
package com.garnorex.bean;

public class H5ActionName {

    /**
     * _SERVICE and XP_SERVICE hold the same text, "Player", so they cannot be told apart by value,
     * and either one matches wherever the other would.
     */
    public static final String _SERVICE = "Player"; //xp的能力
    public static final String XP_SERVICE = "Player"; //xp的能力
    public static final String TUTK_SERVICE = "TUTK"; //tutk 能力

    public static final String SERVICE_DEVICE = "Device"; //设备能力

    //KVS
    public final static String SERVICE_KVSWEBRTC = "KVSWebRTC"; //KVS
    /**
     * The value "connect" is also used by ACTION_TUTK_CONNECT, and only the service name
     * (SERVICE_KVSWEBRTC or TUTK_SERVICE) separates the two. A single String switch cannot list
     * both constants as case labels, because Java rejects duplicate case values.
     */
    public final static String ACTION_KVS_CONNECT = "connect"; //KVS 连接视频
    public final static String ACTION_KVS_DISCONNECT = "disconnect"; //KVS 停止视频
    public final static String ACTION_KVS_CON_STATUSCHANGE = "onConnectionStatusChange"; //KVS 获取连接状态


    /***
     * device
     */
    public static final String ACTION_DEVICE_CONTROL = "control";                    //设备控制
    public static final String ACTION_MQTT_CHANGE = "mqttStatusChange";              //MQTT状态变化
    /**
     * xp player
     */
    public static final String ACTION_ADD_LIVE           = "start";                    //开始直播
    public static final String ACTION_ALERT              = "alertView";                // 弹框
    /**
     * ACTION_CAPTURE ("captureImage") and ACTION_SCREENSHOT ("screenshot") share a label but hold
     * different text, so they are two distinct keys, not aliases. The same holds for
     * ACTION_FACE_CAPTURE (one face) and ACTION_FACE_COLLECTION (several faces).
     */
    public static final String ACTION_CAPTURE            = "captureImage";             //截图
    public static final String ACTION_CLEAR_CACHE              = "clearCache";               //清除缓存
    public static final String ACTION_CONTROL            = "playControl";              //播放控制
    public static final String ACTION_CREATEPLAYER       = "createPlayer";             //创建播放器
    public static final String ACTION_DELETEEVENTLIST    = "deleteEventlist";          // 删除事件
    /**
     * String comparison in Java is exact and case-sensitive, so values such as "destory", "HUD",
     * "ROI", "MP4Record" and "ToShowSD" must stay exactly as written. Renaming a constant is
     * harmless, but editing its text changes the key itself.
     */
    public static final String ACTION_DESTORY            = "destory";                  //销毁定时器
    public static final String ACTION_DESTORYPLAYER      = "destroyPlayer";            // 销毁播放器
    public static final String ACTION_FACE_CAPTURE           = "faceCapture";          //拍摄人脸
    public static final String ACTION_FACE_COLLECTION           = "faceCollection";          //拍摄多个人脸
    public static final String ACTION_FULLSCREEN = "fullScreen";                                      //全屏
    public static final String ACTION_GETTIMELIST        = "getTimeList";              //添加时间集合
    public static final String ACTION_HIDDEN_LIVE         = "hidden";                   //关闭直播
    public static final String ACTION_HUD                = "HUD";
    public static final String ACTION_MP4RECORD          = "MP4Record";                //MP4录制
    public static final String ACTION_MUTE               = "mute";                     //静音
    public static final String ACTION_OPEN_ALBUM         = "openLocalAlbum";           //本地相册
    public static final String ACTION_POP                = "pop";                      //拆除页面
    public static final String ACTION_PTZCMD             = "PTZCommand";               //云台控制
    public static final String ACTION_PUSH               = "push";                     //页面跳转
    public static final String ACTION_RELEATEPLAYER      = "releasePlayer";            //释放播放器
    public static final String ACTION_RECONNECT          = "reconnect";              //重连
    public static final String ACTION_ROI                = "ROI";                      //roi
    public static final String ACTION_SAVEPIC            = "savePic";                  //下载图片
    public static final String ACTION_SCREENSHOT         = "screenshot";               //截图
    public static final String ACTION_SCREENSWITCH       = "screenSwitch";
    public static final String ACTION_SDRECORDLIST       = "getSDRecordList";          // 获取录像
    public static final String ACTION_SETPLAYERSKIN      = "setPlayerSkin";            //设置播放器皮肤
    public static final String ACTION_SHOW               = "show";                     //显示直播
    public static final String ACTION_SHOW_QUALITY = "showQuality";
    public static final String ACTION_HIDE_QUALITY = "hideQuality";
    public static final String ACTION_START_MUTICAMERA   = "startMutiCamera";          //多路播放
    public static final String ACTION_START_PLAY         = "startPlay";                //开始播放
    public static final String ACTION_START_RECORD       = "startRecord";              //开始录制
    public static final String ACTION_STOP_RECORD        = "stopRecord";               //停止录制
    /**
     * Pause and resume belong to recording, next to ACTION_START_RECORD and ACTION_STOP_RECORD,
     * yet their values are the bare words "pause" and "resume" with no record prefix.
     */
    public static final String ACTION_RECORD_PAUSE        = "pause";               //暂停录制
    public static final String ACTION_RECORD_RESUME        = "resume";               //恢复录制
    public static final String ACTION_TALK_DEVICE        = "talkToDevice";             //音频
    public static final String ACTION_TALK               = "startTalkBackServer";      //对讲开始
    /**
     * This is the counterpart of ACTION_TALK: "startTalkBackServer" starts talk-back and
     * "stopTalkBackServer" ends it. The constant is spelled ACITON_STOP_TALK, so search for that
     * spelling to find its users.
     */
    public static final String ACITON_STOP_TALK          = "stopTalkBackServer";       //对讲结束
    public static final String ACTION_THEMES             = "themesColor";              //主题切换
    public static final String ACTION_TOPLAYLIVE         = "toPlayLive";               //直播页面跳转
    public static final String ACTION_TOSHOWSD         = "ToShowSD";
    public static final String ACTION_FULL_UPDATE        = "fullUpdate";               //跳转固件全量升级
    public static final String ACTION_PARTIAL_UPDATE        = "partialUpdate";               //跳转固件差分升级
    public static final String ACTION_THINGUPDATE    = "thingUpdate";                 //跳转服务器包升级
    public static final String ACTION_JUMP_ALBUM    = "jumpToAlbum";                 //跳转到相册页面
    public static final String ACTION_GET_KEY_PARAMES    = "getKeyParames";                 //获取KEY 相关参数
    public static final String ACTION_GET_CLIENT_KEY_EXCHANGE    = "getClientKeyExchange";
    /***
     * tuktsdk
     */
    public static final String ACTION_TUTK_CONNECT  = "connect";                    //TUTK设备连接
    /***
     * navigator
     */
    public static final String SERVICE_NAVIGATOR         = "Navigator";                // 导航
    /**
     * Route values are dotted strings. Most start with "IPC.", but NETWORK_HELP uses "Network."
     * and CORE_HOME uses the lowercase "core.", so a check on the "IPC." prefix misses those two.
     * Constant names do not always repeat the prefix; for example, LIVE_SETTING is "IPC.setting".
     */
    public static final String LIVE_SETTING              = "IPC.setting";              //设置
    public static final String IPC_RADARMAP              = "IPC.radarMap";             // 雷达
    public static final String IPC_PAYMENT               = "IPC.payment";              //订单
    public static final String IPC_FAQ                   = "IPC.questionFAQ";          // FAQ
    public static final String IPC_HELP                  = "IPC.help";                 //帮助页面
    public static final String IPC_HOMEMONITORING        = "IPC.homeMonitoring";       //居家监控
    public static final String IPC_ROI_GUIDE             = "IPC.roiGuide";             //ROI说明页面
    public static final String IPC_TIMEALBUM             = "IPC.timeAlbum";            //时光相册页面
    public static final String IPC_SIGNALTEST            = "IPC.signalTest";           // 信号测试
    public static final String SECURITY_CAMERAS          = "IPC.securityCameras";      // 安全摄像头
    public static final String IPC_PETMONITORING         = "IPC.petMonitoring";        // 宠物检测
    public static final String LIVE_QUESTIONNAIRE        = "IPC.questionnaire";        // 调查问卷界面
    public static final String LIVE_PAGE                 = "IPC.live";                 // live页面跳转
    public static final String LIVE_OTA                  = "IPC.OTA";                  //固件升级
    public static final String IPC_DOOR_BELL             = "IPC.doorBell";             // 门铃
    public static final String LIVE_SDCARDERROR          = "IPC.sdCardErrorState";     // sd卡
    public static final String IPC_EVENT                 = "IPC.event";                // 事件
    /**
     * The text is "IPC.singleEvent", the single-event page, and it is kept apart from IPC_EVENT
     * ("IPC.event"). The constant name differs from its value.
     */
    public static final String IPC_SIGNAL_EVENT          = "IPC.singleEvent";          // 单个事件
    public static final String IPC_TIME_VIDEO            = "IPC.timelineVideo";        // 时光视频
    public static final String IPC_CLOUD_EVENTS          = "IPC.cloudEvents";
    public static final String NETWORK_HELP              = "Network.help";             // 网络帮助
    public static final String IPC_SPLICING_DIS          = "IPC.splicingDistance";     // 拼接距离
    public static final String IPC_SELECT_SERVICE          = "IPC.selectService";
    public static final String BATTERY_FAQ          = "IPC.BatteryFAQ";         // 电池型摄像头 faq
    public static final String CORE_HOME          = "core.home";        // tab页


    /**
     * lelecamera  云录像返回字段
     */
    public static final String GETRECORDS_DAY = "getRecordsWithDay";
    public static final String GETRECORDS_HOUR = "getRecordsWithHour";
    public static final String DELETE_RECORD = "deleteRecord";
    /**
     * TUTK event codes 1001 to 1004 lie well below the player status codes, which start at 10001.
     * The two sets therefore never share a value, even when both are read from one int.
     */
    public static final int TUTK_EVENT_CONNECT_STATE = 1001;
    public static final int TUTK_EVENT_GETRECORD_DAYS = 1002;
    public static final int TUTK_EVENT_GETRECORD_HOURS = 1003;
    public static final int TUTK_EVENT_DELETE_RECORDS = 1004;
    //PLAYER_CONTROL 返回的状态值
    public static final int PLAYER_PLAYING_STATUS            = 10001;            //播放中
    public static final int PLAYER_PAUSE_STATUS              = 10002;            //暂停
    public static final int PLAYER_PLAY_END_STATUS           = 10003;            //播放结束
    public static final int PLAYER_CAPATURE_IMAGE_SUCCESS    = 10004;            //截图成功
    public static final int PLAYER_MP4RECOR_START_STATUS     = 10005;            //开始录制
    public static final int PLAYER_MP4RECORD_END_STATUS      = 10006;            //结束录制
    public static final int PLAYER_MP4RECORD_SUCCESS         = 10007;            //录制成功
    public static final int PLAY_CHANGE_NEXTONE              = 10008;            // 下一个
    public static final int PLAY_CHANGE_LASTONE              = 10009;            // 上一个
    public static final int PLAYER_PLAYING_RECEIVE_FRAME     = 10012;             // 播放中接受到视频流信息
    public static final int PLAYER_LIVE_CLICK_OFFLINE        = 10015;            // 点击了离线刷新按钮
    public static final int PLAYER_LIVE_CLICK_STANDBY        = 10016;            // 点击了待机(休眠)按钮
    public static final int PLAYER_LIVE_SET_QUALITY          = 10017;             // 设置了视频质量
    public static final int PLAYER_LIVE_GET_QUALITY          = 10018;             // 获取特征值
    /**
     * Open and closed states use adjacent codes, open first: sound is 10019 then 10020, and alarm
     * is 10021 then 10022.
     */
    public static final int PLAYER_SOUND_STATUS_OPEN         = 10019;             // 开启声音
    public static final int PLAYER_SOUND_STATUS_CLOSED       = 10020;             // 关闭声音
    public static final int PLAYER_ALARM_STATUS_OPEN         = 10021;             // 开启报警开关
    public static final int PLAYER_ALARM_STATUS_CLOSED       = 10022;             // 关闭报警开关
    /**
     * These are declared out of numeric order: creation is 10027 and destruction is 10026, and the
     * talk-back codes 10013 and 10014 come after them. Match on the constants rather than on
     * declaration order or on ranges of values.
     */
    public static final int PLAYER_MUTI_STATUS_CREATED        = 10027;            //多路播放创建播放
    public static final int PLAYER_MUTI_STATUS_DESTROY        = 10026;            //多路播放销毁
    public static final int PLAYER_LIVE_GOBACK                = 10028;            //回退
    public static final int PLAYER_LIVE_CLOSE_ALARM           = 10029;            //按下了关闭报警
    public static final int PLAYER_TALKTODEVICE_START_STATUS  = 10013;            //对讲开始
    public static final int PLAYER_TALKTODEVICE_END_STATUS    = 10014;            //对讲关闭
    /**
     * This code is separate from PLAYER_LIVE_CLICK_STANDBY (10016), though both labels mention
     * sleep. A handler that checks only one of them sees only that button's clicks.
     */
    public static final int PLAYER_LIVE_CLICK_SLEEP           = 10031;            //点击了休眠按钮

    /***
     * home alarm
     */
    public static final String NOTIFY_ACTION = "eventNotify";
    /**
     * THUMBNAI_NOTIFY_ACTION ("thumbnailPhotoNotify") and TUTK_THUMBNAI ("thumbnailPhoto") differ
     * only by the Notify suffix, so a startsWith or contains test on "thumbnailPhoto" matches
     * both.
     */
    public static final String THUMBNAI_NOTIFY_ACTION = "thumbnailPhotoNotify";
    public static final String TUTK_THUMBNAI = "thumbnailPhoto";
}
