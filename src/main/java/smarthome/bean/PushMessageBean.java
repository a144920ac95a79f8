package smarthome.bean;

/**
 * The extraData object of a push message. The bridge decides from it whether the push is
 * handled natively (for example a device alarm) or passed on to the page.
 */
public class PushMessageBean {

    private String type;
    private String houseId;
    private String deviceId;

    public String getType() {
        return type;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
