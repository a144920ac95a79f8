/*
 * Reports removing one device from its groups as a single ELK entry under the group trace event.
 * It records the mac, the group type, the duration, and the response array as message text.
 */
package com.garnorex.serviceimpl.reporters;

import com.garnorex.log.elk.ElkLogBuilder;

import org.json.JSONArray;

import fendevex.util.MeshConstants;

/**
 * Reports group operations on a device (removeDeviceFromGroups) to ELK.
 */
public class GroupReporter {

    public static void reportRemoveFromGroups(JSONArray responses, String mac, String groupType, long timeConsuming) {
        ElkLogBuilder.create(GroupReporter.class).setModule("BleMesh")
                .setEvent(MeshConstants.TRACE_ID_GROUP)
                .setAction("removeDeviceFromGroups")
                .addField("mac", mac)
                .addField("groupType", groupType)
                .addField("timeConsuming", timeConsuming)
                .setMessage(String.valueOf(responses))
                .build().report();
    }
}
