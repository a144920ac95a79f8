/*
 * Mutable record of one batch OTA run's results, filled in and then read by MeshOTAReporter. Code
 * 200 means success and 0 means failure, and a new instance starts as success. Steps keep the
 * recorded actions in the order they were added.
 */
package fendevex.meshota;

import com.telink.ble.mesh.core.access.MeshFirmwareParser;

import java.util.ArrayList;
import java.util.List;

public class MeshOTAElkInfo {
    public int code;
    public MeshOtaRequestParam meshOtaRequestParam;
    public MeshFirmwareParser meshFirmwareParser;
    public String failReason;
    public int sendSpeed;
    /**
     * Held as a float, so the loss-rate division in the reporter is done in floating point.
     */
    public float lossChunkCount;
    public long appToDistributorDuration;
    public List<String> steps;
    public MeshOTAElkInfo(){
        code = 200;
        steps = new ArrayList<>();
    }
    public void addStep(String actionDesc){
        steps.add(actionDesc);
    }
    public boolean isSuccess(){
        return code == 200;
    }
    public void setFailed(){
        code = 0;
    }

    public void setSuccessed(){
        code = 200;
    }
}
