/*
 * Holds the settings for one mesh message: target and source address, opcode with raw params, an
 * optional property, access type, segmentation flags, and timeout and retry counters. It builds on
 * PriorityMessage's extra, description and priority. Callers fill it through setters and read it
 * through getters. sessionId and responseTimeout use -1 to mean unset. setProperty also turns on
 * propertySet, which makes describe print the property ID instead of the opcode and description.
 */
package com.telink.ble.mesh.core.message;

import com.telink.ble.mesh.core.networking.AccessType;
import com.telink.ble.mesh.entity.MsgExtra;

import fendevex.ctrl.PropertyEnum;

public class MeshMessage extends PriorityMessage {
    protected int opcode;
    protected byte[] params;
    protected int address;
    /**
     * Set through setProperty so that propertySet is updated along with it.
     */
    protected PropertyEnum property;
    protected byte[] payload;
    protected int srcAddress;
    protected AccessType accessType = AccessType.APPLICATION;
    protected int segmentCount;
    protected int retryCount = 0;
    /**
     * default 10
     */
    protected int timeout = 10;

    /**
     * default 2 times
     */
    protected int retryLimit = 2;

    protected int sendCount = 0;
    protected String label;
    protected byte tag;

    /**
     * Nothing here resets this flag. Calling setProperty(null) still leaves it true, and
     * getPropertyId then reports -1.
     */
    protected boolean propertySet = false;

    /**
     * -1 when no session id is set
     */
    protected int sessionId = -1;

    /**
     * used to identify message as Segmented request
     */
    protected boolean segmented = false;

    /**
     * -1 when no response timeout is set
     */
    protected int responseTimeout = -1;

    protected boolean ackRequired = false;

    public boolean hasSessionId() {
        // Only -1 counts as unset, so a session ID of 0 is treated as present.
        return getSessionId() != -1;
    }

    public boolean isSegmented() {
        return segmented;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public void setProperty(PropertyEnum property) {
        // The flag goes up even when the given property is null.
        this.propertySet = true;
        this.property = property;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    /**
     * Sets timeout: the seconds the link layer waits for the status a request asks for.
     */
    public void L(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Same as getParams.
     */
    public byte[] p() {
        // Delegates to getParams, so a subclass that overrides getParams changes this result too.
        return getParams();
    }

    public boolean isResponseExpected() {
        // Always false at this level. The method is not final, so a subclass can give a different
        // answer.
        return false;
    }

    public String describe() {
        long taskId;
        String desc;
        MsgExtra extra = getExtra();
        // Without an extra, the task ID falls back to 0 and the description to getDesc(). That
        // matches getTaskId.
        taskId = extra != null ? extra.taskId : 0;
        desc = extra != null ? extra.desc : getDesc();
        // For example, address 0x0012, label "lamp", no extra and opcode 0x8202 give
        // "0x0012(lamp),taskId:0,opcode:0x8202,desc:". A null label prints as "null". %04X pads to
        // four hex digits and prints wider values in full.
        return (String.format("0x%04X(", address) + label + ")" +
                ",taskId:" + taskId +
                ((isPropertySet())
                        ? ",propertyId:" + String.format("0x%04X", getPropertyId())
                        : (",opcode:" + String.format("0x%04X", getOpcode()) + ",desc:" + desc)
                )
        );
    }

    /*
     Getters
     */
    public byte[] getPayload() {
        return payload;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public int getSrcAddress() {
        return srcAddress;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getParams() {
        return params;
    }

    public int getPropertyId() {
        // Returns -1 when no property is held, whatever propertySet says.
        return property != null ? property.propertyId : -1;
    }

    public int getSendCount() {
        return sendCount;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTaskId() {
        MsgExtra extra = getExtra();
        // Same fallback as describe: 0 when no extra is attached.
        return extra != null ? extra.taskId : 0;
    }

    public byte getTag() {
        return tag;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isPropertySet() {
        return propertySet;
    }
}
