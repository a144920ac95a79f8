/*
 * Builds the ELK reports for mesh OTA in two forms. meshOtaAppToDistributorReporter summarises a
 * batch transfer from an MeshOTAElkInfo, taking chunk and block figures from its firmware parser
 * when one is present. meshOtaReporter reports one device's result using MeshOTAManager's current
 * request parameters. It removes the device from the pending otaMacs list, so a later call for the
 * same device returns without reporting. When no parameters are available, or the distributor time
 * is not yet set, it falls back to the cached device version and reports zero durations.
 */
package fendevex.meshota;

import com.garnorex.log.elk.ElkLogBuilder;
import com.garnorex.serviceimpl.reporters.ElkReporter;

import java.util.Iterator;
import java.util.List;

import fendevex.MeshLog;
import fendevex.cache.cachemodule.DeviceInfoFileCacheInstance;
import fendevex.util.MeshConstants;

public class MeshOTAReporter {
    public static final String TAG = "MeshOTAReporter";

    /**
     * Joins the MACs with commas, so ["A","B"] becomes "A,B"; a null or empty list gives "".
     */
    private static String formatTargetMacs(List<String> targetMacs) {
        if (targetMacs == null || targetMacs.isEmpty()) {
            return "";
        }
        StringBuilder formattedMacs = new StringBuilder();
        for (int i = 0; i < targetMacs.size(); i++) {
            formattedMacs.append(targetMacs.get(i));
            if (i < targetMacs.size() - 1) {
                formattedMacs.append(",");
            }
        }
        return formattedMacs.toString();
    }

    /**
     * The whole body sits in a try block, so any exception, for example from a null
     * meshOtaRequestParam, is logged and no event is sent.
     */
    public static void meshOtaAppToDistributorReporter(MeshOTAElkInfo elkInfo) {
        try {
            // These defaults of zero and empty text are reported unchanged when meshFirmwareParser
            // is null.
            int blackCount = 0;
            String BOLBLossProbability = "";
            String BOLBLossProbabilityDetail = "";
            int blockSize = 0;
            int chunkCount = 0;
            int chunkSize = 0;
            if (elkInfo.meshFirmwareParser != null) {
                // The float numerator makes this a floating-point division. With 3 lost chunks and
                // j() returning 200, the rate is 1.5 and is formatted as "1.50".
                float lossRate = (elkInfo.lossChunkCount / elkInfo.meshFirmwareParser.j()) * 100f;
                BOLBLossProbability = String.format("%.2f", lossRate);
                BOLBLossProbabilityDetail = "%(" + elkInfo.lossChunkCount + "/" + elkInfo.meshFirmwareParser.j() + ")";
                blackCount = elkInfo.meshFirmwareParser.i();
                blockSize = elkInfo.meshFirmwareParser.d();
                chunkCount = elkInfo.meshFirmwareParser.j();
                chunkSize = elkInfo.meshFirmwareParser.e();
            }
            String temp = "批量meshOTA下发" + (elkInfo.isSuccess() ? "成功" : "失败") + ","
                    + elkInfo.meshOtaRequestParam.currentVersion + "升级到"
                    + elkInfo.meshOtaRequestParam.version
                    + "(" + elkInfo.meshOtaRequestParam.otaMacs.size() + "个设备参与ota)"
                    + ",分发器为:" + (elkInfo.meshOtaRequestParam.distributorIsDirectDevice ? "直连设备" : "非直连设备")
                    + ",app下发耗时:" + elkInfo.appToDistributorDuration
                    + "ms,丢包率:" + BOLBLossProbability + BOLBLossProbabilityDetail
                    + ",发包间隔:" + elkInfo.sendSpeed + "ms"
                    + (elkInfo.isSuccess() ? "" : ",失败原因:" + elkInfo.failReason);

            MeshLog.logMeshOta( "MeshOTAReporter==>" + temp);
            ElkLogBuilder.create(ElkReporter.class).setT("BleMesh")
                    .setEvt(MeshConstants.EVENT_MESHOTA_APP_TO_DISTRIBUTOR).setType("info").setTag(8).setMsg(temp)
                    .addField("code", elkInfo.code).addField("BOLBLossProbability", BOLBLossProbability)
                    .addField("appToDistributorDuration", elkInfo.appToDistributorDuration)
                    .addField("currentVersion", elkInfo.meshOtaRequestParam.currentVersion)
                    .addField("binSize", elkInfo.meshOtaRequestParam.otaFirewareSize)
                    .addField("binUrl", elkInfo.meshOtaRequestParam.url)
                    .addField("targetMacs", formatTargetMacs(elkInfo.meshOtaRequestParam.otaMacs))
                    .addField("targetMacCount", elkInfo.meshOtaRequestParam.otaMacs.size())
                    .addField("targetModelId", elkInfo.meshOtaRequestParam.modelId)
                    .addField("targetShortModelId", String.valueOf(elkInfo.meshOtaRequestParam.shortModelId))
                    .addField("targetVersion", elkInfo.meshOtaRequestParam.version)
                    .addField("blockCount", blackCount)
                    .addField("blockSize", blockSize)
                    .addField("chunkCount", chunkCount)
                    .addField("chunkSize", chunkSize)
                    .addField("Distributor", elkInfo.meshOtaRequestParam.getDistributorMac())
                    .addField("distributorIsDirectDevice", elkInfo.meshOtaRequestParam.distributorIsDirectDevice ? 1 : 0)
                    .addField("distributorIsTargetDevice", elkInfo.meshOtaRequestParam.distributorIsTargetDevice ? 1 : 0)
                    .addField("param", elkInfo.meshOtaRequestParam.requestData)
                    .build().report();
        } catch (Exception e) {
            MeshLog.logMeshOta("meshOtaAppToDistributorReporter exception:" + e.getMessage());
        }
    }


    /**
     * mesh ota 单灯上报
     *
     * @param mac
     * @param code
     */
    public static void meshOtaReporter(String mac, int code) {
        long allOverTime = 0L;
        long distributorOverTime = 0L;
        String version = "";
        String lastVersion = "";
        // The tracking branch runs only when a request exists and appToDistributorSuccessTime is
        // positive.
        if (MeshOTAManager.getInstance().getRequestParam() != null && MeshOTAManager.getInstance().getRequestParam().appToDistributorSuccessTime > 0) {
            // A MAC missing from otaMacs was already removed by an earlier call, so duplicate
            // reports stop here.
            if (!MeshOTAManager.getInstance().getRequestParam().otaMacs.contains(mac)) {
                MeshLog.logMeshOta("设备:" + mac + " 已上报ota成功,不再重复上报");
                return;
            }
            version = MeshOTAManager.getInstance().getRequestParam().version;
            lastVersion = MeshOTAManager.getInstance().getRequestParam().currentVersion;
            // Both durations are in milliseconds; the distributor duration is measured from
            // appToDistributorSuccessTime and the total from startTime.
            distributorOverTime = System.currentTimeMillis() - MeshOTAManager.getInstance().getRequestParam().appToDistributorSuccessTime;
            allOverTime = System.currentTimeMillis() - MeshOTAManager.getInstance().getRequestParam().startTime;
            // Removes only the first matching entry, through the iterator, so the list is not
            // changed while a for-each loop is reading it.
            Iterator<String> targets = MeshOTAManager.getInstance().getRequestParam().otaMacs.iterator();
            while (targets.hasNext()) {
                String next = targets.next();
                if (mac.equals(next)) {
                    MeshLog.logMeshOta("设备:" + mac + " ota " + (code == 200 ? "成功" : "失败") + "从ota管理参数中移除");
                    targets.remove();
                    break;
                }
            }
        } else {
            // Logs -1 in place of the success time when there is no request.
            MeshLog.logMeshOta("getRequestParam()="+MeshOTAManager.getInstance().getRequestParam()
                    +",appToDistributorSuccessTime:" + (MeshOTAManager.getInstance().getRequestParam() == null ? -1L
            : MeshOTAManager.getInstance().getRequestParam().appToDistributorSuccessTime));
            DeviceInfoFileCacheInstance.DeviceInfo deviceInfo = DeviceInfoFileCacheInstance.getInstance().getDeviceInfo(mac);
            if (deviceInfo != null) {
                // Only the cached current version is known here; lastVersion and both durations
                // stay at their defaults.
                version = deviceInfo.cacheVersion.version;
            }
        }
        String temp = "meshOTA " + (code == 200 ? "成功" : "失败") + ",mac:" + mac
                + ",当前版本:" + version
                + "(" + lastVersion + "->" + version + ")"
                + ",总耗时:" + allOverTime + "ms"
                + ",分发器分发耗时:" + distributorOverTime + "ms";

        MeshLog.logMeshOta("MeshOTAReporter==>" + temp);
        ElkLogBuilder.create(ElkReporter.class).setT("BleMesh")
                .setEvt(MeshConstants.EVENT_MESHOTA).setType("info").setTag(8).setMsg(temp)
                .addField("code", code)
                .addField("mac", mac)
                .addField("totalDuration", allOverTime)
                .addField("distributorToTargetDuration", distributorOverTime)
                .addField("currentVersion", version)
                .build().report();
    }
}
