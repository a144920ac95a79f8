package com.garnorex.bean;

/**
 * Properties a camera reports (names as the camera sends them).
 */
public class PropsBean {

    public boolean TurnOnOff = true;
    public boolean LightOnOff;
    public boolean sirenRing;
    public boolean trackingMode;
    public boolean isDTLS;
    public String Dimming;
    public String Battery_remaining;
    public String charging;
    public String criticalBattery;
    public String MotionDetection_Enable;
    public int PrivacyNo;
    public String SdcardRecord_Type;
    public String StreamType;
    public int alarmType;
    /** Talk codec set, e.g. {"rate":8000}. */
    public String audioCodec;
    public String dynamicStream;
    public String liveType;
    /** 1 = half duplex (hold to talk), 2 = full duplex. */
    public String talkMode;
    public int micEnable = 1;
    public String networkRssi;

    /** A camera that sounds its siren on a detection reports both; its disarm clears the detection. */
    public boolean isAutoAlarming() {
        return sirenRing && alarmType != 0;
    }

    public boolean isSupportDynamicStream() {
        return "1".equals(dynamicStream);
    }
}
