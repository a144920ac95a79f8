/*
 * Builds four child views in code: mute text, quality text, a widescreen icon and a blank speak
 * view. show() redraws all of them from the mirrored fields. Taps never change those fields. They
 * ask the LiveControlListener for the opposite value, and the display changes only when update or
 * setQuality reports the new state back. holdToTalk is static so the operation grid can reuse it.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.R;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.utils.LiveControlListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Portrait live controls: sound on/off, quality (SD/HD), wide (the player box square or at the video's
 * aspect) and the speak button (hold to talk in half duplex). They show the live action they observe.
 */
public class VerLiveController extends LinearLayout implements Observer {

    private LiveControlListener listener;
    private final View speakHalfView;
    private final TextView muteView;
    private final TextView qualityView;
    private final ImageView wideView;
    /**
     * Read on every touch of the speak view, so a change through setSpeakMode applies from the
     * next event.
     */
    private boolean halfDuplex = true;
    private boolean fullDuplex;
    /**
     * Starts muted, so "sound off" shows until the first update.
     */
    private boolean muted = true;
    /**
     * 0 is drawn as SD, and any other value as HD.
     */
    private int quality;
    private boolean wide;

    public VerLiveController(Context context) {
        this(context, null);
    }

    public VerLiveController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // over the video: white text
        muteView = new TextView(context);
        muteView.setTextColor(Color.WHITE);
        muteView.setId(R.id.ver_live_mute);
        // Requests the opposite of the shown state. The field itself waits for update.
        muteView.setOnClickListener(v -> {
            if (listener != null) listener.onMuteChange(!muted);
        });
        qualityView = new TextView(context);
        qualityView.setTextColor(Color.WHITE);
        qualityView.setId(R.id.ver_live_quality);
        qualityView.setOnClickListener(v -> {
            // Asks for 1 when the quality is 0, and for 0 for any other value.
            if (listener != null) listener.onQualityChange(quality == 0 ? 1 : 0);
        });
        wideView = new ImageView(context);
        wideView.setId(R.id.iv_widescreen);
        wideView.setOnClickListener(v -> {
            if (listener != null) listener.onWideClick();
        });
        speakHalfView = new View(context);
        // When halfDuplex is false, the short-circuit returns false without calling holdToTalk, so
        // no speak events are sent.
        speakHalfView.setOnTouchListener((v, event) -> halfDuplex && holdToTalk(listener, event));
        addView(muteView);
        addView(qualityView);
        addView(wideView);
        addView(speakHalfView);
        // Draws the defaults once, before any update arrives.
        show();
    }

    private void show() {
        muteView.setText(muted ? R.string.live_sound_off : R.string.live_sound_on);
        muteView.setSelected(!muted);
        qualityView.setText(quality == 0 ? R.string.live_quality_sd : R.string.live_quality_hd);
        wideView.setImageResource(wide ? R.drawable.ic_live_wide_min : R.drawable.ic_live_wide);
        wideView.setSelected(wide);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof IPCLiveAction) {
            // Quality is not read from the action; it only comes through setQuality.
            muted = ((IPCLiveAction) arg).isMute();
            wide = ((IPCLiveAction) arg).isWide();
            show();
        }
    }

    /** The stream's quality as the camera reports it (0 SD, 1 HD). */
    public void setQuality(int quality) {
        this.quality = quality;
        show();
    }

    public void setOnEventCallback(LiveControlListener listener) {
        this.listener = listener;
    }

    /** Hold to talk (half duplex): the finger down starts the talk, up ends it. */
    static boolean holdToTalk(LiveControlListener listener, MotionEvent event) {
        // With no listener the event is not consumed, so other handlers of the view still get it.
        if (listener == null) {
            return false;
        }
        // Move events fall through both branches but are still consumed. ACTION_CANCEL also ends
        // the talk, so a gesture taken over by a parent does not leave it open.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            listener.onSpeakStart(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onSpeakEnd(true);
        }
        // Consumes the whole gesture, which keeps the later UP or CANCEL coming to this handler.
        return true;
    }

    public View getSpeakHalfView() {
        return speakHalfView;
    }

    public void setSpeakMode(boolean halfDuplex, boolean fullDuplex) {
        // halfDuplex gates the speak view's touch handler.
        this.halfDuplex = halfDuplex;
        this.fullDuplex = fullDuplex;
    }
}
