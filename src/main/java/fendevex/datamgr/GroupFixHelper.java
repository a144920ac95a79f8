/*
 * Unsubscribes a device from every group address it still holds whose groupId is 0, and gathers
 * one {groupAddress, code} result per address. All removals go out at once through SIGMesh; their
 * callbacks fill one shared array under its lock, and the caller's callback fires only once, when
 * the number of results reaches the number of addresses.
 */
package fendevex.datamgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fendevex.MeshLog;
import fendevex.SIGMesh;
import fendevex.callback.MeshCustomcmdCallback;
import fendevex.callback.MeshGroupCallback;

/**
 * Frees a device's group slots: group addresses the device still subscribes to but the network no
 * longer knows (groupId 0) are unsubscribed.
 */
public class GroupFixHelper {

    private static final GroupFixHelper instance = new GroupFixHelper();

    public static GroupFixHelper getInstance() {
        return instance;
    }

    /**
     * groups: the device's [{groupId, groupAddress}]. Answers [{groupAddress, code}] (200 removed)
     * once every unknown group is done; onFail when there is none.
     */
    public void removeInvalidateGroupInDevice(String mac, JSONArray groups, final MeshCustomcmdCallback callback) {
        // optInt gives 0 for a missing groupId as well, so such entries are also removed; an
        // address listed twice is removed twice and needs two results.
        List<Integer> invalid = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group != null && group.optInt("groupId") == 0) {
                invalid.add(group.optInt("groupAddress"));
            }
        }
        if (invalid.isEmpty()) {
            // Nothing to remove: onFail with null data, and no mesh message is sent.
            callback.onFail(-1, "no invalid group in device " + mac, null);
            return;
        }
        MeshLog.i("removeInvalidateGroupInDevice " + mac + " addresses:" + invalid);
        final JSONArray results = new JSONArray();
        final int count = invalid.size();
        for (final int address : invalid) {
            // Removals are not chained, so their answers may come back in any order.
            SIGMesh.getInstance().removeGroupAddress(mac, address, new MeshGroupCallback() {
                @Override
                public void onSuccess(int code, int groupAddress, int retry) {
                    // Success and failure both count toward the total, so the final answer comes
                    // even when some removals fail; each result's code tells which.
                    done(code);
                }

                @Override
                public void onFail(int code, String msg, int groupAddress, int retry, int target) {
                    done(code);
                }

                private void done(int code) {
                    synchronized (results) {
                        try {
                            results.put(new JSONObject().put("groupAddress", address).put("code", code));
                        } catch (JSONException e) {
                            MeshLog.e("removeInvalidateGroupInDevice:" + e.getMessage());
                        }
                        // Example: with three addresses, the first two results return here, and
                        // the third makes the length 3 and falls through.
                        if (results.length() < count) {
                            return;
                        }
                    }
                    // Called outside the lock, by whichever callback adds the last result.
                    callback.onSuccess(results);
                }
            });
        }
    }
}
