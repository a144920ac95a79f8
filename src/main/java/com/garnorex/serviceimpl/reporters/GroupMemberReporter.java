/*
 * Sends one ELK entry per group membership change, under module BleMesh and the group trace event.
 * base fills the fields all four reports share: the action, groupId, groupType, and the result or
 * mac array as the message. Each public method then adds its own fields before building and
 * reporting.
 */
package com.garnorex.serviceimpl.reporters;

import com.garnorex.log.elk.ElkLogBuilder;

import org.json.JSONArray;

import fendevex.util.MeshConstants;

/**
 * Reports adding and removing group members (mesh groups and the cloud-only V2 groups) to ELK.
 */
public class GroupMemberReporter {

    public static void reportAddGroupMembers(JSONArray result, int groupId, int address, String type,
                                             boolean isOnlyCloudOnline, long timeConsuming) {
        base("addGroupMembers", result, groupId, type)
                .addField("address", address)
                .addField("isOnlyCloudOnline", isOnlyCloudOnline)
                .addField("timeConsuming", timeConsuming)
                .build().report();
    }

    public static void reportRemoveGroupMembers(JSONArray result, int groupId, int address, String type,
                                                long timeConsuming) {
        base("removeGroupMembers", result, groupId, type)
                .addField("address", address)
                .addField("timeConsuming", timeConsuming)
                .build().report();
    }

    /**
     * The V2 reports carry only the mac list, the group and the type, with no address or timing.
     */
    public static void reportAddGroupMembersV2(JSONArray macs, int groupId, String type) {
        base("addGroupMembersV2", macs, groupId, type).build().report();
    }

    public static void reportRemoveGroupMembersV2(JSONArray macs, int groupId, String type) {
        base("removeGroupMembersV2", macs, groupId, type).build().report();
    }

    private static ElkLogBuilder base(String action, JSONArray result, int groupId, String type) {
        // String.valueOf makes a null array appear as the message "null" instead of throwing.
        return ElkLogBuilder.create(GroupMemberReporter.class).setModule("BleMesh")
                .setEvent(MeshConstants.TRACE_ID_GROUP)
                .setAction(action)
                .addField("groupId", groupId)
                .addField("groupType", type)
                .setMessage(String.valueOf(result));
    }
}
