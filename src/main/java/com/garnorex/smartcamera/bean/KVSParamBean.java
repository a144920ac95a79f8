package com.garnorex.smartcamera.bean;

/**
 * Parameters of a KVS WebRTC stream (channel, region, credentials), as the cloud gives them.
 */
public class KVSParamBean {
    public String channelName;
    public String region;
    public String wssUrl;
}
