package com.garnorex.newui;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import com.garnorex.base.logger.AppLogger;
import com.garnorex.base.ui.BaseFragment;
import com.garnorex.bean.IPCLiveAction;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.view.GradientPTZCtrlView;
import com.garnorex.newui.view.HorLiveController;
import com.garnorex.newui.view.LiveStateController;
import com.garnorex.newui.view.NetworkRssiTips;
import com.garnorex.newui.view.VerLightController;
import com.garnorex.newui.view.VerLiveController;
import com.garnorex.utils.OnboardingState;
import com.garnorex.view.IpcSurfaceView;
import com.garnorex.view.easypopup.EasyPopup;

public class NewLiveFragment extends BaseFragment implements View.OnClickListener, LiveControlView, ListenerHolder {
    public IpcDeviceBean deviceBean;
    public IpcSurfaceView surfaceView;
    public HorLiveController horLiveController;
    public VerLightController verLightController;
    public boolean isFocusing;
    private float aspectRatio2;
    private IPCLiveAction liveAction;
    private float touchStartY;
    private NetworkRssiTips networkRssiTips;
    private NetworkRssiTips landscapeRssiTips;
    private GradientPTZCtrlView ptzControl;
    private VerLiveController verController;
    private LiveStateController liveStateController;
    private EasyPopup popup;
    private ImageView lightIcon;
    private View contentView;
    private OnboardingState deviceProgress;

    private class SpeakHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 = half-duplex speak message
            if (msg.what == 1) {
                logDebug("onSpeak HALF_SPEAK: ");
                checkTalkPermission(NewLiveFragment.this);
            }
        }
    }

    /**
     * Forwards the surface lifecycle to the presenter, which renders the live stream onto this
     * Surface and needs its current size.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // The Surface hash code is logged in all three callbacks so create, change and destroy
            // events can be matched to the same surface.
            AppLogger.log("surfaceView", "SUFUN.surfaceView.surfaceChanged  format=" + format + "  width=" + width + "   height=" + height + "haseCode=" + surfaceHolder.getSurface().hashCode());
            getPresenter().onSurfaceChanged(surfaceHolder.getSurface(), width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            AppLogger.log("surfaceView", "SUFUN.surfaceView.Created=   hashCode=" + surfaceHolder.getSurface().hashCode());
            getPresenter().onSurfaceCreated(surfaceHolder.getSurface());
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            AppLogger.log("surfaceView", "SUFUN.surfaceView.surfaceDestroyed  format" + "  destory=" + surfaceHolder.getSurface().hashCode() + "   livefragmentCode=" + NewLiveFragment.this.hashCode());
            // Any exception is only printed; a throw partway through leaves every later step in
            // this block undone.
            try {
                if (liveAction != null && liveAction.isRecording()) {
                    // Recording is stopped first, while the live session still exists, and only if
                    // a recording is in progress.
                    getPresenter().stopRecording(liveAction);
                }
                getPresenter().stopLive();
                getPresenter().releaseLive();
                // With the surface gone, every live control is hidden and only the state view
                // stays visible.
                networkRssiTips.setVisibility(View.GONE);
                landscapeRssiTips.setVisibility(View.GONE);
                horLiveController.setVisibility(View.GONE);
                verController.setVisibility(View.GONE);
                ptzControl.setVisibility(View.GONE);
                verLightController.setVisibility(View.GONE);
                liveStateController.setVisibility(View.VISIBLE);
                //停止录屏对讲
                updateRecordSpeakStates(false);
                updateOpItemStates(false);
                // The overlay shows the presenter's state text for this device, so deviceBean must
                // be set by now.
                showOverlayText(getPresenter().getLiveStateText(deviceBean.id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
