package com.garnorex.smartcamera.kvswebrtc.beans;

/**
 * One point of a camera's radar: its time, id and six values (x, y, z and their speeds). A coordinate
 * of +-2000 marks an invalid point.
 */
public class RadarPoint {
    public long timestamp;
    public byte pointId;
    public float coordinate;
    public short x;
    public short y;
    public short z;
    public short vx;
    public short vy;
    public short vz;

    public RadarPoint(long timestamp, byte pointId, short x, short y, short z, short vx, short vy, short vz) {
        this.timestamp = timestamp;
        this.pointId = pointId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.coordinate = x;
    }
}
