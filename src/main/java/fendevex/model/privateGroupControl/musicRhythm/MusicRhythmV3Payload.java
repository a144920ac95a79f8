/*
 * Turns a music rhythm JSON description into the 8-byte command 9 frame for one endpoint, or into
 * null when the selected device list or the two effects are missing. getPayload packs the mode and
 * the share of selected devices into one byte and the two effects' dimming into another. It then
 * adds one effect's colour and the first effect's fading.
 */
package fendevex.model.privateGroupControl.musicRhythm;

import android.graphics.Color;

import java.util.Random;

import fendevex.ctrl.CmdCtrl;
import fendevex.model.privateGroupControl.SingleEPPrivateGroupControlPayload;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicRhythmV3Payload extends SingleEPPrivateGroupControlPayload {

    private JSONObject rhythmJsonObject;

    public MusicRhythmV3Payload(JSONObject rhythmJsonObject) {
        this.rhythmJsonObject = rhythmJsonObject;
    }

    @Override
    public byte getCmdId() {
        return 9;
    }

    @Override
    public byte[] getPayload() {
        byte tempByte = 0;
        int mode = 0;
        // Only "async" selects mode 1; any other value, or a missing one, gives 0.
        String rhythmType = rhythmJsonObject.optString("rhythmType");
        if ("async".equals(rhythmType)) {
            mode = 1;
        } else {
            mode = 0;
        }
        JSONArray selectedMacArray = rhythmJsonObject.optJSONArray("selectedMacsRhythmV3");
        // Callers must handle a null payload here and when there are fewer than two effects.
        if (selectedMacArray == null) {
            return null;
        }
        // With 3 of 5 supporting devices selected, percent is 0.6, and 15f * percent truncates to
        // 9 before CmdCtrl.toOneByte combines it with the mode.
        float percent = (float) selectedMacArray.length() / rhythmJsonObject.optInt("supportV3RhythmDeviceCount");
        tempByte = CmdCtrl.toOneByte(mode, (int) (15f * percent), 4);
        JSONArray effectsJsonArray = rhythmJsonObject.optJSONArray("effects");
        if (effectsJsonArray != null && effectsJsonArray.length() > 1) {
            //算出亮度的占比
            JSONObject brightnessJsonObject = (JSONObject) effectsJsonArray.opt(0);
            JSONObject brightnessJsonObject2 = (JSONObject) effectsJsonArray.opt(1);
            // Dimming is scaled to tenths and rounded up, so 75 gives 8 and 100 gives 10.
            int brightnessTempByte = (int) Math.ceil(brightnessJsonObject.optInt("dimming") / 10d);
            int brightnessTempByte2 = (int) Math.ceil(brightnessJsonObject2.optInt("dimming") / 10d);
            // first effect in the high nibble, second in the low nibble
            byte brightnessByte = (byte) (brightnessTempByte2 | brightnessTempByte << 4);
            //随机取颜色
            Random random = new Random();
            // The colour comes from effect 0 or effect 1 at random, so two calls on the same JSON
            // can yield different red, green and blue bytes.
            int randomIndex = random.nextInt(2);
            JSONObject colorJsonObject = (JSONObject) effectsJsonArray.opt(randomIndex);
            int color = colorJsonObject.optInt("color");

            //fading
            int fading = (int) (brightnessJsonObject.optInt("fading") / 100);
            byte[] sBytes = new byte[]{
                    tempByte,
                    brightnessByte,
                    (byte) Color.red(color),
                    (byte) Color.green(color),
                    (byte) Color.blue(color),
                    (byte) fading
            };

            // Frame layout is 0, 9, mode byte, brightness byte, red, green, blue, fading.
            byte[] tBytes = new byte[2 + 6];
            tBytes[0] = (byte) 0;//reserve
            tBytes[1] = getCmdId();
            System.arraycopy(sBytes, 0, tBytes, 2, sBytes.length);
            return tBytes;
        } else {
            return null;
        }
    }
}
