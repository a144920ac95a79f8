package com.garnorex.serviceimpl.blec075.ldsblecaches;

import com.garnorex.serviceinterface.BleC075Service;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Connect requests waiting their turn: one device connects at a time; each task's result goes to the
 * callback it was queued with.
 */
public class LdsConnectTaskCache {

    private final Deque<LdsConnectDeviceTaskItem> waiting = new ArrayDeque<>();
    private LdsConnectDeviceTaskItem running;

    /** Queues the task; true when it is to connect now. */
    public synchronized boolean add(LdsConnectDeviceTaskItem item, BleC075Service.CommonBleConnectCallback callback) {
        item.callbackProxy = callback;
        if (running == null) {
            running = item;
            return true;
        }
        waiting.add(item);
        return false;
    }

    public synchronized LdsConnectDeviceTaskItem running() {
        return running;
    }

    /** Ends the running task with its result; returns the next task to connect, or null. */
    public LdsConnectDeviceTaskItem finish(boolean connected) {
        LdsConnectDeviceTaskItem done;
        LdsConnectDeviceTaskItem next;
        synchronized (this) {
            done = running;
            running = waiting.poll();
            next = running;
        }
        if (done != null && done.callbackProxy != null) {
            done.callbackProxy.onConnectResult(done.connectRequestParam.mac, connected);
        }
        return next;
    }
}
