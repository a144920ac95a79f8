/*
 * Enumerates mesh provisioning outcomes as numeric codes with readable descriptions. -1 means the
 * device was not found by scanning and 0 means no error. Codes 1 to 10 mostly name the last
 * provisioning step received before a timeout, except 8, which means provisioning succeeded and
 * binding is pending. toProvStatus turns a raw code back into a constant, and getCode and getDesc
 * read the stored pair.
 */
package com.garnorex.serviceimpl.reporters;

/**
 * 配网状态
 */
public enum ProvisioningStatus {
    STATUS_NOT_FIND(-1,"未扫描到"),
    STATUS_SUCCESS(0,"没有错误"),
    STATUS_BLECONNECT(1,"收到BLE连接后，但未收到后续的配网指令，超时"),
    STATUS_PROVISIONING_INVITE(2,"收到ProvisioningInvite后超时"),
    STATUS_PROVISIONING_START(3,"收到ProvisioningStart后超时"),
    STATUS_PROVISIONING_PUBKEY(4,"收到pubkey cmd后超时"),
    STATUS_PROVISIONING_CONFIRMATION(5,"收到ProvisioningConfirmation后超时"),
    STATUS_PROVISIONING_RANDOM(6,"收到ProvisioningRandom后超时"),
    STATUS_PROVISIONING_ENCRYPTEDDATA(7,"收到ProvisioningEncryptedData后超时"),
    STATUS_PROVISIONING_SUCCESS(8,"provision成功，待bind"),
    STATUS_SETFILTER(9,"收到setFilter后超时"),
    STATUS_GET_COMPOSITIONDATA(10,"收到getCompositionData后超时"),
    /**
     * This is also the fallback that toProvStatus returns for any code outside -1 to 10, including
     * -100 itself.
     */
    STATUS_UNKNOW(-100,"未知状态");
    private int code;
    private String desc;

    ProvisioningStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches each code with an explicit comparison. For example, 9 gives STATUS_SETFILTER, while
     * 11 or -2 give STATUS_UNKNOW. A new constant needs its own branch here, or its code will map
     * to STATUS_UNKNOW.
     */
    public static ProvisioningStatus toProvStatus(int provStatus) {
        if (provStatus == -1) {
            return STATUS_NOT_FIND;
        } else if (provStatus == 0) {
            return STATUS_SUCCESS;
        } else if (provStatus == 1) {
            return STATUS_BLECONNECT;
        } else if (provStatus == 2) {
            return STATUS_PROVISIONING_INVITE;
        } else if (provStatus == 3) {
            return STATUS_PROVISIONING_START;
        } else if (provStatus == 4) {
            return STATUS_PROVISIONING_PUBKEY;
        } else if (provStatus == 5) {
            return STATUS_PROVISIONING_CONFIRMATION;
        } else if (provStatus == 6) {
            return STATUS_PROVISIONING_RANDOM;
        } else if (provStatus == 7) {
            return STATUS_PROVISIONING_ENCRYPTEDDATA;
        } else if (provStatus == 8) {
            return STATUS_PROVISIONING_SUCCESS;
        } else if(provStatus == 9) {
            return STATUS_SETFILTER;
        } else if(provStatus == 10) {
            return STATUS_GET_COMPOSITIONDATA;
        } else {
            return STATUS_UNKNOW;
        }
    }

    public int getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }
}
