/*
 * Turns the AI's JSON array of control commands into chat cards, handed one at a time to a
 * ResultCallback. parseAndDoAction parses the array with Gson, reports a summary, then chooses
 * branches by command type: preset commands go through the Lua effect service and end the method,
 * while the dimming, color temperature, color, room on/off and routine branches are each checked
 * in turn, so one response can yield several cards. The dimming and room cards are built only
 * after page data arrives from JavaScript in the top activity or from the rooms request, so their
 * callbacks come after the method returns. The Lua effect service is held in a static field that
 * is looked up through ARouter on first use.
 */
package com.garnorex.aichat.aicontrol;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnorex.aichat.AiChatReporter;
import com.garnorex.aichat.adapter.AdapterItem;
import com.garnorex.aichat.adapter.BrightnessItem;
import com.garnorex.aichat.adapter.ColorItem;
import com.garnorex.aichat.adapter.ControlItem;
import com.garnorex.aichat.adapter.ItemData;
import com.garnorex.aichat.adapter.ItemsGroup;
import com.garnorex.aichat.adapter.TemperatureItem;
import com.garnorex.aichat.adapter.TextItem;
import com.garnorex.aichat.http.EffectMode;
import com.garnorex.aichat.view.DeviceBrightnessDialog;
import com.garnorex.base.utils.ActivityStackManager;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.serviceinterface.AIChatService;
import com.garnorex.serviceinterface.LuaEffectService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 统一ai控制解析
 */
public abstract class AiControlDataTransform {

    /**
     * Shared by all calls; getLuaEffectService fills it on first use, and while the ARouter lookup
     * returns null it stays null and the lookup is repeated on the next call.
     */
    public static LuaEffectService luaEffectService;

    /**
     * 控制卡片结果回调
     */
    public interface ResultCallback {
        /**
         * Called once per finished card, so a single parse can call it several times, some of them
         * after parseAndDoAction has returned.
         */
        void onResult(AdapterItem item);
    }

    /**
     * 获取 LuaEffectService
     */
    public static LuaEffectService getLuaEffectService() {
        if (luaEffectService == null) {
            luaEffectService = (LuaEffectService) ARouter.getInstance().navigation(LuaEffectService.class);
        }
        return luaEffectService;
    }

    /**
     * 是否包含亮度控制
     */
    public static boolean hasDimming(AiControlData.Property property) {
        // The property must be non-null; -1 is the "not requested" marker.
        return property.Dimming != -1;
    }

    /**
     * 是否包含开关控制
     */
    public static boolean hasOnOff(AiControlData.Property property) {
        return property.OnOff != -1;
    }

    /**
     * 是否包含特效控制
     */
    public static boolean hasEffect(AiControlData.Property property) {
        // A null list and an empty list both count as no effect.
        return property.effect != null && !property.effect.isEmpty();
    }

    /**
     * 是否包含特效控制
     */
    public static boolean containsEffect(List<AiControlData> dataList) {
        // True as soon as one command carries an effect; every command must have a non-null
        // property.
        for (AiControlData data : dataList) {
            if (hasEffect(data.property)) return true;
        }
        return false;
    }

    /**
     * 构建设备亮度控制卡片
     *
     * @param dataList    控制数据列表
     * @param deviceData  设备数据,用于获取设备名称
     * @param groupData   组数据,用于获取组设备名称
     * @param listener    卡片回调
     */
    private static void buildDimmingCards(List<AiControlData> dataList, JSONObject deviceData, JSONObject groupData, ResultCallback listener) {
        // One brightness card is built per command that carries Dimming, in list order; the others
        // are skipped.
        for (AiControlData controlData : dataList) {
            if(!hasDimming(controlData.property)) continue;
            BrightnessItem brightnessItem = new BrightnessItem();
            List<AiControlData> options = new ArrayList<>();
            options.add(controlData);
            brightnessItem.options = options;
            brightnessItem.setValue(controlData.property.Dimming);
            //为dialog设备列表赋值
            if ("device_dimming_control".equals(controlData.type)) {
                // A single-device command fills the dialog with that device alone, reusing the
                // command itself as its control.
                String deviceName = getDeviceName(deviceData, controlData.deviceId);
                brightnessItem.selections.add(new DeviceBrightnessDialog.DeviceItem(controlData.deviceId, deviceName, controlData));
            } else if ("group_dimming_control".equals(controlData.type) && groupData != null) {
                // For a group command, each id under groupData[groupId].deviceIds gets its own
                // device dimming command with the same Dimming; a missing group or id list leaves
                // the selections empty.
                JSONObject groupObj = groupData.optJSONObject(controlData.groupId);
                if (groupObj != null) {
                    JSONArray deviceIds = groupObj.optJSONArray("deviceIds");
                    if (deviceIds != null) {
                        for (int i = 0; i < deviceIds.length(); i++) {
                            String deviceId = deviceIds.optString(i);
                            String deviceName = getDeviceName(deviceData, deviceId);
                            AiControlData deviceControl = new AiControlData();
                            deviceControl.property = new AiControlData.Property();
                            deviceControl.property.Dimming = controlData.property.Dimming;
                            deviceControl.deviceId = deviceId;
                            deviceControl.type = "device_dimming_control";
                            brightnessItem.selections.add(new DeviceBrightnessDialog.DeviceItem(deviceId, deviceName, deviceControl));
                        }
                    }
                }
            } else if ("room_dimming_control".equals(controlData.type)) {
                // For a room command, every device in deviceData is scanned and those whose
                // "roomId" matches the command's are kept, each with a new device dimming command.
                Iterator<String> keys = deviceData.keys();
                while (keys.hasNext()) {
                    String deviceId = keys.next();
                    JSONObject deviceObj = deviceData.optJSONObject(deviceId);
                    if (deviceObj != null) {
                        // The command's roomId must be non-null here.
                        if (controlData.roomId.equals(deviceObj.optString("roomId"))) {
                            String deviceName = deviceObj.optString("name", deviceId);
                            AiControlData deviceControl = new AiControlData();
                            deviceControl.property = new AiControlData.Property();
                            deviceControl.property.Dimming = controlData.property.Dimming;
                            deviceControl.deviceId = deviceId;
                            deviceControl.type = "device_dimming_control";
                            brightnessItem.selections.add(new DeviceBrightnessDialog.DeviceItem(deviceId, deviceName, deviceControl));
                        }
                    }
                }
            }
            // The card is delivered even when no selections were found.
            listener.onResult(brightnessItem);
        }
    }

    /**
     * 根据设备ID获取设备名称
     *
     * @param deviceData  设备数据
     * @param deviceId    设备ID
     * @return 设备名称
     */
    private static String getDeviceName(JSONObject deviceData, String deviceId) {
        // Falls back to the id when the device is missing or has no name, so with
        // {"d1":{"name":"Lamp"}} "d1" gives "Lamp" and "d2" gives "d2".
        JSONObject deviceObj = deviceData.optJSONObject(deviceId);
        if (deviceObj != null) {
            return deviceObj.optString("name", deviceId);
        }
        return deviceId;
    }

    /**
     * 控制类型解析后,赋值后面控制卡片数据
     *
     * @param roomId       房间id
     * @param deviceId     设备id
     * @param value        ai返回结果，结果为json数组字符串
     * @param userQuestion 用户问题，（用于上报）
     * @param listener     卡片回调
     */
    public static void parseAndDoAction(String roomId, String deviceId, String value, String userQuestion, ResultCallback listener) {
        try {
            // value must be a JSON array string; it is parsed once to check it and then handed to
            // Gson as text.
            JSONArray dataArray = new JSONArray(value);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<AiControlData>>() {
            }.getType();
            List<AiControlData> dataList = gson.fromJson(dataArray.toString(), listType);
            Timber.tag("AiControlDataTransform").i("parse AiData: " + dataList);
            // roomId wins when non-empty, so roomId "" with deviceId "d1" gives "device(d1)".
            String summary;
            if (!TextUtils.isEmpty(roomId)) {
                summary = "room(" + roomId + ")";
            } else {
                summary = "device(" + deviceId + ")";
            }

            //记录ai控制接口返回内容
            StringBuilder sb = new StringBuilder();
            sb.append("接口返回控制类型:");
            sb.append("[");
            //将控制数据的所有内容传入map
            JSONArray controlInfoJsonArray = new JSONArray();
            // Every command needs a non-null property, or the exception ends the method before any
            // card is built.
            for (AiControlData data : dataList) {
                controlInfoJsonArray.put(data.toJSONObject());
                sb.append(data.getTargetDesc()).append(data.property.getDesc()).append(",");
            }
            // Removes the trailing comma after the last label; with an empty list it removes the
            // "[" instead.
            sb.deleteCharAt(sb.length() - 1);
            String logMessage = "【请求成功】入口:" + summary + ";" + sb.append("]");
            HashMap<String, Object> controlInfoMap = new HashMap<>();
            controlInfoMap.put("code", 200);
            controlInfoMap.put("userMessage", userQuestion);
            controlInfoMap.put("response", controlInfoJsonArray);
            //上报ai控制接口返回数据
            AiChatReporter.reportEvent(logMessage, AiChatReporter.getAiControlEvent, controlInfoMap);

            // The preset branch returns at its end, so no other card type is built for this
            // response even when other commands are present.
            if (isPresetControl(dataList)) {
                // 这里是可以直接解析返回灯效卡片的分支
                LuaEffectService luaEffectService = getLuaEffectService();
                Timber.tag("AiControlDataTransform").d("parseAndDoAction service:" + luaEffectService);
                // Without the service, no preset card is built and the method still returns below.
                if (luaEffectService != null) {
                    // The raw array is parsed again so that index i matches dataList.get(i) and
                    // the raw effect objects stay available.
                    JSONArray dataJsonArray = new JSONArray(value);
                    AiControlData onOffControlData = null;
                    // When several commands carry OnOff, the last one wins and is shared by every
                    // card built below. Each card takes the effect list of its own command.
                    for (AiControlData data : dataList) {
                        if (hasOnOff(data.property)) onOffControlData = data;
                    }
                    //默认一个json对应一个设备的控制数据
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        // An element with no "property" object throws here, which stops all
                        // remaining elements.
                        JSONArray effectArr = dataJsonArray.getJSONObject(i).optJSONObject("property").optJSONArray("effect");
                        Timber.tag("AiControlDataTransform").d("parseAndDoAction effectArray:" + effectArr);
                        // Elements with no or empty effect produce no card.
                        if (effectArr != null && effectArr.length() > 0) {
                            ControlItem item = new ControlItem();
                            item.subtitle = userQuestion;
                            item.firstControl = onOffControlData;
                            item.secondControl = dataList.get(i);
                            item.hint = dataList.get(i).deviceId;
                            // The count starts at the number of effects, and each effect lowers it
                            // once, whether its colors come at once, from a Lua run or from a
                            // failed run; the card is sent when it reaches zero. With three
                            // effects, two with theme colors bring it to 1 and the last Lua
                            // completion brings it to 0.
                            final AtomicInteger pendingEffects = new AtomicInteger(effectArr.length());
                            // 一个json下多个effect的情况
                            for (int j = 0; j < effectArr.length(); j++) {
                                JSONObject jsonTest = new JSONObject();

                                // ai返回灯效名称和theColors,拼接到卡片对应数据上 Begin
                                item.secondControl.property.effect.get(j).thisStr = effectArr.optJSONObject(j).toString();
                                item.secondControl.property.effect.get(j).responseParams = effectArr.optJSONObject(j).optJSONArray("params");
                                // The raw effect is wrapped under "effectModeParam" before the
                                // service converts it into Lua engine input.
                                jsonTest.put("effectModeParam", effectArr.optJSONObject(j));
                                JSONObject jsonData = luaEffectService.convertParamToLuaEngineParam(jsonTest);
                                List responseColors = luaEffectService.getThemeDefaultColors(jsonData);
                                Timber.tag("AiControlDataTransform").d("parseAndDoAction themeColors:" + responseColors);


                                // 如果有themeColor，那就直接赋值
                                if (responseColors != null && !responseColors.isEmpty()) {
                                    item.secondControl.property.effect.get(j).themeColors = responseColors;

                                    //回调时机
                                    if (pendingEffects.decrementAndGet() == 0) {
                                        listener.onResult(item);
                                    }
                                } else {
                                    //没有默认主题色时，运行一轮lua灯效取色
                                    String script = jsonData.optString("script");
                                    // A final copy of j is needed, because the listener reads the
                                    // index after the loop has moved on.
                                    final int effectIndex = j;
                                    luaEffectService.runLuaEffectOneLoop(8, jsonData, script, new LuaEffectService.OnColorChangeListener() {
                                        @Override
                                        public void onOnceLoopFramesComplete(final byte[] frameData) {
                                            item.secondControl.property.effect.get(effectIndex).themeColors = luaEffectService.getThemeByFrameData(frameData);

                                            //回调时机
                                            if (pendingEffects.decrementAndGet() == 0) {
                                                listener.onResult(item);
                                            }
                                        }

                                        @Override
                                        public void onRunNextFrameFail(int startFrame) {
                                            // A failed run still counts down, so the card is sent
                                            // without theme colors for this effect.
                                            if (pendingEffects.decrementAndGet() == 0) {
                                                listener.onResult(item);
                                            }

                                        }
                                    });
                                }
                                //拼接到卡片对应数据上 End
                            }
                        }
                    }
                }
                // Reached with or without the service, so the branches below never run for preset
                // responses.
                return;
            }
            if (isDimmingControl(dataList)) {
                // 亮度卡片分支
                boolean isGroupControl = false;
                // Group data is needed only when at least one command targets a group.
                for (AiControlData controlData : dataList) {
                    if ("group_dimming_control".equals(controlData.type)) {
                        isGroupControl = true;
                        break;
                    }
                }
                final boolean finalIsGroupControl = isGroupControl;
                // Reads the page's device store through JavaScript in the top activity; if that
                // value is not a JSON object, the error is logged and no brightness card is built.
                AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getTopActivity(), "window.store.device.data", value1 -> {
                    try {
                        JSONObject deviceData = new JSONObject(value1);
                        if (finalIsGroupControl) {
                            // Group data is fetched only after the device data arrives, so both
                            // are ready before any card is built.
                            AppUtils.evaluateJavascriptWithTimeout(ActivityStackManager.getInstance().getTopActivity(), "window.store.group.data", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value2) {
                                    try {
                                        JSONObject groupData = new JSONObject(value2);
                                        buildDimmingCards(dataList, deviceData, groupData, listener);
                                    } catch (Exception e) {
                                        Timber.tag("AiControlDataTransform").i("showBrightnessCard group.data exception:" + e.getMessage());
                                        // If the group data cannot be parsed, cards are still
                                        // built with empty group data, so group commands get no
                                        // selections.
                                        buildDimmingCards(dataList, deviceData, new JSONObject(), listener);
                                    }
                                }
                            });
                        } else {
                            // With no group command, null is passed and the group branch in
                            // buildDimmingCards is never taken.
                            buildDimmingCards(dataList, deviceData, null, listener);
                        }
                    } catch (Exception e) {
                        Timber.tag("AiControlDataTransform").i("showBrightnessCard device.data exception:" + e.getMessage());
                    }
                });
            }
            if (isCctControl(dataList)) {
                // One temperature card covers all commands in the response.
                TemperatureItem temperatureItem = new TemperatureItem();
                // options keeps every command, but the slider ends on the value of the last
                // color-temperature command.
                temperatureItem.options = dataList;
                for (int i = 0; i < dataList.size(); i++) {
                    // The single-command list lets the same type check be used per command.
                    if (isCctControl(Collections.singletonList(dataList.get(i)))) {
                        temperatureItem.setValue(dataList.get(i).property.CCT);
                    }
                }
                listener.onResult(temperatureItem);
            }
            if (isRgbwControl(dataList)) {
                // One color card covers all commands in the response.
                ColorItem colorItem = new ColorItem();
                // colors keeps every command, but the shown color ends on the value of the last
                // color command.
                colorItem.colors = dataList;
                for (int i = 0; i < dataList.size(); i++) {
                    if (isRgbwControl(Collections.singletonList(dataList.get(i)))) {
                        colorItem.setColor(dataList.get(i).property.RGBW);
                    }
                }

                listener.onResult(colorItem);
            }

            // The room list comes from an asynchronous call, so this card arrives after the method
            // returns.
            if (isRoomOnOffControl(dataList)) {
                //获取房间列表
                AIChatService iotService = (AIChatService) ARouter.getInstance().navigation(AIChatService.class);
                // The room card lists every room returned, not only those in the command. Only the
                // room on/off command's room starts checked, and only when its OnOff is 1. All rooms
                // carry that room on/off command's OnOff value.
                final AiControlData roomOnOffData = findRoomOnOffControl(dataList);
                iotService.nativeCallJsGetRooms((response, webView) -> {
                    try {
                        Timber.tag("AiControlDataTransform").d("nativeCallJsGetRooms:" + response);
                        final JSONArray rooms = new JSONArray(response);
                        ItemsGroup group = new ItemsGroup();
                        group.source = dataList;
                        List<ItemData> items = new ArrayList<>();
                        for (int z = 0; z < rooms.length(); z++) {
                            JSONObject room = rooms.getJSONObject(z);
                            String id = room.optString("id");
                            String name = room.optString("name");
                            // With rooms r1 and r2 and a command for r2 with OnOff 1, only r2 is
                            // checked; with OnOff 0 no room is checked.
                            items.add(new ItemData(
                                    id,
                                    name,
                                    roomOnOffData.property.OnOff,
                                    id.equals(roomOnOffData.roomId) && roomOnOffData.property.OnOff == 1
                            ));
                        }
                        group.setItems(items);
                        listener.onResult(group);
                    } catch (Exception e) {
                        Timber.tag("AiControlDataTransform").d("nativeCallJsGetRooms parse exception:" + e.getMessage());
                    }
                });
            }

            // Routine commands are read from the shared list after the other branches, so their
            // cards follow any built synchronously above.
            if (isRoutineCreate(dataList)) {
                for (int z = 0; z < dataList.size(); z++) {
                    if (!"routine_create".equals(dataList.get(z).type)) continue;
                    // One text card is built per routine command. Each rule needs at least one trigger,
                    // and only the first trigger's time and repeat days are shown. Every card
                    // shares the whole list as its entries.
                    TextItem item = TextItem.create(dataList.get(z).property.rule.name,
                            dataList.get(z).property.rule.trigger[0].at,
                            dataList.get(z).property.rule.trigger[0].getRepeatDesc());
                    // A null rule or an empty trigger array throws while building the card, ending
                    // the loop and any later cards.
                    item.entries = dataList;
                    listener.onResult(item);
                }
            }


        } catch (Exception e) {
            // Any exception stops the rest of the parse; cards already delivered and asynchronous
            // requests already started are not affected.
            Timber.tag("AiControlDataTransform").i("parseAndDoAction exception:" + e.getMessage());
        }
    }

    /**
     * 亮度控制命令
     */
    public static boolean isDimmingControl(List<AiControlData> controlDataList) {
        // A single matching command is enough for the whole list to count as dimming.
        for (AiControlData controlData : controlDataList) {
            if ("device_dimming_control".equals(controlData.type)
                    || "group_dimming_control".equals(controlData.type)
                    || "room_dimming_control".equals(controlData.type))
                return true;
        }
        return false;
    }

    /**
     * 色温控制命令
     */
    public static boolean isCctControl(List<AiControlData> controlDataList) {
        for (AiControlData controlData : controlDataList) {
            if ("device_cct_control".equals(controlData.type)
                    || "group_cct_control".equals(controlData.type)
                    || "room_cct_control".equals(controlData.type))
                return true;
        }
        return false;
    }

    /**
     * 颜色控制命令
     */
    public static boolean isRgbwControl(List<AiControlData> controlDataList) {
        for (AiControlData controlData : controlDataList) {
            if ("device_rgbw_control".equals(controlData.type)
                    || "group_rgbw_control".equals(controlData.type)
                    || "room_rgbw_control".equals(controlData.type))
                return true;
        }
        return false;
    }

    /**
     * True when parseAndDoAction's cards send the controls themselves: the preset branch, which
     * builds its cards through the Lua effect service.
     */
    public static boolean isHandled(List<AiControlData> controlDataList) {
        // Needs both a preset command and an available service, matching the case where the preset
        // branch actually builds cards.
        return isPresetControl(controlDataList) && getLuaEffectService() != null;
    }

    /**
     * 自动模式控制命令
     */
    public static boolean isPresetControl(List<AiControlData> controlDataList) {
        // A single preset command sends the whole response down the preset branch.
        for (AiControlData controlData : controlDataList) {
            if ("device_preset_control".equals(controlData.type)
                    ||"group_preset_control".equals(controlData.type)
                    || "room_preset_control".equals(controlData.type))
                return true;
        }
        return false;
    }

    /**
     * 整个房间开关命令
     */
    public static boolean isRoomOnOffControl(List<AiControlData> controlDataList) {
        for (AiControlData controlData : controlDataList) {
            // A single room on/off command in the list is enough.
            if ("room_onoff_control".equals(controlData.type))
                return true;
        }
        return false;
    }

    /**
     * 新建自动化命令
     */
    private static boolean isRoutineCreate(List<AiControlData> controlDataList) {
        for (AiControlData controlData : controlDataList) {
            // A single routine command in the list is enough.
            if ("routine_create".equals(controlData.type))
                return true;
        }
        return false;
    }

    private static AiControlData findRoomOnOffControl(List<AiControlData> controlDataList) {
        // Returns the first room on/off command, or null when there is none.
        for (AiControlData controlData : controlDataList) {
            if ("room_onoff_control".equals(controlData.type)) return controlData;
        }
        return null;
    }
}
