/*
 * Builds one log line for a DIY light-show start and uploads it as a structured ELK event with the
 * group, the device keys from index, the duration and the raw request. For requests whose key
 * contains performDIYRhythmAutoPlay, the text names every effect's mode; otherwise it names the
 * single top-level mode. Code 200 reads as success and any other code as failure. Any exception,
 * including a param that is not JSON, is swallowed and nothing is logged.
 */
package fendevex.lightshow;

import com.garnorex.log.elk.ElkLogBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fendevex.MeshLog;
import fendevex.util.MeshConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyLightShowReporter {
    /**
     * The caller's isAutoPlay only sets isLongCommand; the message wording is decided from the key
     * inside param. Only the first extra description is sent as desc_, and it is empty when none
     * is given.
     */
    public static void  report(int code, long duration, String param, boolean isAutoPlay, String... descs) {
        try {
            String desc = "";
            JSONObject jsonObject = new JSONObject(param);
            boolean isAutoplay = jsonObject.optString("key", "").contains("performDIYRhythmAutoPlay");//是否自动播放
            StringBuilder logStr = new StringBuilder();
            JSONArray jsonArray = jsonObject.optJSONArray("effectList");
            if (isAutoplay) {
                logStr.append("auto_play diy灯效(");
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
                logStr.append(")");
            } else {
                int mode = jsonObject.optInt("mode");
                logStr.append("diy灯效(");
                logStr.append(DiyRhythmParam.DiyRhythmMode.getName(mode));
                logStr.append(")");
            }

            JSONObject indexJo = jsonObject.optJSONObject("index");
            // allMembers lists the keys of the index object, so its size is the device count, or 0
            // when there is no index.
            List<String> mesInfos = new ArrayList<>();

            if (indexJo != null) {
                Iterator<String> iterator = indexJo.keys();
                while (iterator.hasNext()) {
                    mesInfos.add(iterator.next());
                }
            }
            String groupId = jsonObject.optString("groupId");
            String logMsg = "启动" + logStr.toString() + (code == 200 ? "成功" : "失败");


            MeshLog.logDiyLightShow(logMsg);


            ElkLogBuilder.create(DiyLightShowReporter.class)
                    .module("BleMesh")
                    .event(MeshConstants.EVENT_PERFORM_DIY_LIGHTSHOW)
                    .level("info")
                    .logType(8)
                    .message(logMsg)
                    .put("groupId", groupId)
                    .put("allMembers", mesInfos)
                    .put("allMembersCount", mesInfos.size())
                    .put("isLongCommand", isAutoPlay ? 1 : 0)
                    .put("code", code)
                    .put("duration", duration)
                    .put("payload", param)
                    .put("desc_", descs != null && descs.length > 0 ? descs[0] : desc)
                    .build().upload();


        } catch (Exception e) {

        }

    }
}
