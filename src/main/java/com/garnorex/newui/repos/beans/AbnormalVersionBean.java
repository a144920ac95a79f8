package com.garnorex.newui.repos.beans;

/**
 * A firmware version the cloud reports as abnormal.
 */
public class AbnormalVersionBean {
    public String version;
    public String message;
}
