/*
 * Holds a node's MAC and mesh address and serialises them to a JSONObject under the keys mac and
 * meshAddr.
 */
package fendevex.sql;

import org.json.JSONException;
import org.json.JSONObject;

public class DelCacheNode {

    private String mac;

    private int meshAddr;

    public String getMac() {
        return mac;
    }

    public int getMeshAddr() {
        return meshAddr;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMeshAddr(int meshAddr) {
        this.meshAddr = meshAddr;
    }

    public JSONObject toJson() {

        JSONObject obj = new JSONObject();

        // A put failure is only logged, so the returned object may lack keys.
        try {
            obj.put("mac", mac).put("meshAddr", meshAddr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return obj;
    }

}
