/*
 * Turns a JSON light-show request for a mesh group or single device into mesh commands. It runs
 * either an autoplay list of effects (performAutoPlay) or one effect (performEffect). Each entry
 * point parses the request on the caller's thread into a parameter object cached per group id or
 * mac, and works out which parts changed. It then queues a background task on RequestScheduler,
 * which sends device order, effects and start commands through SIGMesh with pauses between them.
 * Before each send, isLightShowChange compares the stored request string with
 * DiyLightShowWrapper's current data and stop flag, so a newer request or a stop ends an older run
 * early.
 */
package fendevex.lightshow;

import android.graphics.Color;
import android.text.TextUtils;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.serviceimpl.reporters.diyrhythm.DiyRhythmReporter;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.Iterator;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.cache.cachemodule.DiyRhythmCacheInstance;
import fendevex.cache.cachemodule.DiyRhythmCombCacheInstance;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.lightshow.DiyRhythmParam.DiyRhythmColor;
import fendevex.lightshow.DiyRhythmParam.DiyRhythmDeviceOrder;
import fendevex.lightshow.DiyRhythmParam.DiyRhythmMode;
import fendevex.model.GroupInfo;
import fendevex.util.LDSMeshUtil;
import fendevex.util.MeshConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：灯光秀执行类
 */
public class DiyLightShowHelperV2 {
    public static final String TAG = "DiyLightShowHelperV2";


    /**
     * Start moment given at construction; every success report sends System.currentTimeMillis()
     * minus this value as the elapsed time.
     */
    public long startTime;
    /**
     * Raw JSON of the request this instance runs, set at the start of performAutoPlay or
     * performEffect and compared against the wrapper's data on every abort check.
     */
    public String param;

    public DiyLightShowHelperV2(long startTime) {
        this.startTime = startTime;
    }


    /**
     * 灯光秀是否变化
     */
    private boolean isLightShowChange() {
        boolean changed = !DiyLightShowWrapper.getInstance().getData().equals(param);
        boolean cmdStop = DiyLightShowWrapper.getInstance().isStop();
        // The mode names below are built only for the abort log line. For an autoplay key they are
        // the mode names of every effect, joined by commas; otherwise they are the single
        // top-level mode, read as -1 when absent.
        if (changed || cmdStop) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                String key = jsonObject.optString("key", "");
                boolean isAutoPlay = key.contains("performDIYRhythmAutoPlay");
                StringBuilder builder = new StringBuilder();
                if (isAutoPlay) {
                    JSONArray effectList = jsonObject.optJSONArray("effectList");
                    if (effectList != null && effectList.length() > 0) {
                        for (int i = 0; i < effectList.length(); i++) {
                            JSONObject object = effectList.optJSONObject(i);
                            if (object != null) {
                                int mode = object.optInt("mode");
                                // A comma goes before every entry except position 0, so two
                                // effects give two names separated by one comma.
                                if (i != 0) {
                                    builder.append(",");
                                }
                                builder.append(DiyRhythmMode.getName(mode));
                            }
                        }
                    }
                } else {
                    int mode = jsonObject.optInt("mode", -1);
                    builder.append(DiyRhythmMode.getName(mode));
                }

                if (changed) {
                    MeshLog.logDiyLightShowV2("灯效切换，中止上一个灯效(" + builder + ")流程");
                }else if (cmdStop){
                    MeshLog.logDiyLightShowV2("调用stop,停止灯效(" + builder + ")启动流程");
                }
            } catch (Exception e) {
            }
        }

        // The result depends only on the two flags; a parse failure in the logging block is caught
        // and ignored.
        return changed || cmdStop;
    }


    public static void log(String msg) {
        MeshLog.logDiyLightShowV2(msg);
    }

    /**
     * Writes to the same logger as log; the separate name only marks error sites.
     */
    public static void logE(String msg) {
        MeshLog.logDiyLightShowV2(msg);
    }


    /**
     * Stores one effect in autoplay slot index on the target address; the slot is the effect's
     * position in the list.
     */
    private void saveAutoplay(int meshAddr, DiyRhythmParam param, int index) {
        SIGMesh.getInstance().saveDiyRhythmAutoPlayV2(meshAddr, param, index);
    }

    /**
     * Checks for an abort first, then starts autoplay, reports success to the callback and sends a
     * 200 report. It runs both inside the background task and directly on the caller's thread when
     * performAutoPlay sees an unchanged request.
     */
    private void startAutoplay(int meshAddr, DiyRhythmParamComb param, MeshCustomcmdCallback customcmdCallback) {
        if (isLightShowChange()) {
            return;
        }
        SIGMesh.getInstance().startDiyRhythmAutoPlay(meshAddr, param);
        customcmdCallback.onSuccess("");
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, this.param, true);
    }

    private void startEffect(boolean isIndexChange, int meshAddr, DiyRhythmParam bean) {
        // Sends the effect twice. The first send goes out at once unless the device order was just
        // changed; the second always waits. The wait is 200 ms plus 5 ms per mesh node, so a
        // 40-node mesh waits 400 ms.
        for (int i = 0; i < 2; i++) {
            // An abort returns before the report below, so an interrupted run is never reported as
            // a success.
            if (isLightShowChange()) {
                return;
            }
            if (i == 1 || isIndexChange) {
                try {
                    int sleep = 200 + SIGMesh.getInstance().getMeshInfo().nodes.size() * 5;
                    Thread.sleep(sleep);
                } catch (Exception e) {
                }
            }
            log("startDiyRhythmEffectV2");
            SIGMesh.getInstance().startDiyRhythmEffectV2(meshAddr, bean);
        }
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, this.param, true);
    }


    /**
     * On a background thread, this saves the effects when effects or direction changed, then sends
     * the device order with a 200 ms pause when it changed, then starts autoplay. Every exception,
     * including an interrupted sleep, goes to onFail.
     */
    public void configAutoplaydAndStart(DiyRhythmParamComb bean, boolean indexChange, boolean effectChange, boolean directionChange, MeshCustomcmdCallback callback) {

        RequestScheduler.INSTANCE.execute(() -> {
            try {

                // The pause between consecutive effect saves comes from preferences and is 255 ms
                // when no value is stored.
                int autoplayInterval = SharePreferenceUtils.getPrefInt(AppContextHolder.getContext(), "autoplayInterval", 255);

                if (effectChange || directionChange) {
                    //下发effect
                    for (int i = 0; i < bean.effectList.length; i++) {
                        if (isLightShowChange()) {
                            return;
                        }
                        DiyRhythmParam data = bean.effectList[i];
                        // The comb's direction is copied into every effect, which is why a
                        // direction change alone makes all effects be saved again.
                        data.direction = bean.direction;
                        boolean hasColor = data.colors != null && data.colors.length > 0;
                        boolean hasBackgroudColor = data.backgroudColor != null;
                        // performAutoPlay always fills backgroudColor, so effects built there are
                        // never skipped here.
                        if (!hasColor && !hasBackgroudColor) {
                            //没有颜色、没有背景色，直接跳过
                            continue;
                        }
                        // The pause is keyed on the list position, so there is no pause before
                        // entry 0, and each later entry waits even if an earlier one was skipped.
                        if (i != 0) {
                            Thread.sleep(autoplayInterval);
                        }
                        saveAutoplay(bean.meshAddr, data, i);
                    }
                }

                //下发index
                if (indexChange) {
                    if (isLightShowChange()) {
                        return;
                    }
                    MeshLog.logDiyLightShowV2("index下发");
                    SIGMesh.getInstance().setDiyRhythmDeviceIndexV2(bean.meshAddr, bean.deviceOrders);
                    // This gives the devices time to apply the new order before autoplay starts.
                    Thread.sleep(200);
                    startAutoplay(bean.meshAddr, bean, callback);
                } else {
                    //执行自动启动
                    startAutoplay(bean.meshAddr, bean, callback);
                }

            } catch (Exception e) {
                callback.onFail(-1, e.getMessage(), "");
                logE("configCmdAndStart exception:" + e.getMessage());
            }
        });
    }


    /**
     * On a background thread, this sends the device order twice when it changed, with the second
     * send after 200 ms plus 5 ms per node. It then sends the effect through startEffect and
     * reports the result to the callback.
     */
    public void configEffectAndStart(boolean indexChange, int meshAddr, DiyRhythmDeviceOrder[] orders, DiyRhythmParam bean, String indexJson, MeshCustomcmdCallback callback) {
        RequestScheduler.INSTANCE.execute(() -> {
            try {
                if (indexChange) {
                    for (int i = 0; i < 2; i++) {
                        if (isLightShowChange()) {
                            return;
                        }
                        if (i == 1) {
                            int sleep = 200 + SIGMesh.getInstance().getMeshInfo().nodes.size() * 5;
                            Thread.sleep(sleep);
                        }
                        log("setDiyRhythmDeviceIndexV2");
                        SIGMesh.getInstance().setDiyRhythmDeviceIndexV2(meshAddr, orders);
                    }
                    // The index JSON is recorded only after both order sends pass without an
                    // abort. A later performEffect with the same index then skips resending it.
                    bean.cacheIndexJson = indexJson;
                    startEffect(indexChange, meshAddr, bean);
                } else {
                    startEffect(indexChange, meshAddr, bean);
                }
                // startEffect returns quietly on an abort, so this second check keeps onSuccess
                // from firing for a run that was cut short.
                if (isLightShowChange()) return;
                callback.onSuccess("");
            } catch (Exception e) {
                callback.onFail(-1, e.getMessage(), "");
                logE("configEffectAndStart fail:" + e.getMessage());
            }
        });
    }


    /**
     * Parsing and change detection run on the caller's thread; only the sending is queued, through
     * configAutoplaydAndStart.
     */
    public void performAutoPlay(String param, MeshCustomcmdCallback callback) {
        try {
            this.param = param;
            JSONObject jsonObject = new JSONObject(param);
            String groupId = jsonObject.optString("groupId");
            DiyRhythmReporter.report(MeshConstants.EVENT_PERFORM_DIY_LIGHTSHOW_AUTO_PLAY, groupId, jsonObject);
            String mac = "";
            // groupId takes precedence, and mac is read only when no groupId is given.
            if (TextUtils.isEmpty(groupId)) {
                mac = jsonObject.optString("mac");
            }
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            //查找设备
            int meshAddr = 0;
            if (!TextUtils.isEmpty(groupId)) {
                // A groupId that is not a number throws NumberFormatException and is reported
                // through onFail.
                GroupInfo group = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, Integer.parseInt(groupId));
                if (group != null) {
                    meshAddr = group.address;
                }
            }
            // The node lookup is the fallback when the group is missing or its address is not
            // positive. When a groupId was given but not found, mac is still empty at this point.
            if (meshAddr <= 0) {
                meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
            }
            // The comb of the same group or mac is kept across requests, so an unchanged request
            // and unchanged parts are known.
            String key = (TextUtils.isEmpty(groupId) ? mac : groupId) + "performDIYRhythmComb1";
            DiyRhythmParamComb comb = DiyRhythmCombCacheInstance.getInstance().get(key);
            if (comb == null) {
                comb = new DiyRhythmParamComb();
            }
            DiyRhythmCombCacheInstance.getInstance().put(key, comb);
            comb.meshAddr = meshAddr;
            // An identical request string skips all parsing and starts autoplay at once on the
            // caller's thread, using the cached comb.
            if (param.equals(comb.jsonData)) {
                log("autoplay 参数未变化，直接执行");
                startAutoplay(meshAddr, comb, callback);
            } else {
                // The previous order is snapshotted as JSON so it can be compared after the index
                // is replaced below.
                String orders = GsonUtils.toJson(comb.deviceOrders);
                JSONObject index = jsonObject.optJSONObject("index");
                if (index != null) {
                    // index maps device names to positions, and each name goes into the slot of
                    // its number. For example, {"a":1,"b":0} gives [order(0,"b"), order(1,"a")]. A
                    // number at or above the count throws and ends in onFail; duplicate numbers
                    // leave an empty slot.
                    DiyRhythmDeviceOrder[] arrays = new DiyRhythmDeviceOrder[index.length()];
                    Iterator<String> iterator = index.keys();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        int num = index.optInt(name);
                        arrays[num] = new DiyRhythmDeviceOrder(num, name);
                    }
                    comb.deviceOrders = arrays;
                }

                // When the request has no index, the old orders stay and this comparison is false.
                boolean indexChange = !orders.equals(GsonUtils.toJson(comb.deviceOrders));

                boolean directChange = false;
                // Direction counts as changed only when it is present and differs from the cached
                // value; when it is absent, the cached direction is kept.
                if (jsonObject.has("direction")) {
                    int anInt = jsonObject.optInt("direction");
                    if (comb.direction != anInt) {
                        log("direction 改变 方向:" + anInt);
                        directChange = true;
                    }
                    comb.direction = anInt;
                }

                if (jsonObject.has("playOrder")) {
                    comb.playOrder = jsonObject.optInt("playOrder");
                }
                // The previous effect list text is kept so the new list can be compared as
                // serialized JSON.
                String preEffectlist = comb.jsonEffectList;

                boolean effectChange = false;
                if (jsonObject.has("effectList")) {
                    JSONArray effectList = jsonObject.optJSONArray("effectList");
                    comb.jsonEffectList = effectList.toString();
                    comb.effectList = new DiyRhythmParam[effectList.length()];
                    for (int i = 0; i < effectList.length(); i++) {
                        DiyRhythmParam data = new DiyRhythmParam();
                        data.groupId = groupId;
                        JSONObject object = effectList.optJSONObject(i);
                        object.optString("type");
                        JSONArray colors = object.optJSONArray("colors");
                        if (colors != null && colors.length() > 0) {
                            DiyRhythmColor[] colorList = new DiyRhythmColor[colors.length()];
                            for (int j = 0; j < colors.length(); j++) {
                                String result = colors.optString(j);
                                // A color beginning with "#" is parsed as a color string with type
                                // 1; anything else is parsed as an integer with type 2. For
                                // example, "#FF0000" gives -65536 with type 1, and "12" gives 12
                                // with type 2.
                                if (result.startsWith("#")) {
                                    colorList[j] = new DiyRhythmColor(Color.parseColor(result.trim()), 1);
                                } else {
                                    colorList[j] = new DiyRhythmColor(Integer.parseInt(result.trim()), 2);
                                }
                            }
                            data.colors = colorList;
                        }
                        DiyRhythmColor backgroudColor = null;
                        String background = object.optString("backgroundColor");
                        // A missing background becomes "none", so every effect gets black with
                        // noBackgroundColor true, and the check below always passes.
                        if (TextUtils.isEmpty(background)) {
                            background = "none";
                        }
                        if (!TextUtils.isEmpty(background)) {
                            data.noBackgroundColor = "none".equals(background);
                            if (background.startsWith("#")) {
                                backgroudColor = new DiyRhythmColor(Color.parseColor(background), 1);
                            } else if ("none".equals(background)) {
                                backgroudColor = new DiyRhythmColor(Color.parseColor("#000000"), 1);
                            } else {
                                //background是纯数字
                                backgroudColor = new DiyRhythmColor(Integer.parseInt(background), 2);
                            }
                            data.backgroudColor = backgroudColor;
                        }

                        // Each field is set only when its key is present; otherwise it keeps the
                        // default of the new DiyRhythmParam.
                        if (object.has("mode")) {
                            data.mode = object.optInt("mode");
                        }
                        if (object.has("speed")) {
                            data.speedSeekBarValue = object.optInt("speed");
                        }
                        if (object.has("maxDimming")) {
                            data.dimmingSeekBarValue = object.optInt("maxDimming");
                        }
                        if (object.has("duration")) {
                            data.duration = object.optInt("duration");
                        }
                        if (object.has("presetId")) {
                            object.optInt("presetId");
                        }
                        if (object.has("customizeEffectType")) {
                            object.optInt("customizeEffectType");
                        }
                        if (object.has("customizeEffects")) {
                        }
                        comb.effectList[i] = data;
                    }
                    // effectChange is true only when the list is present and its text differs from
                    // the cached one; the comb's effect list is rebuilt either way.
                    effectChange = !comb.jsonEffectList.equals(preEffectlist);
                }

                configAutoplaydAndStart(comb, indexChange, effectChange, directChange, callback);
            }
            // This is set after the async configure has been queued, not after it finishes.
            comb.jsonData = param;
        } catch (Exception e) {
            callback.onFail(-1, e.getMessage(), "");
            logE("performAutoPlay exception:" + e.getMessage());
        }
    }


    /**
     * The single-effect path reuses one cached DiyRhythmParam per group id or mac, so the fields
     * of a request are merged into the previous state instead of replacing it.
     */
    public void performEffect(String param, MeshCustomcmdCallback callback) {
        try {
            this.param = param;
            JSONObject jsonObject = new JSONObject(param);
            String groupId = jsonObject.optString("groupId");
            String mac = "";
            if (TextUtils.isEmpty(groupId)) {
                mac = jsonObject.optString("mac");
            }
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            //查找设备
            int meshAddr = 0;
            if (!TextUtils.isEmpty(groupId)) {
                GroupInfo group = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, Integer.parseInt(groupId));
                if (group != null) {
                    meshAddr = group.address;
                }
            }
            if (meshAddr <= 0) {
                meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
            }

            String cacheKey = (!TextUtils.isEmpty(groupId) ? groupId : mac) + "performDIYRhythm";
            DiyRhythmCacheInstance.getInstance().removeAllExceptCurrent(cacheKey);
            DiyRhythmParam bean = DiyRhythmCacheInstance.getInstance().get(cacheKey);
            if (bean == null) {
                bean = new DiyRhythmParam();
            }
            DiyRhythmCacheInstance.getInstance().put(cacheKey, bean);
            // The bean comes from the cache, so any key absent here keeps the value from an
            // earlier request.
            if (jsonObject.has("mode")) {
                bean.mode = jsonObject.optInt("mode");

            }
            if (jsonObject.has("direction")) {
                bean.direction = jsonObject.optInt("direction");
            }
            if (jsonObject.has("speed")) {
                bean.speedSeekBarValue = jsonObject.optInt("speed");
            }
            if (jsonObject.has("maxDimming")) {
                bean.dimmingSeekBarValue = jsonObject.optInt("maxDimming");
            }

            bean.groupId = groupId;
            // Colors are replaced only by a non-empty array; otherwise the previous colors stay
            // and are sent again.
            JSONArray colors = jsonObject.optJSONArray("colors");
            DiyRhythmColor[] colorList = null;
            if (colors != null && colors.length() > 0) {
                colorList = new DiyRhythmColor[colors.length()];
                for (int i = 0; i < colors.length(); i++) {
                    String result = colors.optString(i);
                    if (result.startsWith("#")) {
                        colorList[i] = new DiyRhythmColor(Color.parseColor(result.trim()), 1);
                    } else {
                        colorList[i] = new DiyRhythmColor(Integer.parseInt(result.trim()), 2);
                    }
                }
                bean.colors = colorList;
            }
            DiyRhythmColor backgroudColor = null;
            String background = jsonObject.optString("backgroundColor");
            // Here, unlike performAutoPlay, an empty background leaves the previous background in
            // place.
            if (!TextUtils.isEmpty(background)) {
                bean.noBackgroundColor = "none".equals(background);
                if (background.startsWith("#")) {
                    backgroudColor = new DiyRhythmColor(Color.parseColor(background), 1);
                } else if ("none".equals(background)) {
                    backgroudColor = new DiyRhythmColor(Color.parseColor("#000000"), 1);
                } else {
                    //background是纯数字
                    backgroudColor = new DiyRhythmColor(Integer.parseInt(background), 2);
                }
                bean.backgroudColor = backgroudColor;
            }

            DiyRhythmDeviceOrder[] orders = null;
            JSONObject index = jsonObject.optJSONObject("index");
            if (index != null) {
                // The index is compared with cacheIndexJson, which configEffectAndStart sets only
                // after sending. An unchanged index leaves orders null, so no order command is
                // sent.
                if (!index.toString().equals(bean.cacheIndexJson)) {
                    logE("index变更，jsonIndex:" + index.toString() + ",cacheIndex:" + bean.cacheIndexJson);
                    orders = new DiyRhythmDeviceOrder[index.length()];
                    Iterator<String> iterator = index.keys();
                    while (iterator.hasNext()) {
                        String name = iterator.next();
                        int num = index.optInt(name);
                        orders[num] = new DiyRhythmDeviceOrder(num, name);
                    }
                    bean.orders = orders;
                } else {
                    logE("index未变更，无需下发排序指令");
                }
            }
            // colorchange and backgroundchange only shape the log line; indexChange also controls
            // whether the order is sent.
            boolean colorchange = colorList != null && colorList.length > 0;
            boolean backgroundchange = backgroudColor != null;
            boolean indexChange = orders != null;
            log(new StringBuffer("用户修改配置")
                    .append(" mode:").append(bean.mode)
                    .append(" ").append(colorchange ? "修改颜色:" + colors : "")
                    .append(" ").append(backgroundchange ? "修改背景色:" + background : " ")
                    .append(" ").append(indexChange ? "修改设备编号:" + index : "")
                    .append(" ").append("方向:" + bean.direction)
                    .append(" ").append("最大亮度:" + bean.dimmingSeekBarValue)
                    .append(" ").append("速度:" + bean.speedSeekBarValue)
                    .toString());

            // When the request has no index, an empty string is passed as the index JSON; it is
            // stored only when indexChange is true.
            configEffectAndStart(indexChange, meshAddr, orders, bean, index != null ? index.toString() : "", callback);

        } catch (Exception e) {
            logE("perform exception:" + e.getMessage());
            callback.onFail(-1, e.getMessage(), "");
        }
    }


}
