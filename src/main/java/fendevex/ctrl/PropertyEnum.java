/*
 * Maps numeric device property ids to enum constants, each carrying the id sent or reported for
 * that property, a short text name and a flag for forcing reliable sending. getPropertyEnum turns
 * a received id back into a constant by scanning the constants in declaration order and returning
 * the first whose id matches, or null when none does. Some constants share an id, so declaration
 * order decides which one a lookup returns.
 */
package fendevex.ctrl;

/**
 * 设备属性
 */
public enum PropertyEnum {

    /**
     * Shares id 0x0000 with PERFORM_EFFECT_LINKAGE; being declared first, this constant is the one
     * getPropertyEnum(0x0000) returns.
     */
    @Deprecated
    PROPERTY_VERSION(0x0000, "version"), //获取/上报 客户端版本。
    /**
     * Shares id 0x0001 with PROPERTY_RHYTHM_V1, and as the earlier constant it is the one a lookup
     * of 0x0001 returns.
     */
    PROPERTY_DATA_CODE(0x0001, "dataCode"),//获取/上报 四字节的data code
    PROPERTY_CUSTOMER_CODE(0x0003, "customCode"),//获取/上报 customer code
    PROPERTY_BATTERY(0x1000, "battery"),//获取/上报 电池

    PROPERTY_COLOR_MODE(0x0100, "colorMode"),   //设置/获取/上报 颜色模式
    PROPERTY_EFFECT_MODE(0x0101, "effectMode"),  //效果模式
    PROPERTY_SUNRISE(0x0102, "sunrise"),     //日出
    PROPERTY_SUNSET(0x0103, "sunset"),      //日落
    PROPERTY_DST(0x0104, "dst"),          //灯节律
    PROPERTY_SMART(0x0105, "smart"),        //智控
    PROPERTY_RHYTHM(0x0106, "rhythm"),     //节律
    PROPERTY_RHYTHM_STATUS(0x0107, "rhythmStatus"),  //节律状态
    PROPERTY_IPL_LINKAGE(0x0108, "iplLinkage"),    //传感器设置 智能亮起or智能连动

    /**
     * Same id as PROPERTY_VERSION, which is declared earlier, so a lookup by 0x0000 never yields
     * this constant; code that needs it must refer to it by name.
     */
    PERFORM_EFFECT_LINKAGE(0x0000, "performEffectLinkage"),

    PROPERTY_DETECTION_MODE(0x0109, "detectionMode"),  //设置/获取/上报 传感器设置--传感器检测
    PROPERTY_DETECTION_MODE_NEW(0x0303, "detectionModeNew"),
    PROPERTY_TEMPORARY_CONTROL_DURATION(0x010A, "temporaryControlDuration"), // 传感器临时控制时长
    PROPERTY_SWITCH_DETECTION_MODE(0x010B, "switchDetectionMode"), // bit5到bit0分别对应着L5-L0的传感器状态，
    PROPERTY_SMART_V2(0x0200, "sceneSmartV2"),   //智控场景V2

    PROPERTY_CUSTOM_SCENE_CTRL(0x0201, "customScene"),    //自定义场景

    PROPERTY_SECURITY_ALARM(0x0202, "securityAlarm"),     //安防报警

    PROPERTY_ENERGY_SAVE_MODE(0x0203, "energySaveMode"),   //节能模式

    PROPERTY_SECURITY_TRIGGER(0x0204, "securityTrigger"),  //安防器脱网

    @Deprecated
    PROPERTY_HEART_BEAT(0x0205, "heartBeat"),     //通知/上报 心跳

    PROPERTY_RHYTHM_STOP_ATTR(0x0207, "rhythmStop"),   //节律停止

    PROPERTY_SINGLE_CAPPED_ALARM(0x0208, "singleCappedAlarm"),  //上报 单封闭报警器报警

    PROPERTY_ALARM_STATUS(0x0209, "alarmStatus"),        //上报 安防设备的状态

    PROPERTY_CUSTOM_EFFECT_MODE(0x020A, "customEffectMode"),   //设置/获取/上报 效果模式--自定义

    PROPERTY_CAIGUANLIANDONG(0x0002, "caiguanliandong"), // 获取/设置/上报 灯看电视
    PROPERTY_SET_RHYTHM_THEME(0x0005, "setRhythmTheme"), // 设置通用型节律主题
    /**
     * A lookup by 0x0001 returns PROPERTY_DATA_CODE rather than this constant; moving this line
     * above that one would swap the result.
     */
    PROPERTY_RHYTHM_V1(0x0001, "rhythmV1"), // 最初版节律设置/获取 32个字节
    PROPERTY_RHYTHM_V2(0x0004, "rhythmV2"), // 通用型节律设置/获取/上报
    PROPERTY_RHYTHM_V3(0x0006, "rhythmV3"), // V3设备 通用型节律设置/获取/上报
    PROPERTY_GET_MULTI_STATUS(0x0301, "getMultiStatus"),  // 设置 获取多个状态
    PROPERTY_DEVICE_STATUS_NOTIFY(0x0302, "deviceStatusNotify"), // 上报 设备上电、断电

    PROPERTY_PIR_SENSITIVITY(0x0304, "pirSensitivity"),// 获取 传感器灵敏度
    PROPERTY_GET_ENERGY_CONSUMPTION(0x0305, "getEnergy"), // 获取 能耗信息
    PROPERTY_GET_ILLUMINATIONSTATE(0x0306, "geIlluminationState"), // 设置 光照判断
    PROPERTY_POWER_SUPPLY_METHOD(0x0308, "powerSupplyMethod"), // 获取/上报 供电方式与电量
    PROPERTY_AVAILABLE_ENDPOINT(0x0309, "availableEndpoint"), // 获取/上报 可用端点
    PROPERTY_WALL_WASHER_LIGHT_STATUS(0x020B, "wallWasherLightStatus"), // 上报 开关灯源信息
    @Deprecated
    PROPERTY_DIY_RHYTHM_SET_INDEX(0x020C, "diyRhythmSetIndex"), // DIY 节律设置序号
    PROPERTY_DIY_RHYTHM_SET_THEME(0x0020, "diyRhythmSetTheme"), // DIY 节律设置名称
    PROPERTY_DIY_RHYTHM_SET_SPEED(0x0021, "diyRhythmSetSpeed"), // DIY 节律设置播放的速度
    @Deprecated
    PROPERTY_DIY_RHYTHM_START(0x0022, "diyRhythmStart"), // DIY 节律开始播放
    PROPERTY_DIY_RHYTHM_STOP(0x0023, "diyRhythmStop"), // DIY 节律停止播放
    PROPERTY_DIY_RHYTHM_SET_BACKGROUND(0x0024, "diyRhythmSetBackground"), // DIY 节律设置后台音乐
    PROPERTY_DIY_RHYTHM_COMB_START(0x0025, "diyRhythmCombStart"), // DIY 开始播放组合节律
    PROPERTY_DIY_RHYTHM_ADD_PRESET(0x0026, "diyRhythmAddPreset"), // DIY 保存预配
    PROPERTY_DIY_RHYTHM_FIND_DEVICE(0x0027, "diyRhythmFindDevice"), // DIY 寻找设备进入临时分组
    PROPERTY_DIY_RHYTHM_STATUS(0x0307, "diyRhythmStatus"), // DIY 设备反馈节律播放状态
    PROPERTY_PLAY_LIST(0x030A, "playList"), // 分享设置灯阵起夜表演列表
    PROPERTY_COUNT_DOWN(0x030B, "countDown"), // 分享起夜表演灯阵倒计时功能
    PROPERTY_SMART_V3(0x030C, "schedule"), // 定时器V3 分享灯阵
    PROPERTY_PRIVATE_DEVICE_INDEX(0x030D, "privateDeviceIndex"), //包含分享设备序号、用户ID、数据加密
    PROPERTY_FILAMENT_LAMP_MODE(0x030E, "filamentLampMode"), // 璀璨之星灯
    PROPERTY_ENDPOINT_CTRL_5(0x0080, "endpointCtrl5"), // 5个端点控制
    PROPERTY_ENDPOINT_CTRL_15(0x0081, "endpointCtrl15"), // 15个端点控制
    PROPERTY_ENDPOINT_CTRL_ALL(0x0082, "endpointCtrlAll"), // 全部端点控制
    PROPERTY_LIGHT_EFFECT_START_PREPARE_FRAMES(0x0090, "startPrepareFrames"), // CLD 开始准备帧
    PROPERTY_LIGHT_EFFECT_FREPARE_RGB_565_FRAMES(0x0091, "prepareRGB565Frames"), // CLD 准备帧
    PROPERTY_LIGHT_EFFECT_START_BLEMESH_FRAMES(0x0092, "startBleMeshFrames"), // mesh 跑流水图库开始帧
    PROPERTY_LIGHT_EFFECT_RUN_BLEMESH_FRAMES(0x0093, "runBLEMeshFrames"), // mesh 跑流水帧
    PROPERTY_LIGHT_EFFECT_STOP_BLEMESH_FRAMES(0x0094, "stopBLEMeshFrames"), // mesh 跑流水帧

    PROPERTY_LIGHT_EFFECT_START_SCR(0x0098, "startSCR"), // mesh 跑流水帧
    PROPERTY_DIY_RHYTHM_SET_INDEX_V2(0x00A0, "diyRhythmSetIndexV2"), // DIY（分享灯阵支持音乐分组灯）节律设置序号
    PROPERTY_DIY_RHYTHM_START_V2(0x00A1, "diyRhythmStartV2"), // DIY（分享灯阵支持音乐分组灯）节律开始播放
    PROPERTY_MESH_OTA_BLOB_DATA(0x00AA, "meshOtaBlob"),
    PROPERTY_MESH_OTA_PLAN_START(0x00AB, "meshOtaPlanStart"),
    PROPERTY_MESH_OTA_PLAN_STOP(0x00AC, "meshOtaPlanStop"),
    PROPERTY_MESH_OTA_STATUS_NOTIFY(0x00B2, "meshOta"),
    PROPERTY_PRIVATE_GROUP_CONTROL(0x00C0, "privateGroupControl"),
    PROPERTY_CHARGE_BATTERY_RECORD(0x00F0, "chargeBatteryRecord")
    ;

    /**
     * Numeric id of the property, not unique across constants. It is public and not final, and
     * each enum constant is a single shared instance, so assigning it changes the value every user
     * sees and changes later lookups.
     */
    public int propertyId;

    /**
     * Short text name of the property; like the id, it is a public, assignable field on a shared
     * constant.
     */
    public String desc;

    // 标识该属性需要强制转换可靠发送的控制逻辑
    public boolean forceOverrideReliable = false;

    /**
     * Leaves forceOverrideReliable at its initial value of false; every constant declared above is
     * built through this constructor.
     */
    PropertyEnum(int propertyId, String desc) {
        this.propertyId = propertyId;
        this.desc = desc;
    }

    /**
     * Only this constructor sets forceOverrideReliable when the constant is created.
     */
    PropertyEnum(int propertyId, String desc, boolean forceOverrideReliable) {
        this.propertyId = propertyId;
        this.desc = desc;
        this.forceOverrideReliable = forceOverrideReliable;
    }

    /**
     * Makes one linear pass over all constants per call. Ids not in the table, including negative
     * ones, fall through to null, so callers must check the result before using it.
     */
    public static PropertyEnum getPropertyEnum(int propertyId) {
        // values() returns a new copy of the constant array on each call, in declaration order.
        PropertyEnum[] values = PropertyEnum.values();
        for (PropertyEnum propertyEnum : values) {
            // The first match ends the scan: for 0x0001, PROPERTY_DATA_CODE, the second constant,
            // matches before PROPERTY_RHYTHM_V1 is reached.
            if (propertyEnum.propertyId == propertyId) {
                return propertyEnum;
            }
        }
        // Reached only when no constant carries the requested id.
        return null;
    }

}
