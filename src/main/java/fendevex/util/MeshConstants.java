/*
 * Holds only public static final String constants, with no methods or state. Each value is the
 * literal name written into a log report or a send trace, so the string, not the constant's name,
 * is what shows in the report. Renaming a constant leaves reports as they are, while changing a
 * value changes the name later reports carry.
 */
package fendevex.util;

/**
 * Event names and trace ids of the app's log reports (LoggerService.reportELK, ElkLogBuilder) and
 * of message send tracing (MsgExtra).
 */
public class MeshConstants {
    /**
     * Unlike every other value here, this one has no mesh prefix.
     */
    public static final String EVENT_VIDEO_COMPRESS = "videoCompress";

    // trace ids of a procedure's log lines
    public static final String TRACE_ID_AUTO_CONNECT = "meshAutoConnect";
    public static final String TRACE_ID_MESHJSON = "meshJson";
    public static final String TRACE_ID_GROUP = "meshGroup";
    public static final String TRACE_ID_SCENE = "meshScene";
    public static final String TRACE_ID_SMART = "meshSmart";
    public static final String TRACE_ID_LOW_POWER = "meshLowPower";

    // events of sent commands
    public static final String EVENT_DEVICE_CONTROL = "meshDeviceControl";
    /**
     * Device and group sends each have a control name and a preset name, so a target and a kind of
     * command pick one of four names.
     */
    public static final String EVENT_GROUP_CONTROL = "meshGroupControl";
    public static final String EVENT_DEVICE_PRESET = "meshDevicePreset";
    public static final String EVENT_GROUP_PRESET = "meshGroupPreset";
    public static final String EVENT_HEART_BEAT = "meshHeartBeat";
    public static final String EVENT_SET_DETECTION_MODE = "meshSetDetectionMode";
    public static final String EVENT_SET_CURRENT_DETECTION_MODE = "meshSetCurrentDetectionMode";
    public static final String EVENT_SET_ENERGY_MODE = "meshSetEnergyMode";
    public static final String EVENT_SET_SECURITY_ALARM = "meshSetSecurityAlarm";

    // other reports
    public static final String EVENT_MESH_SEQUENCE_NUMBER = "meshSequenceNumber";
    public static final String EVENT_POST_DEVICE_INDEX_FLAG = "meshPostDeviceIndexFlag";
    public static final String EVENT_POST_LIGHT_SCRIPT_FLAG = "meshPostLightScriptFlag";
    /**
     * Same string as ProcedureCollector.FUNC_Mesh_OTA, so both appear under "meshOta".
     */
    public static final String EVENT_OTA = "meshOta";
    /**
     * The value is "meshOtaPlan", not the constant's name, and reports show the value.
     */
    public static final String EVENT_MESHOTA = "meshOtaPlan";
    public static final String EVENT_MESHOTA_APP_TO_DISTRIBUTOR = "meshOtaAppToDistributor";
    public static final String EVENT_PERFORM_DIY_LIGHTSHOW = "meshPerformDiyLightShow";
    public static final String EVENT_PERFORM_DIY_LIGHTSHOW_AUTO_PLAY = "meshPerformDiyLightShowAutoPlay";
    public static final String EVENT_STOP_DIY_RHYTHM = "meshStopDiyRhythm";
    public static final String EVENT_LIGHT_SHOW_LUA_EFFECT = "meshLightShowLuaEffect";
    /**
     * The value reads "meshBatteryHourlyRecord" whatever the constant's spelling.
     */
    public static final String EVENT_BATTERY_HOURLYY_RECORD = "meshBatteryHourlyRecord";
    public static final String EVENT_BATTERY_DAILY_RECORD = "meshBatteryDailyRecord";
}
