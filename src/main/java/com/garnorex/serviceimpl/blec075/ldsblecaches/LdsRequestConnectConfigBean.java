/*
 * Carries the settings for one device connection request, such as the target address, advertising
 * data, byte order and flags for auto-connect, pairing check and wake-up. A queued connect task
 * holds one of these as its request parameters.
 */
package com.garnorex.serviceimpl.blec075.ldsblecaches;

/**
 * 请求连接配置信息<br>
 */
public class LdsRequestConnectConfigBean {
    /**
     * Every string field starts as an empty string rather than null, and every flag starts as
     * false.
     */
    public String advertisingData = "";
    public String mac = "";
    public boolean isLittleEndian = false;
    public boolean autoConnect = false;
    public String modelId = "";
    public String traceId = "";
    public boolean checkPairingStatus = false;
    public boolean needWakeUp = false;

    @Override
    public String toString() {
        // The log label here is LdsConnectDeviceRequestParam, not the class name, so search logs
        // for that label.
        return "LdsConnectDeviceRequestParam{" +
                "advertisingData='" + advertisingData + '\'' +
                ", mac='" + mac + '\'' +
                ", isLittleEndian=" + isLittleEndian +
                ", autoConnect=" + autoConnect +
                ", modelId='" + modelId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", checkPairingStatus=" + checkPairingStatus +
                ", needWakeUp=" + needWakeUp +
                '}';
    }
}
