/*
 * Wraps the Lua engine parameter JSON and derives playback settings for a light effect from a
 * second "other" parameter object. parseOtherParam is the single entry point. It raises
 * frameDuration to at least 100 and builds one PixelIndex per device key, resolving each key's
 * mesh address from SIGMesh. It then works out the pixel count, picks a duration from that count
 * and writes maxFrameCount back into luaEngineParam. When no device carries more than one index,
 * it shrinks the pixel count by an interval read from preferences and rewrites each device's index
 * so that neighbouring devices share one value.
 */
package fendevex.luaeffect;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fendevex.SIGMesh;
import fendevex.util.LDSMeshUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LuaEffectParamWrapper {

    public static final String TAG = "LuaEffectParamWrapper";
    public int groupId;
    public JSONObject pixelIndex;//jsonStr {'macstr':[index:2,index:10]}
    public int channelType;
    public List<PixelIndex> pixelIndexList;
    /**
     * The same JSONObject passed to the constructor; parseOtherParam writes frameDuration and
     * maxFrameCount into it, so the caller sees those changes.
     */
    public JSONObject luaEngineParam;
    /**
     * Holds the clamped frameDuration from luaEngineParam, so it is at least 100 once
     * parseOtherParam has run.
     */
    public long frameDuration;
    public int pixelIndexInterval;//0x01:以步长为1分段 0x02:以步长为2分段 0x03:以步长为3分段
    public int pixelCount;//处理变步长之后的总像素点
    /**
     * Pixel count before interval compression; pixelCount holds the compressed count when
     * compression applies.
     */
    public int originPixelCount;
    public int pixelIndexStart;//用于记录变步长时候,第一个点位想赋值成多少

    public LuaEffectParamWrapper(JSONObject luaEngineParam) {
        this.luaEngineParam = luaEngineParam;
    }

    public void log(String msg) {
        Timber.tag(TAG).i(msg);
    }
    /**
     * 处理其他参数
     * @param otherParam
     */
    public void parseOtherParam(JSONObject otherParam) throws JSONException {
        // optInt returns 0 for a missing key, so an absent frameDuration is also raised to 100.
        // This keeps the divisor of the maxFrameCount division at 100 or more.
        if (luaEngineParam.optInt("frameDuration") < 100) {
            luaEngineParam.put("frameDuration", 100);
        }
        frameDuration = luaEngineParam.optInt("frameDuration");
        // Stays true unless some device lists more than one index; it decides whether interval
        // compression runs.
        boolean step1 = true;
        List<Integer> indexValues = new ArrayList<>();
        this.groupId = otherParam.optInt("groupId");
        this.pixelIndex = otherParam.optJSONObject("pixelIndex");
        if (this.pixelIndex != null) {
            this.pixelIndexList = new ArrayList<>();
            Iterator<String> keys = this.pixelIndex.keys();
            // 遍历JSONObject中的每个键
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray jsonArray = this.pixelIndex.optJSONArray(key);
                if (jsonArray != null) {
                    PixelIndex pixelIndex = new PixelIndex();
                    pixelIndex.mac = key;
                    // The mesh address is looked up by the key string among the current mesh
                    // nodes.
                    pixelIndex.meshAddr = LDSMeshUtil.findMeshAddr(SIGMesh.getInstance().getMeshInfo().nodes, key);
                    pixelIndex.len = jsonArray.length();
                    pixelIndex.indexValues = new byte[jsonArray.length()];
                    for (int ii = 0; ii < jsonArray.length(); ii++) {
                        // The cast keeps only the low 8 bits, so 300 is stored as 44; the next
                        // line reads it back unsigned in the range 0 to 255.
                        pixelIndex.indexValues[ii] = (byte) jsonArray.getInt(ii);
                        indexValues.add(Byte.toUnsignedInt(pixelIndex.indexValues[ii]));
                    }
                    // A single multi-index device turns compression off for the whole group.
                    if (pixelIndex.indexValues.length > 1) {
                        step1 = false;
                    }
                    this.pixelIndexList.add(pixelIndex);
                }
            }
        }
        // When pixelCount is missing or 0, it falls back to the total number of indices across all
        // devices.
        int pixelCount = otherParam.optInt("pixelCount");//原始像素点
        if (pixelCount == 0 && this.pixelIndexList != null) {
            for (int i = 0; i < this.pixelIndexList.size(); i++) {
                pixelCount +=this.pixelIndexList.get(i).len;
            }
        }
        int duration = getDurationByPixelCount(pixelCount);//单位秒
        // Worked example: 10 pixels gives 30 seconds, and with frameDuration 100 that is 30 * 1000
        // / 100 = 300 frames.
        int maxFrameCount = duration * 1000 / (int) frameDuration;
        luaEngineParam.put("maxFrameCount", maxFrameCount);//最大帧数
        this.originPixelCount = pixelCount;
        if (step1) {
            //要优化步长
            setPixelIndexInterval(pixelCount);
            // Rounds up, so 20 pixels at interval 2 gives 10, and 41 pixels at interval 3 gives
            // ceil(13.67) = 14.
            this.pixelCount = (int) Math.ceil((double) pixelCount/pixelIndexInterval);//优化步长后的像素点
            // Smallest index over all devices; it is 0 when no indices were collected.
            int min = indexValues.isEmpty() ? 0 : indexValues.get(0).intValue();
            for (int i = 0; i < indexValues.size(); i++) {
                if (indexValues.get(i) < min) {
                    min = indexValues.get(i).intValue();
                }
            }
            pixelIndexStart = min;
            for (int i = 0; pixelIndexList != null && i < pixelIndexList.size(); i++) {
                PixelIndex index = pixelIndexList.get(i);
                // A device with an empty index array has nothing to rewrite.
                if (index.indexValues.length == 0) {
                    continue;
                }
                // Integer division groups devices by interval in key iteration order. With start 2
                // and interval 2, devices 0 and 1 get 2, and devices 2 and 3 get 3.
                index.indexValues[0] = (byte) (pixelIndexStart + (i / pixelIndexInterval));
            }
            log("pixelIndexInterval 分段数:" + pixelIndexInterval + ",pixelIndexStart:" + pixelIndexStart
                    + ",pixelCount:" + this.pixelCount);
        } else {
            this.pixelCount = pixelCount;
        }
        this.channelType = otherParam.optInt("channelType");
        log(toString());
    }

    /**
     * The thresholds come from shared preferences, defaulting to 16 and 40. With the defaults, 16
     * pixels gives interval 1, 17 to 40 gives 2, and 41 or more gives 3.
     */
    public void setPixelIndexInterval(int pixelCount) {
        int interval1PixelCount1 = SharePreferenceUtils.getPrefInt(AppContextHolder.getApplication().getApplicationContext(), "mesh_lua_interval_1", 16);
        int interval1PixelCount2 = SharePreferenceUtils.getPrefInt(AppContextHolder.getApplication().getApplicationContext(), "mesh_lua_interval_2", 40);
        log("interval1PixelCount1:" + interval1PixelCount1 + ",interval1PixelCount2:" + interval1PixelCount2);
        if (pixelCount <= interval1PixelCount1) {
            this.pixelIndexInterval = 1;
        } else if (pixelCount <= interval1PixelCount2) {
            this.pixelIndexInterval = 2;
        } else {
            this.pixelIndexInterval = 3;
        }
    }

    @Override
    public String toString() {
        // Leaves out pixelIndexInterval, originPixelCount, pixelIndexStart and luaEngineParam.
        return "MeshLuaEffectParamWrapper{" +
                "groupId=" + groupId +
                ", pixelIndex=" + pixelIndex +
                ", pixelIndexList=" + pixelIndexList +
                ", pixelCount=" + pixelCount +
                ", channelType=" + channelType +
                ", frameDuration=" + frameDuration +
                '}';
    }

    /**
     * 通过总像素点,获取灯效执行时间,用于计算最大播放帧数
     * @param pixelCount 像素点个数
     * @return 灯效执行时间/s
     */
    public int getDurationByPixelCount(int pixelCount) {
        // Returns seconds; fewer pixels get a longer run, for example 4 pixels gives 100 and 9
        // pixels gives 30.
        if (pixelCount <= 4) {
            return 100;
        } else if (pixelCount <= 8) {
            return 60;
        } else {
            return 30;
        }
    }
}
