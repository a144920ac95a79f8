/*
 * Turns a JSON light-show request into SIG mesh commands and starts it, either as one effect or as
 * an autoplay list of effects. Each perform method records the request in param and finds a mesh
 * address from groupId or mac. It then merges the request into a cached object keyed by that
 * target and works out what changed. Only changed colors and device orders are sent, on
 * RequestScheduler, before the start command. Before every send, isLightShowChange checks for a
 * newer request or a stop, and the index callbacks resume the flow through startAutoplay or
 * startEffect.
 */
package fendevex.lightshow;

import android.graphics.Color;
import android.text.TextUtils;

import com.garnorex.base.http.observer.RequestScheduler;
import com.garnorex.base.utils.GsonUtils;
import com.garnorex.serviceimpl.reporters.diyrhythm.DiyRhythmReporter;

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
 * param and startTime belong to one request: startTime is the base for the elapsed time reported
 * on success, and param is what every abort check compares against.
 */
public class DiyLightShowHelper implements CheckAbortInterface {

    public static final String TAG = "DiyLightShowHelper";
    private long startTime;
    /**
     * Raw request JSON, null until performAutoPlay or performEffect sets it.
     */
    private String param;

    public DiyLightShowHelper(long startTime) {
        this.startTime = startTime;
    }

    public static void log(String info){
        MeshLog.logDiyLightShow(info);
    }

    @Override
    public boolean isLightShowChange() {

        // An abort is due when the wrapper holds a different request than this helper's param, or
        // when stop was called; e.g. a second request arriving while this one waits on its color
        // write makes isChangeData true.
        boolean isChangeData = !DiyLightShowWrapper.getInstance().getData().equals(param);
        boolean isStop = DiyLightShowWrapper.getInstance().isStop();

        if (isChangeData || isStop) {
            // The block below only builds a log line naming the affected modes; a parse failure is
            // swallowed and does not change the returned abort result.
            try {
                JSONObject jsonObject = new JSONObject(param);
                String keydiy = jsonObject.optString("key", "");
                // Autoplay requests carry their modes under effectList, logged as names joined by
                // commas; single-effect requests carry one top-level mode, with -1 passed to
                // getName when it is absent.
                boolean isAutoPlay = keydiy.contains("performDIYRhythmAutoPlay");
                StringBuilder stringBuilder = new StringBuilder();
                if (isAutoPlay) {
                    JSONArray effectList = jsonObject.optJSONArray("effectList");
                    if (effectList != null && effectList.length() > 0) {
                        for (int i = 0; i < effectList.length(); i++) {
                            JSONObject effectJson = effectList.optJSONObject(i);
                            if (effectJson != null) {
                                int modeDynamic = effectJson.optInt("mode");
                                if (i != 0) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(DiyRhythmMode.getName(modeDynamic));
                            }

                        }
                    }
                } else {
                    int mode = jsonObject.optInt("mode", -1);
                    stringBuilder.append(DiyRhythmMode.getName(mode));
                }

                if (isChangeData) {
                    MeshLog.logDiyLightShowV2("灯效切换，中止上一个灯效(" + stringBuilder + ")流程");
                } else if (isStop) {
                    MeshLog.logDiyLightShowV2("调用stop,停止灯效(" + stringBuilder + ")启动流程");
                }
            } catch (Exception e) {

            }
        }
        boolean abort = isChangeData || isStop;

        return abort;
    }

    /**
     * Saves one effect of the autoplay list at its list position; does nothing once the run has
     * been aborted.
     */
    private void saveAutoplay(int address, DiyRhythmParam diyRhythmParam, int index) {

        if (isLightShowChange()) return;

        SIGMesh.getInstance().saveDiyRhythmAutoPlay(address,diyRhythmParam,index);
    }

    /**
     * Last step of the autoplay path, reached directly or from AutoplayIndexCallback.onSuccess.
     * When aborted it returns without touching callback, so a superseded request gets neither
     * success nor failure. Otherwise it sends start, reports success with an empty payload, and
     * reports code 200 with the milliseconds elapsed since startTime.
     */
    final void startAutoplay(int address, DiyRhythmParamComb comb, MeshCustomcmdCallback callback) {

        if (isLightShowChange()) return;

        SIGMesh.getInstance().startDiyRhythmAutoPlay(address, comb);
        callback.onSuccess("");
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, param,false);
    }

    /**
     * Single-effect counterpart of startAutoplay; the parameter named param shadows the field, so
     * this.param is the request JSON given to the reporter while param is the effect being
     * started.
     */
    final void startEffect(int address, DiyRhythmParam param, MeshCustomcmdCallback callback) {

        if (isLightShowChange()) return;

        SIGMesh.getInstance().startDiyRhythmEffect(address, param);
        callback.onSuccess("");
        DiyLightShowReporter.report(200, System.currentTimeMillis() - startTime, this.param,false);
    }

    /**
     * A non-static inner class, so a subclass constructor must call helper.super(); besides
     * success and failure, the index write reports each device whose index could not be set.
     */
    public abstract class MeshSetDeviceIndexCallback extends MeshCustomcmdCallback {
        public abstract void onAnyDeviceSetIndexFail(String deviceUuid, int index);
    }

    /**
     * Runs on RequestScheduler. An abort ends the task without calling callback; an exception
     * goes to callback.onFail.
     */
    public void configAutoplaydAndStart(DiyRhythmParamComb comb,
                                        boolean isChangeIndex,
                                        boolean isChangeList,
                                        boolean isChangeDir,
                                        MeshCustomcmdCallback callback) {
        // The body runs on a scheduler thread, so this method returns at once and performAutoPlay
        // continues before any mesh command is sent.
        RequestScheduler.SCHEDULER.scheduleDirect(() -> {
            try {

                // A direction change also forces the per-effect loop, because direction is copied
                // into each effect here and each effect is then saved again.
                if (isChangeList || isChangeDir) {
                    for (int i = 0; i < comb.effectList.length; i++) {
                        DiyRhythmParam diyRhythmParam = comb.effectList[i];
                        diyRhythmParam.direction = comb.direction;
                        // colorsChanged decides whether this effect's colors are written; it is
                        // cleared after one pass, so a repeated request saves the effects again
                        // without resending colors already sent.
                        if (diyRhythmParam.colorsChanged) {
                            boolean hasColor = diyRhythmParam.colors != null && diyRhythmParam.colors.length > 0;
                            boolean hasBgColor = diyRhythmParam.backgroudColor != null;

                            if (hasColor || hasBgColor) {
                                // count is the number of foreground colors, or 0 when only a
                                // background exists; e.g. three colors for the effect at list
                                // position 2 send count 3 with i = 2.
                                int count = diyRhythmParam.colors != null ? diyRhythmParam.colors.length : 0;
                                if (isLightShowChange()) return;
                                SIGMesh.getInstance().setDiyRhythmThemeColor(this,
                                        comb.meshAddr,
                                        diyRhythmParam.colors,
                                        diyRhythmParam.backgroudColor,
                                        count, i);

                            }
                            // Cleared even when the effect has neither colors nor background, so
                            // it is not looked at again.
                            diyRhythmParam.colorsChanged = false;
                        } else {
                            log("灯效-" + DiyRhythmMode.getName(diyRhythmParam.mode) + "(mode:" + diyRhythmParam.mode + ") 颜色未改变，不需要下发颜色列表");
                        }

                        // Effects are saved in list order, each right after its own color write,
                        // with its list position.
                        saveAutoplay(comb.meshAddr, diyRhythmParam, i);
                    }
                }

                // The device order is written last; AutoplayIndexCallback starts autoplay only
                // after a successful write and otherwise forwards the failure to callback.
                if (isChangeIndex) {
                    if (isLightShowChange()) return;
                    SIGMesh.getInstance().setDiyRhythmDeviceIndex(this,
                            comb.deviceOrders,
                            new AutoplayIndexCallback(this,comb,callback));
                } else {
                    startAutoplay(comb.meshAddr, comb, callback);
                }
            } catch (Exception e) {
                log("configCmdAndStart exception:" + e.getMessage());
                callback.onFail(-1, "configCmdAndStart exception:" + e.getMessage(), "");
            }
        });
    }

    public void configEffectAndStart(boolean colorsChanged,
                                     boolean bgColorChanged,
                                     boolean indexChanged,
                                     int address,
                                     DiyRhythmColor[] color,
                                     DiyRhythmColor bgColor,
                                     DiyRhythmDeviceOrder[] index,
                                     String indexJson,
                                     DiyRhythmParam diyRhythmParam,
                                     MeshCustomcmdCallback callback) {
        // Same scheduling as the autoplay path for one effect: an optional color write, then an
        // optional device-order write, then the start.
        RequestScheduler.SCHEDULER.scheduleDirect(() -> {
            try {
                if (colorsChanged || bgColorChanged) {
                    // color may be null when only the background changed, which gives count 0.
                    int count = color != null ? color.length : 0;
                    if (isLightShowChange()) return;
                    // 8 goes in the position where the autoplay path passes the effect's list
                    // position.
                    SIGMesh.getInstance().setDiyRhythmThemeColor(this,
                            address, color, bgColor, count, 8);
                }
                // EffectIndexCallback starts the effect whatever the order write's outcome, and
                // records indexJson only on success.
                if (indexChanged) {
                    if (isLightShowChange()) return;
                    SIGMesh.getInstance().setDiyRhythmDeviceIndex(this,
                            index,
                            new EffectIndexCallback(this,diyRhythmParam, indexJson, address, callback,index));
                } else {
                    startEffect(address, diyRhythmParam, callback);
                }
            } catch (Exception e) {
                log("configCmdAndStart exception:" + e.getMessage());
                callback.onFail(-1, "configCmdAndStart exception:" + e.getMessage(), "");
            }
        });
    }


    /**
     * 解析混合灯效
     */
    public void performAutoPlay(String data, MeshCustomcmdCallback callback) {
        try {

            // Set first so that every abort check in this run compares against this request; a
            // later perform call replaces it and so aborts this run.
            this.param = data;
            JSONObject jsonObject = new JSONObject(data);

            String groupId = jsonObject.optString("groupId");
            DiyRhythmReporter.report(MeshConstants.EVENT_PERFORM_DIY_LIGHTSHOW_AUTO_PLAY, groupId, jsonObject);
            // mac is read only when groupId is empty, so a groupId with no matching group makes
            // the node lookup below search with an empty mac.
            String mac = TextUtils.isEmpty(groupId) ? jsonObject.optString("mac") : "";
            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            int address = 0;

            if (!TextUtils.isEmpty(groupId)) {
                // A non-numeric groupId throws here. The outer catch logs it and reports the
                // failure to callback.
                int id = Integer.parseInt(groupId);
                GroupInfo group = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, id);
                if (group != null) {
                    address = group.address;
                }
            }
            // An address of 0 or less means no group matched or none was given, so the target is
            // looked up among the nodes by mac.
            if (address <= 0) {
                address = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
            }

            // The key is the target plus a fixed suffix, e.g. groupId 12 gives
            // 12performDIYRhythmComb1, so one DiyRhythmParamComb per target keeps the last order,
            // direction, effects and request text across calls.
            String key = TextUtils.isEmpty(groupId) ? mac : groupId;
            key += "performDIYRhythmComb" + "1";

            DiyRhythmParamComb comb = DiyRhythmCombCacheInstance.getInstance().get(key);
            if (comb == null) {
                comb = new DiyRhythmParamComb();
            }
            DiyRhythmCombCacheInstance.getInstance().put(key, comb);
            comb.meshAddr = address;

            // A repeat of the last request skips parsing. It reruns the effect loop, which resends
            // colors only for effects whose flag is still set and saves every effect again, and
            // then starts autoplay.
            if (data.equals(comb.jsonData)) {
                configAutoplaydAndStart(comb, false, true, false, callback);
            } else {

                // The old order is serialised before it is replaced, so the change test compares
                // JSON text rather than array identity.
                String indexJsonOld = GsonUtils.toJson(comb.deviceOrders);

                JSONObject indexJson = jsonObject.optJSONObject("index");

                if (indexJson != null) {
                    // index maps device UUID to position, and the array is sized by key count;
                    // e.g. {u1:1, u2:0} gives [order(0,u2), order(1,u1)]. A position at or past
                    // the key count throws into the outer catch, and two UUIDs sharing a position
                    // leave a slot null.
                    DiyRhythmDeviceOrder[] group = new DiyRhythmDeviceOrder[indexJson.length()];
                    Iterator<String> uuids = indexJson.keys();
                    while (uuids.hasNext()) {
                        String uuid = uuids.next();
                        int index = indexJson.optInt(uuid);
                        group[index] = new DiyRhythmDeviceOrder(index, uuid);
                    }
                    comb.deviceOrders = group;
                }

                // Without an index key the cached order is kept, so both texts match and no order
                // is written.
                boolean isChangeIndex = false;
                String indexJsonNew = GsonUtils.toJson(comb.deviceOrders);
                if (!indexJsonOld.equals(indexJsonNew)) {
                    isChangeIndex = true;
                    log("index 改变，重新下发");
                }

                boolean isChangeDirection = false;
                // direction is stored even when unchanged; only a difference sets
                // isChangeDirection.
                if (jsonObject.has("direction")) {
                    int direction = jsonObject.optInt("direction");
                    if (comb.direction != direction) {
                        isChangeDirection = true;
                        log("direction 改变 方向:"
                                + direction);
                    }
                    comb.direction = direction;
                }

                // playOrder is stored without marking a change, so a request differing only in
                // playOrder goes straight to the start with the updated combination.
                if (jsonObject.has("playOrder")) {
                    comb.playOrder = jsonObject.optInt("playOrder");
                }

                boolean isChangeList = false;
                if (jsonObject.has("effectList")) {
                    JSONArray effectList = jsonObject.optJSONArray("effectList");
                    String listJsonOld = comb.jsonEffectList;
                    // The raw list text is kept so that isChangeList can compare whole lists; the
                    // per-effect comparison below only decides colorsChanged.
                    comb.jsonEffectList = effectList.toString();

                    DiyRhythmParam[] oldEffectList = comb.effectList;

                    // Every effect is rebuilt from scratch, so fields missing from its JSON take a
                    // new DiyRhythmParam's values, not the previous ones.
                    comb.effectList = new DiyRhythmParam[effectList.length()];
                    for (int i = 0; i < effectList.length(); i++) {
                        DiyRhythmParam diyRhythmParam = new DiyRhythmParam();
                        diyRhythmParam.groupId = groupId;

                        JSONObject effectJson = effectList.optJSONObject(i);
                        if (effectJson.has("mode")) {
                            diyRhythmParam.mode = effectJson.optInt("mode");
                        }
                        String type = effectJson.optString("type");
                        //更新cache 颜色
                        JSONArray colors = effectJson.optJSONArray("colors");

                        // Entries starting with # are parsed as Android color strings and tagged
                        // 1, and anything else must parse as an integer and is tagged 2; e.g.
                        // #FF0000 gives type 1 and 4000 gives type 2. A non-numeric entry throws
                        // into the outer catch.
                        if (colors != null && colors.length() > 0) {
                            diyRhythmParam.cacheColorJson = colors.toString();
                            DiyRhythmColor[] colorArray = new DiyRhythmColor[colors.length()];
                            for (int j = 0; j < colors.length(); j++) {
                                String c = colors.optString(j);
                                if (c.startsWith("#")) {
                                    int color = Color.parseColor(c.trim());
                                    colorArray[j] = new DiyRhythmColor(color, 1);
                                } else {
                                    colorArray[j] = new DiyRhythmColor(Integer.parseInt(c.trim()), 2);
                                }
                            }
                            diyRhythmParam.colors = colorArray;
                        }
                        // An empty or missing backgroundColor is treated as none, which sets
                        // noBackgroundColor and sends black (#000000) tagged 1 as the background.
                        String bgColor = effectJson.optString("backgroundColor");
                        if (TextUtils.isEmpty(bgColor)) {
                            bgColor = "none";
                        }

                        diyRhythmParam.cacheBgColor = bgColor;
                        if (!TextUtils.isEmpty(bgColor)) {
                            diyRhythmParam.noBackgroundColor  = "none".equals(bgColor);
                            diyRhythmParam.backgroudColor = bgColor.startsWith("#") ? new DiyRhythmColor(Color.parseColor(bgColor), 1)
                                    : "none".equals(bgColor) ? new DiyRhythmColor(Color.parseColor("#000000"), 1) : new DiyRhythmColor(Integer.parseInt(bgColor), 2);
                        }

                        if (effectJson.has("mode")) {
                            diyRhythmParam.mode = effectJson.optInt("mode");
                        }
                        if (effectJson.has("speed")) {
                            diyRhythmParam.speedSeekBarValue = effectJson.optInt("speed");
                        }
                        if (effectJson.has("maxDimming")) {
                            diyRhythmParam.dimmingSeekBarValue = effectJson.optInt("maxDimming");
                        }
                        if (effectJson.has("duration")) {
                            diyRhythmParam.duration = effectJson.optInt("duration");
                        }
                        if (effectJson.has("presetId")) {
                            int id = effectJson.optInt("presetId");
                        }
                        if (effectJson.has("customizeEffectType")) {
                            int type1 = effectJson.optInt("customizeEffectType");
                        }
                        if (effectJson.has("customizeEffects")) {

                        }

                        // colorsChanged is cleared only for an effect whose mode, colors text and
                        // background text all match the old effect at the same position. For
                        // example, changing only speed leaves the colors unsent, while any other
                        // effect keeps the colorsChanged value it was created with.
                        if (oldEffectList != null && oldEffectList.length > i) {
                            DiyRhythmParam oldRhythmParam = oldEffectList[i];

                            if (oldRhythmParam.mode == diyRhythmParam.mode
                                    && TextUtils.equals(oldRhythmParam.cacheColorJson, diyRhythmParam.cacheColorJson)
                                    && oldEffectList[i].cacheBgColor.equals(bgColor)) {
                                diyRhythmParam.colorsChanged = false;
                            }
                        }

                        comb.effectList[i] = diyRhythmParam;
                    }

                    // Because the whole list text is compared, a change to any field, speed
                    // included, reruns the per-effect loop.
                    isChangeList = !comb.jsonEffectList.equals(listJsonOld);
                }
                configAutoplaydAndStart(comb, isChangeIndex, isChangeList, isChangeDirection, callback);
            }
            // Recorded as soon as the run is queued, before the scheduled task runs, so a later
            // identical request takes the short path even if this run was aborted or failed.
            comb.jsonData = data;
        } catch (Exception e) {
            log("performAutoPlay exception:" + e.getMessage());
            // Parse and lookup failures end here, before any mesh command is sent for this
            // request.
            callback.onFail(-1, "performAutoPlay exception:" + e.getMessage(), "");
        }
    }

    public void performEffect(String data, MeshCustomcmdCallback callback) {
        try {

            this.param = data;

            JSONObject jsonObject = new JSONObject(data);

            String groupId = jsonObject.optString("groupId");
            String mac = TextUtils.isEmpty(groupId) ? jsonObject.optString("mac") : "";

            if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(mac)) {
                callback.onFail(-1, "groupId and mac both empty", "");
                return;
            }
            int address = 0;

            if (!TextUtils.isEmpty(groupId)) {
                int id = Integer.parseInt(groupId);
                GroupInfo group = LDSMeshUtil.findGroup(SIGMesh.getInstance().getMeshInfo().groups, id);
                if (group != null) {
                    address = group.address;
                }
            }
            if (address <= 0) {
                address = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, mac);
            }

            // Single effects use their own suffix, e.g. a mac target gives the mac followed by
            // performDIYRhythm, so they share no state with that target's autoplay combination.
            String key = TextUtils.isEmpty(groupId) ? mac : groupId;
            key += "performDIYRhythm";

            DiyRhythmCacheInstance.getInstance().removeAllExceptCurrent(key);
            DiyRhythmParam diyRhythmParam = DiyRhythmCacheInstance.getInstance().get(key);
            if (diyRhythmParam == null) {
                diyRhythmParam = new DiyRhythmParam();
            }
            DiyRhythmCacheInstance.getInstance().put(key, diyRhythmParam);

            // Only fields present in the request overwrite the cached parameter, so mode,
            // direction, speed and brightness carry over from the previous request for the same
            // target.
            if (jsonObject.has("mode")) {
                diyRhythmParam.mode = jsonObject.optInt("mode");
            }
            if (jsonObject.has("direction")) {
                diyRhythmParam.direction = jsonObject.optInt("direction");
            }
            if (jsonObject.has("speed")) {
                diyRhythmParam.speedSeekBarValue = jsonObject.optInt("speed");
            }
            if (jsonObject.has("maxDimming")) {
                diyRhythmParam.dimmingSeekBarValue = jsonObject.optInt("maxDimming");
            }
            diyRhythmParam.groupId = groupId;

            DiyRhythmColor[] colors = null;
            JSONArray jsonArray = jsonObject.optJSONArray("colors");
            // Colors are not compared with the cached ones: any non-empty colors array counts as
            // changed and is written again, parsed by the same # and integer rule as in autoplay.
            if (jsonArray != null && jsonArray.length() > 0) {
                colors = new DiyRhythmColor[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String c = jsonArray.optString(i);
                    if (c.startsWith("#")) {
                        int color = Color.parseColor(c.trim());
                        colors[i] = new DiyRhythmColor(color, 1);
                    } else {
                        colors[i] = new DiyRhythmColor(Integer.parseInt(c.trim()), 2);
                    }
                }
                diyRhythmParam.colors = colors;
            }

            DiyRhythmColor backgroundColor = null;
            String bgColor = jsonObject.optString("backgroundColor");
            // Unlike the autoplay path, an empty backgroundColor means no background change:
            // backgroundColor stays null and the cached background is kept.
            if (!TextUtils.isEmpty(bgColor)) {
                diyRhythmParam.noBackgroundColor = "none".equals(bgColor);
                backgroundColor = bgColor.startsWith("#") ? new DiyRhythmColor(Color.parseColor(bgColor), 1)
                        : "none".equals(bgColor) ? new DiyRhythmColor(Color.parseColor("#000000"), 1) : new DiyRhythmColor(Integer.parseInt(bgColor), 2);
                diyRhythmParam.backgroudColor = backgroundColor;
            }

            final DiyRhythmDeviceOrder[] deviceOrders;

            JSONObject indexJson = jsonObject.optJSONObject("index");
            if (indexJson != null) {
                // The order is rewritten only when the index text differs from cacheIndexJson,
                // which EffectIndexCallback updates only after a successful write, so a failed
                // write is retried by the next identical request.
                if (!indexJson.toString().equals(diyRhythmParam.cacheIndexJson)) {
                    log("index变更，jsonIndex:" + indexJson.toString() + ",cacheIndex:"
                            + diyRhythmParam.cacheIndexJson);
                    // Uses the same UUID-to-position layout as performAutoPlay, and an
                    // out-of-range position throws in the same way.
                    deviceOrders = new DiyRhythmDeviceOrder[indexJson.length()];
                    Iterator<String> uuids = indexJson.keys();
                    while (uuids.hasNext()) {
                        String uuid = uuids.next();
                        int index = indexJson.optInt(uuid);
                        deviceOrders[index] = new DiyRhythmDeviceOrder(index, uuid);
                    }
                    diyRhythmParam.orders = deviceOrders;
                } else {
                    log("index未变更，无需下发排序指令");
                    deviceOrders = null;
                }
            } else {
                deviceOrders = null;
            }

            // These three flags drive the branch below: with none set the effect starts at once,
            // and with any set the writes are queued first.
            boolean colorChanged = (colors != null && colors.length > 0);
            boolean bgColorChanged = (backgroundColor != null);
            boolean indexChanged = (deviceOrders != null);

            StringBuffer infoBuffer = new StringBuffer("用户修改配置");
            infoBuffer.append(" mode:").append(diyRhythmParam.mode)
                    .append(" ").append(colorChanged ? "修改颜色:" + jsonArray : "")
                    .append(" ").append(bgColorChanged ? "修改背景色:" + bgColor : " ")
                    .append(" ").append(indexChanged ? "修改设备编号:" + indexJson : "")
                    .append(" ").append("方向:").append(diyRhythmParam.direction)
                    .append(" ").append("最大亮度:").append(diyRhythmParam.dimmingSeekBarValue)
                    .append(" ").append("速度:").append(diyRhythmParam.speedSeekBarValue);
            log(infoBuffer.toString());

            // With nothing to write, startEffect runs on the calling thread rather than on the
            // scheduler.
            if (!(colorChanged || bgColorChanged || indexChanged)) {
                startEffect(address, diyRhythmParam, callback);
            } else {
                configEffectAndStart(colorChanged, bgColorChanged, indexChanged, address, colors, backgroundColor,
                        deviceOrders, indexJson != null ? indexJson.toString() : "", diyRhythmParam, callback);
            }
        } catch (Exception e) {
            log("perform exception:" + e.getMessage());
            callback.onFail(-1, "perform exception:" + e.getMessage(), "");
        }
    }


}
