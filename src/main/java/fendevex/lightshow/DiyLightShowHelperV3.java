/*
 * Drives DIY light shows over the mesh. performAutoPlay and performEffect parse a JSON request,
 * merge it into a cached parameter object for the group or device, and work out which parts
 * changed. They then hand off to configAutoplaydAndStart or configEffectAndStart, which send only
 * the changed pieces through SIGMesh inside one RequestScheduler task, with sleeps between sends.
 * The perform methods set param and lightShowId, and every later step reads them: before each
 * send, isLightShowChange compares param with DiyLightShowWrapper's current data, so a newer
 * request or a stop ends an older sequence without a callback.
 */
package fendevex.lightshow;

import android.graphics.Color;
import android.text.TextUtils;

import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.serviceimpl.reporters.diyrhythm.DiyRhythmReporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCombCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.model.GroupInfo;
import fendevex.model.privateGroupControl.lightshow.CacheLightShowId;
import fendevex.util.LDSMeshUtil;
import fendevex.util.MeshConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyLightShowHelperV3 {
    public  static final  String TAG = "DiyLightShowHelperV3";
    /**
     * Mesh-side id of the light show, taken as the low 16 bits of the numeric groupId. For
     * example, groupId "70000" gives 70000 & 0xFFFF = 4464. It stays 0 when the request carries
     * only a mac.
     */
    public int lightShowId;
    /**
     * Start of the whole request. Success reports send the current time minus this value as the
     * duration.
     */
    public long startTime;
    /**
     * Raw JSON of the request this helper is working on. It is set by performAutoPlay or
     * performEffect and compared in isLightShowChange.
     */
    public String param;


    public DiyLightShowHelperV3(long startTime) {
        this.startTime = startTime;
    }

    /**
     * log and logE both write to the same V3 light-show log channel.
     */
    public static void log(String msg) {
        MeshLog.logDiyLightShowV3(msg);
    }

    public static void logE(String msg) {
        MeshLog.logDiyLightShowV3(msg);
    }

    /**
     * Returns true when the running sequence must abort: either DiyLightShowWrapper now holds a
     * different request than param, or a stop was called. On abort it only logs which modes were
     * cut off. A parse failure while building that log is swallowed and does not change the
     * result.
     */
    private boolean isLightShowChange() {
        boolean isSame = DiyLightShowWrapper.getInstance().getData().equals(param); //灯效是否相同
        boolean isStop = DiyLightShowWrapper.getInstance().isStop();//是否调用stop;

        // 灯效不一致或已调用stop时，进行中断操作，日志输出一下
        if (!isSame || isStop) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                // Autoplay requests carry a list of effects, so the log names every effect's mode,
                // joined by commas. A single-effect request names only its top-level mode, using
                // -1 when the mode is absent.
                boolean isAutoPlay = jsonObject.optString("key", "").contains("performDIYRhythmAutoPlay");
                StringBuilder logStr = new StringBuilder();
                if (isAutoPlay) {
                    JSONArray jsonArray = jsonObject.optJSONArray("effectList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject effectJo = jsonArray.optJSONObject(i);
                            if (effectJo != null) {
                                int mode = effectJo.optInt("mode");
                                if (i != 0) {
                                    logStr.append(",");
                                }
                                logStr.append(DiyRhythmParam.DiyRhythmMode.getName(mode));
                            }

                        }
                    }
                } else {
                    logStr.append(DiyRhythmParam.DiyRhythmMode.getName(jsonObject.optInt("mode", -1)));
                }
                if (!isSame) {
                    log("灯效切换，中止上一个灯效(" + logStr + ")流程");
                } else if (isStop) {
                    log("调用stop,停止灯效(" + logStr + ")启动流程");
                }
            } catch (Exception e) {
            }
        }
        return !isSame || isStop;
    }


    /**
     * Order matters: device index first, then effect batches, then start. Exceptions go to
     * callback.onFail.
     */
    public void configAutoplaydAndStart(Set<Integer> deviceIndexs, DiyRhythmParamComb paramComb, boolean isIndexChange, boolean isEffectListChange, boolean isDirectionChange, MeshCustomcmdCallback callback) {
        // All sends run as one scheduled task. An abort check comes before each send, and an abort
        // returns without calling the callback.
        RequestScheduler.INSTANCE.execute(() -> {
            try {
                if (isIndexChange) {
                    if (isLightShowChange()) return;
                    log("index下发");
                    SIGMesh.getInstance().setDiyRhythmDeviceIndexV3(lightShowId, paramComb.deviceOrders, deviceIndexs);
                    // Gives the devices 200 ms with the new ordering before the effects follow.
                    Thread.sleep(200L);
                }
                if (isEffectListChange || isDirectionChange) {
                    // Effects go out in batches of at most four, 300 ms apart. randomNum is the
                    // exclusive end, min(i + 4, length), so 10 effects give batches 0–3, 4–7 and
                    // 8–9.
                    for (int i = 0; i < paramComb.effectList.length; i += 4) {
                        if (isLightShowChange()) return;
                        if (i != 0) {
                            Thread.sleep(300L);
                        }
                        int randomNum = Math.min(i + 4, paramComb.effectList.length);
                        DiyRhythmParam[] diyRhythmParam = new DiyRhythmParam[randomNum - i];
                        for (int j = i; j < randomNum; j++) {
                            DiyRhythmParam param = paramComb.effectList[j];
                            diyRhythmParam[j - i] = param;
                            // Each effect is stamped with the shared direction and with its
                            // position in the full list. So the effect at j = 5 gets effectIndex
                            // 5, whatever batch it is in.
                            param.direction = paramComb.direction;
                            param.effectIndex = j;
                        }
                        logE("saveAutoplay batch:" + diyRhythmParam.length);
                        saveAutoplay(diyRhythmParam, deviceIndexs);
                    }
                    // One more 300 ms pause after the last batch, before the start command.
                    Thread.sleep(300L);
                    startAutoplay(paramComb, deviceIndexs, callback);
                } else {
                    // With neither the effect list nor the direction changed, no effects are
                    // resent and only the start goes out.
                    startAutoplay(paramComb, deviceIndexs, callback);
                }
            } catch (Exception e) {
                // A failure in any step is reported once through onFail with code -1. Examples are
                // an interrupted sleep, or a null effect list when only the direction changed.
                callback.onFail(-1, e.getMessage(), "");
                logE("configCmdAndStart exception:" + e.getMessage());
            }
        });
    }

    private void saveAutoplay(DiyRhythmParam[] effectList, Set<Integer> deviceIndexs) {
        SIGMesh.getInstance().saveDiyRhythmAutoPlayV3(lightShowId, effectList, deviceIndexs);
    }

    /**
     * Last step of autoplay. After an abort check it sends the start, reports success to the
     * callback and logs the time elapsed since startTime. deviceIndexs is null when it comes from
     * the unchanged-request path with no cached entry.
     */
    private void startAutoplay(DiyRhythmParamComb paramComb, Set<Integer> deviceIndexs, MeshCustomcmdCallback callback) {
        if (isLightShowChange()) return;
        SIGMesh.getInstance().startDiyRhythmAutoPlayV3(lightShowId, paramComb, deviceIndexs);
        callback.onSuccess("");
        //上报
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, param, true);
    }

    /**
     * Sends the device ordering, when it changed, and then the single effect, as one scheduled
     * task. The ordering goes out twice; the second send waits 5 ms per mesh node plus 200 ms, so
     * 20 nodes wait 300 ms. Storing jsonIndex in cacheIndexJson afterwards lets the next
     * performEffect with the same index JSON skip the ordering.
     */
    public void configEffectAndStart(boolean isIndexChange, Set<Integer> deviceIndexs, int meshAddr, DiyRhythmParam.DiyRhythmDeviceOrder[] orders, DiyRhythmParam diyRhythmParam, String jsonIndex, MeshCustomcmdCallback callback) {
        RequestScheduler.INSTANCE.execute(() -> {
            try {
                if (isIndexChange) {
                    for (int i = 0; i < 2; i++) {
                        if (isLightShowChange()) return;
                        if (i == 1) {
                            Thread.sleep(SIGMesh.getInstance().getMeshInfo().nodes.size() * 5 + 200);
                        }
                        log("setDiyRhythmDeviceIndexV3");
                        SIGMesh.getInstance().setDiyRhythmDeviceIndexV3(lightShowId, orders, deviceIndexs);
                    }
                    diyRhythmParam.cacheIndexJson = jsonIndex;
                    startEffect(isIndexChange, diyRhythmParam, deviceIndexs);
                } else {
                    startEffect(isIndexChange, diyRhythmParam, deviceIndexs);
                }
                // A last abort check, so a request that was replaced during the sends does not
                // report success.
                if (isLightShowChange()) return;
                callback.onSuccess("");
            } catch (Exception e) {
                callback.onFail(-1, e.getMessage(), "");
                logE("configEffectAndStart fail:" + e.getMessage());
            }
        });
    }

    /**
     * Sends the effect twice. Before the second send it waits the same per-node pause, and it also
     * waits before the first send when an ordering was just sent. An interrupted pause is ignored
     * and the send still happens. The success report is made only when both sends ran without an
     * abort.
     */
    private void startEffect(boolean isIndexChange, DiyRhythmParam p, Set<Integer> deviceIndexs) {
        for (int i = 0; i < 2; i++) {
            if (isLightShowChange()) return;
            if (i == 1 || isIndexChange) {
                try {
                    Thread.sleep(SIGMesh.getInstance().getMeshInfo().nodes.size() * 5 + 200);
                } catch (Exception e) {
                }
            }
            log("startDiyRhythmEffectV3");
            SIGMesh.getInstance().startDiyRhythmEffectV3(lightShowId, p, deviceIndexs);
        }
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, param, true);//上报

    }


    /**
     * Autoplay entry point. It resolves the target: the group's address, or failing that the node
     * with the given mac. It keeps one DiyRhythmParamComb per target under the key target +
     * "performDIYRhythmComb1". An identical request string starts playback at once; otherwise only
     * the ordering, effect list and direction that differ are resent.
     */
    public void performAutoPlay(String _param, MeshCustomcmdCallback callback) {
        try {
            param = _param;
            JSONObject jsonObject = new JSONObject(param);
            String groupId = jsonObject.optString("groupId");
            String mac = "";
            if (!TextUtils.isEmpty(groupId)) {
                lightShowId = Integer.parseInt(groupId) & 0xFFFF;
            }
            //上报log
            DiyRhythmReporter.report(MeshConstants.EVENT_PERFORM_DIY_LIGHTSHOW_AUTO_PLAY, groupId, jsonObject);

            if (TextUtils.isEmpty(groupId)) {
                mac = jsonObject.optString("mac");
            }
            // groupId takes priority; mac is only read when groupId is empty.
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            int meshAddr = 0; //若groupId为空，mac不为空时
            if (!TextUtils.isEmpty(groupId)) {
                GroupInfo groupInfo = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, Integer.parseInt(groupId));
                if (groupInfo != null) {
                    meshAddr = groupInfo.address;
                }
            }
            // Falls back to a node lookup by mac when the group is not found or its address is not
            // positive. When a groupId was given, mac is empty here.
            if (meshAddr <= 0) {
                meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac); //缓存单设备的
            }

            String key = TextUtils.isEmpty(groupId) ? mac : groupId;
            key += "performDIYRhythmComb1";

            //参数结构
            DiyRhythmParamComb paramComb = DiyRhythmCombCacheInstance.getInstance().get(key);
            if (paramComb == null) {
                paramComb = new DiyRhythmParamComb();
            }
            DiyRhythmCombCacheInstance.getInstance().put(key, paramComb);
            // The whole request string is compared with the last one accepted for this key. Any
            // difference, even in a field that is not used, takes the full parsing path.
            if (param.equals(paramComb.jsonData)) { //参数未变化，直接执行autoplay
                log("autoplay 参数未变化，直接执行");
                // the devices of the light show, as the request that set it up kept them
                CacheLightShowId cached = DiyLightShowWrapper.getInstance().getLightShowIds().get(key);
                startAutoplay(paramComb, cached == null ? null : cached.deviceIndexs, callback);
            } else {
                // The ordering is compared as Gson JSON before and after parsing, so isIndexChange
                // is true only when the index map gives a different order. Without an index object
                // the order is unchanged and deviceIndexs stays null.
                String orginOrdersStr = GsonUtils.toJson(paramComb.deviceOrders);
                JSONObject indexJo = jsonObject.optJSONObject("index");
                Set<Integer> deviceIndexs = null;
                if (indexJo != null) {
                    DiyRhythmParam.DiyRhythmDeviceOrder[] orders = new DiyRhythmParam.DiyRhythmDeviceOrder[indexJo.length()];
                    deviceIndexs = new HashSet<>();
                    Iterator<String> iterator = indexJo.keys();
                    while (iterator.hasNext()) {
                        String k = iterator.next();
                        int v = indexJo.optInt(k);
                        // Each index value is the device's slot, so {"a":0,"b":1} fills orders[0]
                        // and orders[1]. A value outside 0..size-1 throws and ends in onFail. A
                        // repeated value overwrites one slot and leaves another null.
                        orders[v] = new DiyRhythmParam.DiyRhythmDeviceOrder(v, k);
                        deviceIndexs.add(DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(k).cachePrivateGroupControlInfo.deviceIndex);
                    }
                    paramComb.deviceOrders = orders;
                    CacheLightShowId cacheLightShowId = new CacheLightShowId();
                    cacheLightShowId.lightShowId = lightShowId;
                    cacheLightShowId.deviceIndexs =  deviceIndexs;
                    // Keeps the light show id and device set under this key, so a later unchanged
                    // request can start with the same devices.
                    DiyLightShowWrapper.getInstance().getLightShowIds().put(key,cacheLightShowId);
                }

                //index 设备排序 设备缓存和新返回的设备顺序不一样
                boolean isIndexChange = !orginOrdersStr.equals(GsonUtils.toJson(paramComb.deviceOrders));
                boolean isDirectionChange = false; //effectList方向变化 默认为false
                // Direction and playOrder are only updated when present, so an absent key keeps
                // the cached value.
                if (jsonObject.has("direction")) {
                    int direction = jsonObject.optInt("direction");
                    if (paramComb.direction != direction) {
                        isDirectionChange = true;
                        log("direction 改变 方向:" + direction);
                    }
                    paramComb.direction = direction;
                }
                if (jsonObject.has("playOrder")) {  //effectList 顺序
                    paramComb.playOrder = jsonObject.optInt("playOrder");
                }
                String originEffectListStr = paramComb.jsonEffectList;
                boolean isEffectListChange = false;  //effectList变化 默认为false
                if (jsonObject.has("effectList")) {
                    JSONArray effectList = jsonObject.optJSONArray("effectList");
                    paramComb.jsonEffectList = effectList.toString();
                    paramComb.effectList = new DiyRhythmParam[effectList.length()];
                    for (int i = 0; i < effectList.length(); i++) {
                        DiyRhythmParam p = new DiyRhythmParam();
                        p.groupId = groupId;
                        JSONObject effectJo = effectList.optJSONObject(i);
                        String type = effectJo.optString("type");
                        JSONArray colors = effectJo.optJSONArray("colors");
                        // Colors starting with # are parsed as RGB (type 1). Anything else is read
                        // as an integer color index (type 2), and a non-numeric value throws.
                        if (colors != null && colors.length() > 0) {
                            DiyRhythmParam.DiyRhythmColor[] diyRhythmColors = new DiyRhythmParam.DiyRhythmColor[colors.length()];
                            for (int j = 0; j < colors.length(); j++) {
                                String rgb = colors.optString(j);
                                if (rgb.startsWith("#")) {//自定义颜色
                                    diyRhythmColors[j] = new DiyRhythmParam.DiyRhythmColor(Color.parseColor(rgb.trim()), 1);
                                } else {//index
                                    diyRhythmColors[j] = new DiyRhythmParam.DiyRhythmColor(Integer.parseInt(rgb.trim()), 2);
                                }
                            }
                            p.colors = diyRhythmColors;
                        }
                        String backgroundColor = effectJo.optString("backgroundColor");
                        // A missing background is treated as "none", which sets noBackgroundColor
                        // and stores black. So, unlike in performEffect, every autoplay effect
                        // always gets a background color.
                        if (TextUtils.isEmpty(backgroundColor)) {
                            backgroundColor = "none";
                        }
                        if (!TextUtils.isEmpty(backgroundColor)) {
                            p.noBackgroundColor = "none".equals(backgroundColor);
                            p.backgroudColor = backgroundColor.startsWith("#") ? new DiyRhythmParam.DiyRhythmColor(Color.parseColor(backgroundColor), 1) : "none".equals(backgroundColor) ? new DiyRhythmParam.DiyRhythmColor(Color.parseColor("#000000"), 1) : new DiyRhythmParam.DiyRhythmColor(Integer.parseInt(backgroundColor), 2);
                        }
                        if (effectJo.has("mode")) {
                            p.mode = effectJo.optInt("mode");
                        }
                        if (effectJo.has("speed")) {
                            p.speedSeekBarValue = effectJo.optInt("speed");
                        }
                        if (effectJo.has("maxDimming")) {
                            p.dimmingSeekBarValue = effectJo.optInt("maxDimming");
                        }
                        if (effectJo.has("duration")) {
                            p.duration = effectJo.optInt("duration");
                        }
                        if (effectJo.has("presetId")) {
                            int presetId = effectJo.optInt("presetId");
                        }
                        if (effectJo.has("customizeEffectType")) {
                            int customizeEffectType = effectJo.optInt("customizeEffectType");
                        }
                        effectJo.has("customizeEffects");

                        paramComb.effectList[i] = p;
                    }
                    // The new list is compared as JSON text with the cached one, so any change in
                    // content or order marks the whole list for resending.
                    if (!paramComb.jsonEffectList.equals(originEffectListStr)) {
                        isEffectListChange = true;
                    }
                }
                // jsonData and meshAddr below are written after the task has been handed to the
                // scheduler.
                configAutoplaydAndStart(deviceIndexs, paramComb, isIndexChange, isEffectListChange, isDirectionChange, callback);
            }
            // The request is recorded only at this point, so a request that fails during parsing
            // is not treated as unchanged next time.
            paramComb.jsonData = param;
            paramComb.meshAddr = meshAddr;
        } catch (Exception e) {
            callback.onFail(-1, e.getMessage(), "");
            logE("performAutoPlay exception:" + e.getMessage());
        }
    }

    /**
     * Single-effect entry point. It keeps one DiyRhythmParam per target under the key target +
     * "performDIYRhythm" and updates only the fields present in the request. The ordering is sent
     * only when the index JSON differs from the one last sent.
     */
    public void performEffect(String _param, MeshCustomcmdCallback callback) {
        try {
            param = _param;
            JSONObject jsonObject = new JSONObject(param);
            String groupId = jsonObject.optString("groupId");
            if (!TextUtils.isEmpty(groupId)) {
                lightShowId = Integer.parseInt(groupId) & 0xFFFF;
            }
            String mac = "";
            if (TextUtils.isEmpty(groupId)) {
                mac = jsonObject.optString("mac");
            }
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            int meshAddr = 0;
            if (!TextUtils.isEmpty(groupId)) {
                GroupInfo groupInfo = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, Integer.parseInt(groupId));
                if (groupInfo != null) {
                    meshAddr = groupInfo.address;
                }
            }
            if (meshAddr <= 0) {
                meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac); //缓存单设备的
            }

            String key = TextUtils.isEmpty(groupId) ? mac : groupId;
            key += "performDIYRhythm";

            DiyRhythmCacheInstance.getInstance().removeAllExceptCurrent(key); //缓存单通道操作
            //设备缓存信息
            DiyRhythmParam p = DiyRhythmCacheInstance.getInstance().get(key);
            if (p == null) {
                p = new DiyRhythmParam();
            }
            DiyRhythmCacheInstance.getInstance().put(key, p);


            // Absent fields keep their cached values, so a request with only speed reuses the last
            // mode, direction and colors.
            if (jsonObject.has("mode")) {
                p.mode = jsonObject.optInt("mode");
            }
            if (jsonObject.has("direction")) {
                p.direction = jsonObject.optInt("direction");
            }
            if (jsonObject.has("speed")) {
                p.speedSeekBarValue = jsonObject.optInt("speed");
            }
            if (jsonObject.has("maxDimming")) {
                p.dimmingSeekBarValue = jsonObject.optInt("maxDimming");
            }
            p.groupId = groupId;
            DiyRhythmParam.DiyRhythmColor[] currentColors = null;
            JSONArray colors = jsonObject.optJSONArray("colors");
            if (colors != null && colors.length() > 0) {
                currentColors = new DiyRhythmParam.DiyRhythmColor[colors.length()];
                for (int i = 0; i < colors.length(); i++) {
                    String rgb = colors.optString(i);
                    if (rgb.startsWith("#")) {//自定义颜色
                        currentColors[i] = new DiyRhythmParam.DiyRhythmColor(Color.parseColor(rgb.trim()), 1);
                    } else {//index
                        currentColors[i] = new DiyRhythmParam.DiyRhythmColor(Integer.parseInt(rgb.trim()), 2);
                    }
                }
                p.colors = currentColors;
            }

            String backgroudColor = jsonObject.optString("backgroundColor");
            DiyRhythmParam.DiyRhythmColor currentBackgroudColor = null;
            if (!TextUtils.isEmpty(backgroudColor)) {
                p.noBackgroundColor = "none".equals(backgroudColor);
                currentBackgroudColor = backgroudColor.startsWith("#") ? new DiyRhythmParam.DiyRhythmColor(Color.parseColor(backgroudColor), 1) : "none".equals(backgroudColor) ? new DiyRhythmParam.DiyRhythmColor(Color.parseColor("#000000"), 1) : new DiyRhythmParam.DiyRhythmColor(Integer.parseInt(backgroudColor), 2);
                p.backgroudColor = currentBackgroudColor;
            }

            DiyRhythmParam.DiyRhythmDeviceOrder[] orders = null;
            JSONObject indexJo = jsonObject.optJSONObject("index");
            // Every device named in index is collected even when the ordering is unchanged,
            // because the effect is still sent to those devices.
            Set<Integer> deviceIndexs = new HashSet<>(); //每个通道执行一次
            if (indexJo != null) {
                Iterator<String> iterator = indexJo.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    deviceIndexs.add(DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(k).cachePrivateGroupControlInfo.deviceIndex);
                }
                // The ordering is resent only when the index JSON text differs from
                // cacheIndexJson, which configEffectAndStart stores after sending an ordering.
                if (!indexJo.toString().equals(p.cacheIndexJson)) {
                    logE("index变更，jsonIndex:" + indexJo.toString() + ",cacheIndex:" + p.cacheIndexJson);
                    orders = new DiyRhythmParam.DiyRhythmDeviceOrder[indexJo.length()];
                    Iterator<String> iterator1 = indexJo.keys();
                    while (iterator1.hasNext()) {
                        String k = iterator1.next();
                        int v = indexJo.optInt(k);
                        orders[v] = new DiyRhythmParam.DiyRhythmDeviceOrder(v, k);
                        deviceIndexs.add(DeviceInfoFileCacheInstance.getInstance().getDeviceInfoNotNull(k).cachePrivateGroupControlInfo.deviceIndex);
                    }
                    p.orders = orders;
                    CacheLightShowId cacheLightShowId = new CacheLightShowId();
                    cacheLightShowId.lightShowId = lightShowId;
                    cacheLightShowId.deviceIndexs =  deviceIndexs;
                    DiyLightShowWrapper.getInstance().getLightShowIds().put(key,cacheLightShowId);
                } else {
                    logE("index未变更，无需下发排序指令");
                }

            }
            // isColorChange and isBackgroundColorChange only shape the log line. Colors count as
            // changed whenever the request contains any, without comparing them to the cache.
            boolean isColorChange = currentColors != null && currentColors.length > 0;
            boolean isBackgroundColorChange = currentBackgroudColor != null;
            boolean isIndexChange = orders != null; //设备排序列表变了
            StringBuffer sb = new StringBuffer("用户修改配置").append(" mode:").append(p.mode).append(" ").append(isColorChange ? "修改颜色:" + colors : "").append(" ").append(isBackgroundColorChange ? "修改背景色:" + backgroudColor : " ").append(" ").append(isIndexChange ? "修改设备编号:" + indexJo : "").append(" ").append("方向:").append(p.direction).append(" ").append("最大亮度:").append(p.dimmingSeekBarValue).append(" ").append("速度:").append(p.speedSeekBarValue);
            log(sb.toString());
            // An empty string is passed when there is no index. It is stored only when
            // isIndexChange is true, which requires an index.
            String jsonIndex = indexJo != null ? indexJo.toString() : "";
            configEffectAndStart(isIndexChange, deviceIndexs, meshAddr, orders, p, jsonIndex, callback);
        } catch (Exception e) {
            logE("perform exception:" + e.getMessage());
            callback.onFail(-1, e.getMessage(), "");
        }
    }

}
