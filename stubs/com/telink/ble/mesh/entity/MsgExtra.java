// Stands in for the Telink SIG Mesh library's fork-only com.telink.ble.mesh.entity.MsgExtra, a
// source module no registry serves: what the app attaches to a message to trace its send outcome.
package com.telink.ble.mesh.entity;

public class MsgExtra {

    /** id of the send, logged with the message */
    public long taskId;

    public String desc;

    /** event name the send belongs to (MeshConstants.EVENT_*) */
    public String f;

    /** id of the control task (device or group control) */
    public long g;

    /** sequence number the message went out with */
    public int h;

    /** target key: a node's mac or a task key */
    public String c_3;

    public boolean success;
    public boolean abandoned;
    public boolean timeout;

    public MsgExtra(String desc, String event) {
        this.desc = desc;
        this.f = event;
    }

    public String getDesc() {
        return desc;
    }

    /** Records the send outcome. */
    public void a(boolean success, boolean abandoned, boolean timeout) {
        this.success = success;
        this.abandoned = abandoned;
        this.timeout = timeout;
    }
}
