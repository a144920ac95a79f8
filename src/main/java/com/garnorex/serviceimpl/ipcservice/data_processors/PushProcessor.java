/*
 * Base for chain handlers: a subclass sets target and action, and returns true from handle to stop
 * the chain.
 */
package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;

public abstract class PushProcessor {
    public String target = "";
    public String action = "";

    /**
     * @return 是否成功处理了事件，true就是已经处理了，不会再给后面的处理器了
     */
    abstract public boolean handle(Activity activity, String id, String target, String action, String payload);
}
