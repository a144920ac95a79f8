/*
 * Response body of the expiry notice: a result code and the subscription data.
 */
package com.garnorex.bean;

/**
 * Cloud subscription expiry notice.
 */
public class PackageExpireRemindBean {

    public int code;
    public DataBean data;

    public static class DataBean {
        public String packageId;
        public int subscribeStatus;
        /**
         * Boxed types, so both stay null when the response omits them.
         */
        public Integer showExpire;
        public Long expireTime;
    }
}
