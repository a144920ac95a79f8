package fendevex.model.json;

import java.util.List;

/** A group of the page's store (window.store.group.data or musicGroup.data). */
public class CloudGroup {
    private List<String> deviceIds;
    private List<String> bleMeshLocalGroupDevices;
    private String bleMeshGroupType;

    /** the store ids of the group's devices */
    public List<String> getDeviceIds() {
        return deviceIds;
    }

    /** macs of the devices kept in the group their own way (local group) */
    public List<String> getBleMeshLocalGroupDevices() {
        return bleMeshLocalGroupDevices;
    }

    public String getBleMeshGroupType() {
        return bleMeshGroupType;
    }
}
