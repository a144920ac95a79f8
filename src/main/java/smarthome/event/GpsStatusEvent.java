package smarthome.event;

/**
 * Posted when the system location switch changes: status 1 on, 0 off.
 */
public class GpsStatusEvent {

    private final int status;

    public GpsStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
