/*
 * Keeps per-device details keyed by mac, such as battery readings, versions, capability flags,
 * custom group-control data and mesh OTA state, in a file-backed cache reached through one static
 * singleton. The nested DeviceInfoFileCache adds the prefix deviceInfo_ to every key before
 * handing it to FileCache, so callers pass bare macs. Lookups come in a nullable form, a
 * never-null form that returns an unstored default, and a batch form that builds JSON through
 * DeviceInfo.toJson. updateCacheProtocolVersion reads an entry, edits its version block and writes
 * the whole DeviceInfo back with put.
 */
package fendevex.cache.cachemodule;

import android.text.TextUtils;

import com.garnorex.base.utils.DateFormatUtils;
import com.garnorex.serviceimpl.reporters.MeshJsonReporter;

import java.util.Date;
import java.util.List;

import fendevex.MeshLog;
import fendevex.cache.FileCache;
import fendevex.cache.ICache;
import fendevex.cache.ICacheInstance;

import org.json.JSONObject;

//设备相关信息类
public class DeviceInfoFileCacheInstance extends ICacheInstance<DeviceInfoFileCacheInstance.DeviceInfo> {
    //单例实例
    private static DeviceInfoFileCacheInstance instance = new DeviceInfoFileCacheInstance(new DeviceInfoFileCache());

    public DeviceInfoFileCacheInstance(ICache cache) {
        super(cache);
    }

    public static DeviceInfoFileCacheInstance getInstance() {
        return instance;
    }

    /**
     * 获取设备协议版本号
     */
    public int getCacheProtocolVersion(String mac) {
        // Returns 0 when the mac has no entry, which is the same value a fresh VersionInfo holds,
        // so a missing device and one at version 0 look alike.
        int version = 0;
        DeviceInfo deviceInfo = get(mac);
        if (deviceInfo != null) {
            version = deviceInfo.cacheVersion.protocolVersion;
        }
        return version;
    }

    //获取设备信息，找不到时返回null
    public DeviceInfo getDeviceInfo(String mac) {
        // An empty or null mac skips the lookup, and any exception from the cache is swallowed and
        // treated as a miss, so the method returns null.
        try {
            if (!TextUtils.isEmpty(mac)) {
                DeviceInfo deviceInfo = getInstance().get(mac);
                if (deviceInfo != null) {
                    return deviceInfo;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    //获取设备信息，找不到时返回新建的默认信息
    public DeviceInfo getDeviceInfoNotNull(String mac) {
        // The default is built before the lookup, even on a hit, and it is never put into the
        // cache, so edits to it are lost unless the caller stores it.
        DeviceInfo defaultInfo = new DeviceInfo();
        try {
            if (!TextUtils.isEmpty(mac)) {
                DeviceInfo deviceInfo = getInstance().get(mac);
                if (deviceInfo != null) {
                    return deviceInfo;
                }
            }
        } catch (Exception e) {
            MeshLog.e(String.format("##### 设备:%s getDeviceInfoNotNull exception:%s", mac, e.getMessage()));
        }
        // Reached on an empty mac, on a miss or after an exception, so each of these is reported
        // once per call.
        MeshJsonReporter.logMeshJsonReport(String.format("##### getDeviceInfoNotNull 缓存中找不到设备:%s 的信息", mac));
        return defaultInfo;
    }

    //批量获取设备信息（key：mac value：设备信息json）
    public JSONObject getDeviceInfos(List<String> macList) {
        // A null list yields an empty object, and macs with no entry are left out; if anything
        // throws partway through the loop, the entries gathered so far are returned.
        JSONObject object = new JSONObject();
        if (macList != null) {
            try {
                for (String mac : macList) {
                    DeviceInfo deviceInfo = getInstance().get(mac);
                    if (deviceInfo != null) {
                        object.put(mac, deviceInfo.toJson());
                    }
                }
            } catch (Exception e) {
            }
        }
        return object;
    }

    /**
     * 更新缓存的协议版本号
     * forceUpdate[0]为true时强制覆盖，未传时仅在新版本大于缓存版本时覆盖
     */
    public void updateCacheProtocolVersion(String mac, int protocolVersion, boolean... forceUpdate) {
        // A missing device gets a fresh DeviceInfo, which is stored only if a branch below calls
        // put; for example, unforced version 0 on an unknown mac stores nothing, while version 4
        // stores a new entry at 4.
        DeviceInfo deviceInfo = getDeviceInfo(mac);
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        DeviceInfo.VersionInfo cacheVersion = deviceInfo.cacheVersion;
        int cachedProtocolVersion = cacheVersion.protocolVersion;
        // An explicit false or an omitted flag reaches the compare: cached 3, new 5 stores 5;
        // new 2 is ignored.
        if (forceUpdate != null && forceUpdate.length > 0 && forceUpdate[0]) {
            if (forceUpdate[0]) {
                // Forcing overwrites even with a lower or equal version, so a cached 5 forced to 2
                // stores 2, and it records a different desc than the compare path.
                cacheVersion.protocolVersion = protocolVersion;
                cacheVersion.desc = "广播扫描到协议版本";
                MeshLog.i("updateCacheProtocolVersion mac:" + mac + ",强制覆盖为协议版本:" + protocolVersion);
                getInstance().put(mac, deviceInfo);
            }
        } else if (cachedProtocolVersion < protocolVersion) {
            MeshLog.i("updateCacheProtocolVersion mac:" + mac + "protocolVersion 大于缓存版本，修改为:" + protocolVersion);
            // versionInfo is the same object as deviceInfo.cacheVersion, so these lines edit the
            // DeviceInfo in place before it is put back.
            DeviceInfo.VersionInfo versionInfo = deviceInfo.cacheVersion;
            versionInfo.protocolVersion = protocolVersion;
            versionInfo.desc = "大于缓存版本覆盖";
            getInstance().put(mac, deviceInfo);
        }
    }

    //设备相关信息实体类
    public static class DeviceInfo {
        //缓存的电量/充电状态/ac状态信息
        public BatteryBean cacheBattery = new BatteryBean();

        //缓存的固定版本号信息
        public VersionInfo cacheVersion = new VersionInfo();

        //是否已开启RelaySL5CCount1
        public boolean hasOpenRelaySL5CCount1 = false;

        //是否已开启RelaySL5CCount5
        public boolean hasOpenRelaySL5CCount5 = false;

        //设备支持自定义组控信息（硬件设备支持）
        public PrivateGroupControlInfo cachePrivateGroupControlInfo = new PrivateGroupControlInfo();

        //是否支持充放电记录
        public boolean supportBatteryChargeRecord = false;

        //是否支持扩展广播
        public boolean supportMeshExtend = false;

        //是否支持lua灯效引擎
        public boolean supportLuaLightEngine = false;

        //是否支持多点lua灯效
        public boolean supportMultipointLuaEffect = false;

        //是否支持多点色温
        public boolean supportMultipointCCT = false;

        //灯效类节点是否已经上报了灯效支持
        public boolean hasReportedLightScriptFlags = false;

        //是否已经上报了多点flags
        public boolean hasReportedMultipointFlags = false;

        //协议版本time时间戳
        public static class VersionInfo {
            /**
             * version is a string kept apart from the numeric protocolVersion, and only
             * protocolVersion is compared by updateCacheProtocolVersion.
             */
            public String version;
            public int protocolVersion;
            public String desc;
            /**
             * time is stamped when the VersionInfo is created and updateCacheProtocolVersion
             * leaves it untouched, so it does not show when protocolVersion last changed.
             */
            public String time = DateFormatUtils.formatTime(new Date().getTime(), "yyyy-MM-dd HH:mm:ss:SSS");
        }

        //电池信息bean
        public static class BatteryBean {
            /**
             * -1 means no reading yet, which isLowBattery treats as not low; chargeState also
             * starts at -1, while acState starts at 0.
             */
            public int battery = -1;
            public int acState;
            public int chargeState = -1;
            public String desc;
            public long timestamp;
            /**
             * The assignment inside the call also sets timestamp to the creation time, so both age
             * checks below count from when the BatteryBean was built unless timestamp is later
             * overwritten.
             */
            public String time = DateFormatUtils.formatTime(timestamp = new Date().getTime(), "yyyy-MM-dd HH:mm:ss:SSS");

            //过去的10s
            public boolean isPass10Seconds() {
                // True only once more than 10,000 ms have passed since timestamp; exactly 10 s
                // still counts as recent.
                long current = System.currentTimeMillis();
                return current - timestamp > 10 * 1000; //超过10s
            }

            //低电量/定义为总电量的20%
            public boolean isLowBattery() {
                // An unknown level is reported as not low.
                if (battery == -1) {
                    return false;
                }


                long current = System.currentTimeMillis();
                // 8 hours is 28,800,000 ms, so a reading of 15 taken one hour ago is low, but the
                // same reading taken nine hours ago is treated as stale and not low.
                if (current - timestamp > 8 * 60 * 60 * 1000) { //超过8小时，电池缓存过期
                    return false;
                }

                // The threshold is an absolute value rather than a computed share: 20 is low and
                // 21 is not.
                return battery <= 20;
            }
        }

        //自定义组控信息类
        public static class PrivateGroupControlInfo {
            public boolean hasReportedDeviceIndexFlags = false; //是否已上报deviceIndex标识位

            public boolean support = false; //是否支持自定义组
            public int deviceIndex; //设备在自定义组中的顺序
            public int cloudDeviceIndex;  //设备在云端组中的顺序

            public boolean supportMusicRhythmLightShow = false; //是否支持音乐节拍灯效

            //设备是否支持自定义组控功能
            public boolean deviceSupportedV1(String mac) {
                // deviceIndex must be positive, so after clearCache resets it to 0 the device
                // reads as unsupported until a new index is set.
                boolean supported = support && deviceIndex > 0;
                if (!supported) {
                    MeshLog.i("设备" + mac + "不支持自定义组控V1");
                }

                return supported;
            }

            //判定是否支持V2版本自定义组控（条件：支持V1自定义组控+音乐节拍能力）
            public boolean deviceSupportedV2(String mac) {
                // V1 is checked first, so a device that fails V1 logs both the V1 and the V2
                // message.
                boolean supported = deviceSupportedV1(mac) && supportMusicRhythmLightShow;
                if (!supported) {
                    MeshLog.i("设备" + mac + "不支持自定义组控v2版本");
                }

                return supported;
            }

            @Override
            public String toString() {
                // Only support and deviceIndex appear; the report flag, cloudDeviceIndex and the
                // music-rhythm flag are left out.
                return "{ " + "support=" + support
                        + ", deviceIndex=" + deviceIndex
                        + "}";
            }
        }

        /**
         * Mesh OTA相关prop -start
         */

        //是否支持 mesh ota
        public boolean supportMeshOTA = false;

        //当前是否处于 mesh ota 升级中（既可以是mesh ota 发起者也可以是接收者）
        public boolean meshOTAUpgrading = false;

        //可升级的最大flash大小
        public int meshOTAFlashMaxSize;

        //mesh ota 节点角色配置，0  OTA 目标节点，1 OTA 升级分发者
        public int nodeRoleType = -1;
        // mesh ota相关prop- end


        //设备 Model ID
        public String modelId = "";

        //设备ID
        public String deviceId;

        //重新配网前清理已上报的标识位和deviceIndex
        public void clearCache() {
            // Resets only the report flags and deviceIndex and keeps capability flags such as
            // support and supportMeshExtend; this object is not put back into the cache here.
            hasReportedLightScriptFlags = false;
            hasReportedMultipointFlags = false;
            PrivateGroupControlInfo privateGroupControlInfo = this.cachePrivateGroupControlInfo;
            privateGroupControlInfo.hasReportedDeviceIndexFlags = false;
            privateGroupControlInfo.deviceIndex = 0;
            MeshLog.i("重配网前，清理hasReportedLightScriptFlags/hasReportedDeviceIndexFlags为false/deviceIndex=0");
        }

        @Override
        public String toString() {
            // Lists only three capability flags, while toJson gives the fuller view.
            return "{" +
                    "supportMeshExtend=" + supportMeshExtend +
                    ", supportLuaLightEngine=" + supportLuaLightEngine +
                    ", supportMeshOTA=" + supportMeshOTA  +
                    "}";
        }

        /**
         * Nests the battery, version and group-control data as sub-objects and puts
         * protocolVersion at the top level; fields not listed here, such as cloudDeviceIndex,
         * hasOpenRelaySL5CCount5 and the multipoint flags, are not written. A put that throws ends
         * the block early, and whatever was filled so far is returned.
         */
        public JSONObject toJson() {
            JSONObject object= new JSONObject();
            try {
                JSONObject batteryObj = new JSONObject();
                batteryObj.put("battery", cacheBattery.battery);
                batteryObj.put("acState", cacheBattery.acState);
                batteryObj.put("chargeState", cacheBattery.chargeState);
                batteryObj.put("desc", cacheBattery.desc);
                // Both the battery and the version timestamps go out under the key cacheTime
                // rather than time.
                batteryObj.put("cacheTime", cacheBattery.time);
                object.put("cacheBattery", batteryObj);

                JSONObject versionObj = new JSONObject();
                versionObj.put("version", cacheVersion.version);
                versionObj.put("desc", cacheVersion.desc);
                versionObj.put("cacheTime", cacheVersion.time);
                object.put("cacheVersion", versionObj);

                object.put("protocolVersion", cacheVersion.protocolVersion);
                object.put("modelId", modelId);
                object.put("hasOpenRelaySL5CCount1", hasOpenRelaySL5CCount1);
                object.put("supportMeshExtend", supportMeshExtend);
                object.put("supportLuaLightEngine", supportLuaLightEngine);
                object.put("supportBatteryChargeRecord", supportBatteryChargeRecord);
                object.put("hasReportedLightScriptFlags", hasReportedLightScriptFlags);
                object.put("hasReportedMultipointFlags", hasReportedMultipointFlags);
                object.put("deviceId", deviceId);
                object.put("supportMeshOTA", supportMeshOTA);
                object.put("meshOTAUpgrading", meshOTAUpgrading);
                object.put("meshOTAFlashMaxSize", meshOTAFlashMaxSize);
                object.put("nodeRoleType", nodeRoleType);

                JSONObject privateGroupControlInfo = new JSONObject();
                privateGroupControlInfo.put("support", cachePrivateGroupControlInfo.support);
                privateGroupControlInfo.put("deviceIndex", cachePrivateGroupControlInfo.deviceIndex);
                privateGroupControlInfo.put("hasReportedDeviceIndexFlags", cachePrivateGroupControlInfo.hasReportedDeviceIndexFlags);
                privateGroupControlInfo.put("supportMusicRhythmLightShow", cachePrivateGroupControlInfo.supportMusicRhythmLightShow);

                object.put("privateGroupControlInfo", privateGroupControlInfo);

            } catch (Exception e) {

            }

            return object;
        }

        /**
         * These match the values of nodeRoleType, whose default of -1 matches neither.
         */
        public static final int ROLE_OTA_TARGET = 0;
        public static final int ROLE_OTA_DISTRIBUTOR = 1;

    }

    //缓存器子类(设备信息缓存器)
    public static class DeviceInfoFileCache extends FileCache<DeviceInfo> {
        @Override
        public void remove(String cacheName) {
            // All three overrides add the same deviceInfo_ prefix, so an entry written by put is
            // found by get and remove when they are given the same bare mac.
            super.remove("deviceInfo_" + cacheName);
        }

        @Override
        public DeviceInfo get(String cacheName) {
            return super.get("deviceInfo_" + cacheName);
        }

        @Override
        public void put(String cacheName, DeviceInfo value) {
            // A null value throws here before anything is stored; a value without mesh-extend
            // support is still stored after the log line.
            if (!value.supportMeshExtend) {
                MeshLog.i("####更新设备信息:" + cacheName + " 不支持扩展广播");
            }
            super.put("deviceInfo_" + cacheName, value);
        }
    }
}
