/*
 * Sends mesh configuration maps as info-level ELK log events; the one-argument method passes a
 * null tag so both methods share the default event name.
 */
package com.garnorex.serviceimpl.elkstrays;

import com.garnorex.log.elk.ElkLogBuilder;

import java.util.HashMap;

public abstract class MeshConfigLogger {

    public static void logMeshConfig(HashMap message) {
        logMeshConfigMessage(message, null);
    }

    public static void logMeshConfigMessage(HashMap message, String eventTag) {
        // A null tag, as passed by logMeshConfig, falls back to the config-changed event name.
        if (eventTag == null) {
            eventTag = "BleMesh.Config.Changed";
        }
        ElkLogBuilder.forClass(MeshConfigLogger.class)
                .module("LdsBleMesh")
                .event(eventTag)
                .level("info")
                .data(message)
                .build().send();
    }
}
