/*
 * Shows one state at a time as centred white text over the video, below-layered by a title row;
 * each show records the state code, sets the text and makes the view visible. A tap on the text
 * calls the StateListener method chosen by the current code, so the code passed to show decides
 * what a tap does. Loading and waking count as busy and are the only states stopLoading clears;
 * reset keeps the view visible, stop also hides it.
 */
package com.garnorex.newui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.R;
import com.garnorex.newui.repos.beans.AbnormalVersionBean;

import java.util.List;

/**
 * The state over the video: loading (with its steps), offline, off, standby, sleep and messages.
 * getState: 0 none, 1 offline, 2 off, 3 standby, 4 sleep, 5 loading, 6 waking, 7 message.
 */
public class LiveStateController extends FrameLayout {

    public interface StateListener {
        void onHide();

        void onBackClick();

        void onReloadClick();

        void onStandbyClick();

        void onOpenSettingsClick();

        void onOfflineClick();

        void onUpgradeClick();

        void onHelpClick();

        void onExitFullScreenClick();

        void onTapToLiveClick();
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_OFFLINE = 1;
    public static final int STATE_OFF = 2;
    public static final int STATE_STANDBY = 3;
    public static final int STATE_SLEEP = 4;
    public static final int STATE_LOADING = 5;
    public static final int STATE_WAKING = 6;
    public static final int STATE_MESSAGE = 7;

    private final LinearLayout titleLayout;
    private final TextView titleText;
    private final TextView stateText;
    private final ImageView backView;
    private StateListener listener;
    private int state;
    private String deviceId;
    private boolean isWebrtc;
    private boolean fullscreen;
    private List<String> loadingSteps;
    private ImageView.ScaleType scaleType;
    private AbnormalVersionBean abnormalVersionBean;

    public LiveStateController(Context context) {
        this(context, null);
    }

    public LiveStateController(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleLayout = new LinearLayout(context);
        backView = new ImageView(context);
        backView.setId(R.id.iv_back);
        backView.setImageResource(R.drawable.ic_alarming);
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleLayout.addView(backView);
        titleLayout.addView(titleText);
        addView(titleLayout);
        stateText = new TextView(context);
        stateText.setId(R.id.tv_live_state);
        stateText.setTextColor(Color.WHITE);
        stateText.setGravity(Gravity.CENTER);
        stateText.setOnClickListener(v -> onStateClick());
        // The text is added last and fills the view, so it lies over the title row and a tap
        // anywhere on the view reaches onStateClick.
        addView(stateText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void onStateClick() {
        if (listener == null) return;
        // OFF and STANDBY both call onStandbyClick; NONE, LOADING and WAKING ignore taps.
        switch (state) {
            case STATE_OFFLINE: listener.onOfflineClick(); break;
            case STATE_OFF: listener.onStandbyClick(); break;
            case STATE_STANDBY: listener.onStandbyClick(); break;
            case STATE_SLEEP: listener.onTapToLiveClick(); break;
            case STATE_MESSAGE: listener.onReloadClick(); break;
            default: break;
        }
    }

    private void show(int state, int textRes) {
        // The resource is resolved with the view's context, so the text follows its current
        // locale.
        show(state, getContext().getString(textRes));
    }

    private void show(int state, String text) {
        // A new show replaces the previous state outright; states do not stack.
        this.state = state;
        stateText.setText(text);
        setVisibility(VISIBLE);
    }

    public int getState() { return state; }
    public String getStateText() { return stateText.getText().toString(); }
    public LinearLayout getTitleLayout() { return titleLayout; }
    /**
     * The busy states are the ones stopLoading may clear.
     */
    public boolean isBusy() { return state == STATE_LOADING || state == STATE_WAKING; }
    public void setOnStateClickListener(StateListener listener) { this.listener = listener; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setTitleText(String title) { titleText.setText(title); }
    public void setTitleVisible(boolean visible) { titleLayout.setVisibility(visible ? VISIBLE : GONE); }
    public void setIsWebrtc(boolean isWebrtc) { this.isWebrtc = isWebrtc; }
    public void setFullscreen(boolean fullscreen) { this.fullscreen = fullscreen; }
    public void setImageScaleType(ImageView.ScaleType scaleType) { this.scaleType = scaleType; }
    public void setLoadingStepsData(List<String> steps) { this.loadingSteps = steps; }
    public void setAbnormalVersionBean(AbnormalVersionBean bean) { this.abnormalVersionBean = bean; }

    public void showLoading() { show(STATE_LOADING, R.string.lds_live_loading); }

    public void setLoadingStepPosition(int step) {
        // A negative or too-large position, or no list yet, leaves the current text; with three
        // steps, position 2 shows the third caption.
        if (loadingSteps != null && step >= 0 && step < loadingSteps.size()) {
            show(STATE_LOADING, loadingSteps.get(step));
        }
    }

    public void stopLoading() {
        // An outcome such as offline or sleep stays on screen when loading ends.
        if (isBusy()) {
            state = STATE_NONE;
            stateText.setText("");
            setVisibility(GONE);
        }
    }

    /**
     * The code is appended in parentheses, e.g. -20 gives the offline text followed by " (-20)".
     */
    public void showFailedReconnect(int errorCode) { show(STATE_OFFLINE, getContext().getString(R.string.lds_device_offline) + " (" + errorCode + ")"); }
    /**
     * Only a disconnect changes the view; false leaves the current state, and tag is not shown.
     */
    public void updateState(boolean disconnected, String tag) { if (disconnected) show(STATE_OFFLINE, R.string.lds_device_offline); }
    public void showTurnOff() { show(STATE_OFF, R.string.turnon_tips_title); }
    /**
     * Clears whatever is showing, busy or not, where stopLoading alone would leave e.g. off on
     * screen.
     */
    public void showTurnOn() { stopLoading(); state = STATE_NONE; stateText.setText(""); setVisibility(GONE); }
    public void showStandby() { show(STATE_STANDBY, R.string.lds_standby); }
    public void showSleep() { show(STATE_SLEEP, R.string.lds_sleep); }
    public void showSleepState() { showSleep(); }
    public void changeToSleep() { showSleep(); }
    /**
     * Uses the loading text but its own code, so isBusy is true and taps are ignored.
     */
    public void showWaking() { show(STATE_WAKING, R.string.lds_live_loading); }
    /**
     * type plays no part; any text becomes a message whose tap calls onReloadClick.
     */
    public void showState(String text, int type) { show(STATE_MESSAGE, text); }

    /**
     * Visibility stays as it is; stop also hides the view.
     */
    public void reset() { state = STATE_NONE; stateText.setText(""); }
    public void resetStates() { reset(); }
    public void stop() { reset(); setVisibility(GONE); }
}
