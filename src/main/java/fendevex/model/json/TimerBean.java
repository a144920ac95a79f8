/*
 * Reads a timer definition from a JSON string into public fields and turns its action into a
 * parameter byte array. parse fills the fields, including the nested Action with its
 * EndPointAction list and the Device list. toActionParams reads only the action, so it returns
 * null until parse has set one. The action's type picks the byte layout.
 */
package fendevex.model.json;

import android.graphics.Color;

import com.telink.ble.mesh.core.MeshUtils;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerBean {
    private String timerId;
    public List<Device> devices = new ArrayList<>();
    public boolean enable;
    public int repeat;
    public int hour;
    public int minute;
    public Action action;

    public void parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        timerId = object.optString("timerId");
        JSONArray devices = object.optJSONArray("devices");

        // A missing or empty array leaves the list untouched. Devices are appended to the existing
        // list, so a second parse call on the same bean adds to the earlier entries.
        if (devices != null && devices.length() > 0) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject deviceObject = devices.optJSONObject(i);
                Device device = new Device();
                device.mac = deviceObject.optString("mac");
                device.timerAddress = deviceObject.optInt("timerAddress");
                this.devices.add(device);
            }
        }
        enable = object.optBoolean("enable");
        repeat = object.optInt("repeat");
        hour = object.optInt("hour");
        minute = object.optInt("minute");

        // Without an "action" object the action field keeps its previous value, which is null on a
        // fresh bean.
        JSONObject actionObject = object.optJSONObject("action");
        if (actionObject != null) {
            action = new Action();
            action.type = actionObject.optInt("type");
            action.dimming = actionObject.optInt("dimming");
            action.CCT = actionObject.optInt("CCT");
            action.RGB = actionObject.optString("RGB");
            action.effectId = actionObject.optInt("effectId");

            // The JSON key is spelled "endpointAction". Each element becomes one EndPointAction
            // appended to the new action's list.
            JSONArray endPointAction = actionObject.optJSONArray("endpointAction");
            if (endPointAction != null) {
                for (int i = 0; i < endPointAction.length(); i++) {
                    JSONObject endPointActionObject = endPointAction.optJSONObject(i);
                    EndPointAction endPointAction1 = new EndPointAction();
                    endPointAction1.dimming = endPointActionObject.optInt("dimming");
                    endPointAction1.CCT = endPointActionObject.optInt("CCT");
                    endPointAction1.RGB = endPointActionObject.optString("RGB");
                    action.endpointAction.add(endPointAction1);
                }
            }
        }
    }


    public static class Action {
        public int type;
        public int dimming;
        public int CCT;
        public String RGB;
        public int effectId;
        public List<EndPointAction> endpointAction = new ArrayList<>();
    }

    public static class EndPointAction {
        public int dimming;
        public int CCT;
        public String RGB;
    }

    public static class Device {
        public String mac;
        public int timerAddress;
    }

    /**
     * Builds the parameter bytes for the timer action, or null if the type carries none.
     */
    public byte[] toActionParams() {
        // Both a missing action and type 0 give null, just like any type not handled below.
        if (action == null) return null;
        if (action.type == 0) return null;

        // Type 1 takes three bytes: dimming in byte 0, then the two bytes returned by MeshUtils.o
        // for the CCT in bytes 1 and 2. The byte cast keeps only the low eight bits of dimming, so
        // 300 becomes 44.
        if (action.type == 1) {
            byte[] params = new byte[3];
            params[0] = (byte) action.dimming;
            System.arraycopy(MeshUtils.o(action.CCT, 2, ByteOrder.LITTLE_ENDIAN), 0, params, 1, 2);
            return params;
        }

        if (action.type == 2) {

            // Two header bytes, then three per endpoint: its dimming followed by two CCT bytes.
            // Two endpoints give 2 + 2 * 3 = 8 bytes, and endpoint 1 fills bytes 5 to 7.
            byte[] params = new byte[2 + action.endpointAction.size() * 3];

            params[0] = (byte) action.dimming;
            // The endpoint count fits in one byte, so a count above 255 wraps while the array
            // still grows.
            params[1] = (byte) action.endpointAction.size();

            for (int i = 0; i < action.endpointAction.size(); i++) {
                EndPointAction endpointAction = action.endpointAction.get(i);
                params[2 + i * 3] = (byte) endpointAction.dimming;
                System.arraycopy(MeshUtils.o(endpointAction.CCT, 2, ByteOrder.LITTLE_ENDIAN), 0, params, 2 + i * 3 + 1, 2);
            }


            return params;
        }

        // Color.parseColor reads the RGB string, for example "#FF8000", and its channels give the
        // bytes 255, 128 and 0 after the dimming. Android's parseColor throws on a string it
        // cannot read.
        if (action.type == 3) {
            byte[] params = new byte[4];
            params[0] = (byte) action.dimming;
            params[1] = (byte) Color.red(Color.parseColor(action.RGB));
            params[2] = (byte) Color.green(Color.parseColor(action.RGB));
            params[3] = (byte) Color.blue(Color.parseColor(action.RGB));
            return params;
        }


        if (action.type == 4) {
            // Each endpoint takes four bytes: its own dimming, then the red, green and blue of its
            // own colour. Two endpoints give 2 + 2 * 4 = 10 bytes.
            byte[] params = new byte[2 + action.endpointAction.size() * 4];

            params[0] = (byte) action.dimming;
            params[1] = (byte) action.endpointAction.size();

            for (int i = 0; i < action.endpointAction.size(); i++) {
                EndPointAction endpointAction = action.endpointAction.get(i);
                params[2 + i * 4] = (byte) endpointAction.dimming;
                params[2 + i * 4 + 1] = (byte) Color.red(Color.parseColor(endpointAction.RGB));
                params[2 + i * 4 + 2] = (byte) Color.green(Color.parseColor(endpointAction.RGB));
                params[2 + i * 4 + 3] = (byte) Color.blue(Color.parseColor(endpointAction.RGB));
            }

            return params;
        }

        // Type 5 puts dimming in byte 0 and copies the two bytes returned by MeshUtils.o for
        // effectId into bytes 1 and 2.
        if (action.type == 5) {

            byte[] params = new byte[3];
            params[0] = (byte) action.dimming;
            byte[] _params = MeshUtils.o(action.effectId, 2, ByteOrder.LITTLE_ENDIAN);
            System.arraycopy(_params, 0, params, 1, _params.length);
            return params;
        }
        // Any type above 5 or below 0 reaches here and yields null.
        return null;
    }
}
