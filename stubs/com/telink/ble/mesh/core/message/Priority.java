// Stands in for the Telink SIG Mesh library (com.telink.ble.mesh.core.message.Priority), a source
// module no registry serves: the send priority of a message, a queue and a level in it.
package com.telink.ble.mesh.core.message;

public final class Priority {

    public final int queue;
    public final int level;

    private Priority(int queue, int level) {
        this.queue = queue;
        this.level = level;
    }

    public static Priority of(int queue, int level) {
        return new Priority(queue, level);
    }
}
