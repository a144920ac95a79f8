/*
 * Base type for parcelable events that carry a sender, a generic type value and a thread mode
 * naming which kind of thread the event is meant for.
 */
package com.telink.ble.mesh.foundation;

import android.os.Parcelable;

/**
 * event object
 */
public abstract class Event<T> implements Parcelable {
    public enum ThreadMode {
        Background,
        Main,
        Default;
    }

    protected Object sender;

    protected T type;

    protected ThreadMode threadMode = ThreadMode.Background;

    public Event() {
        // The field initializer sets Background, but this constructor replaces it with Default.
        threadMode = ThreadMode.Default;
    }

    public Object getSender() {
        return sender;
    }

    public T getType() {
        return type;
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Event<T> setThreadMode(ThreadMode threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    public Event(Object sender, T type) {
        this(sender, type, ThreadMode.Default);
    }

    public Event(Object sender, T type, ThreadMode threadMode) {
        this.sender = sender;
        this.type = type;
        this.threadMode = threadMode;
    }
}
