package com.garnorex.serviceinterface.event;

/**
 * A push notification for the page: message is the push JSON, houseId the house it belongs to
 * (kept in pref notification_house_id when not empty).
 */
public class NotifyMessageEvent {

    private final String message;
    private final String houseId;

    public NotifyMessageEvent(String message, String houseId) {
        this.message = message;
        this.houseId = houseId;
    }

    public String getMessage() {
        return message;
    }

    public String getHouseId() {
        return houseId;
    }
}
