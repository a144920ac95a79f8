package com.garnorex.serviceimpl.ipcservice.data_processors;

import android.app.Activity;

import timber.log.Timber;

/**
 * Last in the chain: events no processor took are logged and dropped.
 */
public class FallbackProcessor extends PushProcessor {

    @Override
    public boolean handle(Activity activity, String id, String target, String action, String payload) {
        Timber.tag("ProcessorChain").i("unhandled %s.%s %s", target, action, payload);
        return true;
    }
}
