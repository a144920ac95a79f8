/*
 * Implements SignalingCallback and only keeps the NewLivePresenter given to its constructor, in a
 * public final field.
 */
package com.garnorex.newui;

import com.garnorex.smartcamera.kvswebrtc.signaling.tyrus.SignalingCallback;

public final class LiveSignalingAdapter implements SignalingCallback {
    public final NewLivePresenter presenter;

    public LiveSignalingAdapter(NewLivePresenter presenter) {
        this.presenter = presenter;
    }

}
