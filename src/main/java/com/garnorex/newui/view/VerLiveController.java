package com.garnorex.newui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garnorex.bean.IPCLiveAction;
import com.garnorex.utils.LiveControlListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Portrait live controls: the speak button (hold to talk in half duplex).
 */
public class VerLiveController extends FrameLayout implements Observer {

    private LiveControlListener listener;
    private final View speakHalfView;
    private boolean halfDuplex = true;
    private boolean fullDuplex;

    public VerLiveController(Context context) {
        this(context, null);
    }

    public VerLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        speakHalfView = new View(context);
        addView(speakHalfView);
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    public void setOnEventCallback(LiveControlListener listener) {
        this.listener = listener;
    }

    public View getSpeakHalfView() {
        return speakHalfView;
    }

    public void setSpeakMode(boolean halfDuplex, boolean fullDuplex) {
        this.halfDuplex = halfDuplex;
        this.fullDuplex = fullDuplex;
    }
}
