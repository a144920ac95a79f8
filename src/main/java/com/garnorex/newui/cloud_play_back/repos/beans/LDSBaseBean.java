package com.garnorex.newui.cloud_play_back.repos.beans;

/**
 * Base of the cloud's answers.
 */
public class LDSBaseBean {
    public int code;
    public String msg;
}
