/*
 * Static helpers that write BLE mesh diagnostics to the local mesh log and, in some cases, also
 * report a structured ELK event. Each ELK event is built the same way: event id, source set to
 * MeshDataManager's simple name, optional fields, module "BleMesh", message, then
 * build().report(). The methods share no state.
 */
package com.garnorex.serviceimpl.reporters;

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.log.elk.ElkLogBuilder;
import fendevex.MeshLog;
import fendevex.MeshLogNew;
import fendevex.SIGMesh;
import fendevex.datamgr.MeshDataManager;
import fendevex.util.MeshConstants;
import fendevex.util.SharedPreferenceHelper;

public abstract class MeshJsonReporter {

    /**
     * Writes to the local log only; nothing goes to ELK.
     */
    public static void logSequenceNumber(int sequence, String networkKey) {
        MeshLog.i("logSequenceNumber " + "sequenceNumber:" + sequence +","+ networkKey);
    }

    /**
     * Reads localAddress and ivIndex from SIGMesh's current mesh info and the house id from shared
     * preferences at call time, so both must be available; the network key travels as the event
     * message.
     */
    public static void logSequenceNumberToElk(int sequence, String networkKey) {
        MeshLog.i("logSequenceNumber to elk " + "sequenceNumber:" + sequence +","+ networkKey);
        ElkLogBuilder.create(MeshJsonReporter.class).setEvent(MeshConstants.EVENT_MESH_SEQUENCE_NUMBER)
                .setSource(MeshDataManager.class.getSimpleName())
                .addField("localAddress", SIGMesh.getInstance().getMeshInfo().localAddress)
                .addField("ivIndex", SIGMesh.getInstance().getMeshInfo().ivIndex)
                .addField("houseId", SharedPreferenceHelper.getHouseId(AppContextHolder.getContext()))
                .addField("sequenceNumber", sequence)
                .setModule("BleMesh")
                .setMessage(networkKey).build().report();
    }

    /**
     * Sends the same JSON as both the local log line and the ELK message.
     */
    public static void logMeshJson(String json) {
        MeshLogNew.meshJsonLog(json);
        ElkLogBuilder.create(MeshJsonReporter.class).setEvent(MeshConstants.TRACE_ID_MESHJSON)
                .setSource(MeshDataManager.class.getSimpleName())
                .setModule("BleMesh")
                .setMessage(json)
                .build().report();
    }

    /**
     * Unlike logMeshJson, the local line also records the calling thread's name, and the network
     * key goes to ELK as its own field.
     */
    public static void logMeshJsonWithNetworkKey(String json , String networkKey) {
        MeshLogNew.meshJsonLog(json +",thread:" + Thread.currentThread().getName());
        ElkLogBuilder.create(MeshJsonReporter.class).setEvent(MeshConstants.TRACE_ID_MESHJSON)
                .setSource(MeshDataManager.class.getSimpleName())
                .addField("networkKey", networkKey)
                .setModule("BleMesh")
                .setMessage(json)
                .build().report();
    }

    /**
     * Writes to the local log only.
     */
    public static void logMeshJsonReport(String json) {
        MeshLog.i("MeshJsonReporter:" + json);
    }
}
