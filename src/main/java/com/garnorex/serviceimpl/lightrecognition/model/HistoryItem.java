/*
 * Holds one saved recognition record: id, device, aspect ratio and LED points. HistoryActivity
 * fills it from the server response, storing each point as an [x, y] pair of fractions of the card
 * size; points stay null when the record has no data.
 */
package com.garnorex.serviceimpl.lightrecognition.model;

import java.util.List;

public class HistoryItem {
    private String id;
    private String deviceId;
    private String aspectRatio;
    private List<float[]> points;

    public String getAspectRatio() { return aspectRatio; }
    public String getDeviceId() { return deviceId; }
    public List<float[]> getPoints() { return points; }
    public void setAspectRatio(String aspectRatio) { this.aspectRatio = aspectRatio; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setId(String id) { this.id = id; }
    public void setPoints(List<float[]> points) { this.points = points; }
}
