/*
 * Base for outgoing messages that carries a MsgExtra, a description and a Priority, which defaults
 * to Priority.of(3, 0). The setters keep the description and the extra linked in both directions.
 */
package com.telink.ble.mesh.core.message;

import com.telink.ble.mesh.entity.MsgExtra;

public class PriorityMessage {

    private MsgExtra extra;

    private String desc = "";

    private Priority priority = Priority.of(3, 0);

    public String getDesc() {
        return desc;
    }

    public MsgExtra getExtra() {
        return extra;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setDesc(String desc) {
        this.desc = desc;
        // An extra is created only when none exists. An existing extra keeps its own description,
        // so the two can differ.
        if (this.extra == null) {
            this.extra = new MsgExtra(desc, "");
        }
    }

    public void setExtra(MsgExtra extra) {
        this.extra = extra;
        // extra must be non-null here, because its getDesc is called.
        setDesc(extra.getDesc());
    }

    public void updateExtra(MsgExtra extra) {
        this.extra = extra;
        setDesc(extra.getDesc());
    }

    /**
     * set priority
     *
     * @param priorityLevel priority level
     */
    public void setPriority(int priorityLevel) {
        // Only the second argument varies. The first is always 3.
        this.priority = Priority.of(3, priorityLevel);
    }

}
