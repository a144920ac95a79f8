/*
 * Shows a floating "hold to talk" input over the app through the floatingx library and opens
 * AIChatActivity when the user taps the keyboard icon or starts a hold. show2 must be called
 * first: it stores the activity and the group, device and chat-type values, inflates the
 * AiChatInputView, wires its listeners, and builds and shows the floating window. openChatActivity
 * later reads those stored fields. isShowing and hide2 depend on the initialized flag set by
 * show2, so before show2 runs they report nothing showing and hide nothing. Exceptions in show2,
 * hide2 and the hold callback are caught and only logged.
 */
package com.garnorex.aichat.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.garnorex.aichat.R;
import com.garnorex.aichat.activity.AIChatActivity;
import com.garnorex.aichat.activity.AiChatInputView;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.utils.DensityUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import timber.log.Timber;

public   class AiInputFloatHelper {

    /**
     * Inflated anew on every show2 call and null until the first one.
     */
    private AiChatInputView  inputView   ;

    private  Activity  activity;
    private String  aiType;
    private String  groupId;
    private String  deviceId;
    /**
     * Set to true in show2 and not cleared by any method here, so after the first show2, isShowing
     * always defers to the floating window library.
     */
    private boolean initialized;
    private void  log(String  msg){
        Timber.tag("AiInputFloatViewHelper").i(msg);
    }




    /**
     * Only the simple class name is compared, so any activity called CoreActivity qualifies,
     * whatever its package. Hold state and label are reset before leaving, so the window is back
     * in its default state when the user returns.
     */
    private void openChatActivity() {
        // 仅在主界面时跳转到聊天页面
        if(activity.getClass().getSimpleName().equals("CoreActivity")){
            inputView.resetHoldState();
            inputView.holdToTalkText.setText(activity.getString(R.string.ai_chat_hold_to_talk));
            // Passes the values stored by show2 as extras, plus a boolean extra
            // from_ai_float_input set to true.
            activity.startActivity(new Intent(activity, AIChatActivity.class)
                    .putExtra("groupId", groupId)
                    .putExtra("deviceId", deviceId)
                    .putExtra("aiType", aiType)
                    .putExtra("from_ai_float_input", true));
            // Must follow startActivity so the bottom slide animations apply to this transition.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }
    /**
     * Acts only while isShowing reports true; it stops the input view's animation before the
     * window is hidden, and any exception is logged rather than thrown.
     */
    public void hide2() {
        try {
            if(isShowing()){
                if (inputView != null) {
                    inputView.stopAnimation();
                }
                com.petterp.floatingx.a.a().hide();
                log("隐藏ai输入悬浮窗成功");
            }
        }catch (Exception e){
            log("收到web调用隐藏悬浮窗,隐藏异常:"+e.getMessage());
        }

    }


    /**
     * Only onHoldStart reacts; onSendText and onHoldEnd are empty, so sent text and releasing the
     * hold do nothing here.
     */
    public void setupInputListener() {
        inputView.setOnChatInputViewListener(new AiChatInputView.OnChatInputViewListener() {
            @Override
            public void onSendText(String text) {
            }

            @Override
            public void onHoldStart() {
                try {
                    log("activity1:"+activity.getClass().getSimpleName());
                    // Any exception from opening the chat page is caught and logged here.
                    openChatActivity();
                }catch (Exception e){
                    log("打开聊天页面异常:"+e.getMessage());
                }
            }

            @Override
            public void onHoldEnd() {
            }
        });
    }

    /**
     * Before show2 this returns false without calling the library; afterwards the answer comes
     * from the floatingx library.
     */
    public boolean isShowing() {
        if (!initialized) {
            log("悬浮窗未初始化");
            return false;
        }
        return com.petterp.floatingx.a.a().a();
    }

    public void show2(Activity activity , String groupId, String deviceId,String  aiType) {
        try {
            log("show");
            PubUtils.setLanguage(activity);
            // Set before any step that can throw, so even a failed show2 leaves isShowing querying
            // the library.
            initialized=true;
            this.deviceId=deviceId;
            this.aiType =aiType;
            this.groupId=groupId;
            this.activity  =activity;
            int margin24 = DensityUtils.dp2px(activity,24f);
            int marginRight = DensityUtils.dp2px(activity,48f);
            // Inflated with the application context and no parent, so the view has no layout
            // params until the floating window attaches it.
            inputView = (AiChatInputView) LayoutInflater.from(AppContextHolder.getApplication().getApplicationContext()).inflate(R.layout.ai_input_view, null);
            // 点击后跳转聊天页面
            inputView.keyboardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChatActivity();
                    // Reports the click to the SensorsData tracker after the chat page has been
                    // requested.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // 长按文案：多语言
            inputView.holdToTalkText.setText(activity.getString(R.string.ai_chat_hold_to_talk));
            // 然后初始化视图
            inputView.initView();

            setupInputListener();

            //此处创建一个浮窗
            com.petterp.floatingx.a.f(((com.petterp.floatingx.assist.helper.a.a_2)((com.petterp.floatingx.assist.helper.a.a_2)((com.petterp.floatingx.assist.helper.a.a_2)((com.petterp.floatingx.assist.helper.a.a_2)((com.petterp.floatingx.assist.helper.a.a_2)((com.petterp.floatingx.assist.helper.a.a_2) com.petterp.floatingx.assist.helper.a.j()
                    .u(false)
                    .q("smarthome.ui.CoreActivity")
                    .t(AppContextHolder.getApplication())
                    .k(inputView))
                    .f(margin24))
                    .j(FxGravity.RIGHT_OR_BOTTOM))
                    .e(FxDisplayMode.ClickOnly))
                    // 添加手势监听器
                    .p(new com.petterp.floatingx.listener.c() {
                        @Override
                        public boolean a(MotionEvent event, com.petterp.floatingx.view.a fxView) {
                            return false;
                        }

                        @Override
                        public void d(MotionEvent event, float x, float y) {

                        }

                        @Override
                        public boolean b(MotionEvent event, com.petterp.floatingx.view.a fxView) {
                            return false;
                        }

                        @Override
                        public void e() {

                        }

                        @Override
                        public void c() {

                        }
                    }))
                    .i(true, "AiInputFloatViewHelper"))
                    .r())
                    .show();
            // The layout params exist only after show() has attached the view; if they are null or
            // not FrameLayout params, the resulting exception is caught and logged below.
            FrameLayout.LayoutParams lp_ = (FrameLayout.LayoutParams) inputView.getLayoutParams();
            // Applies the 48dp right margin directly to the view after it has been attached,
            // separately from the 24dp margin given to the builder.
            lp_.rightMargin = marginRight;
            inputView.setLayoutParams(lp_);
            log("显示ai输入悬浮窗成功");
        }catch (Exception e){
            e.printStackTrace();
            log("显示ai输入悬浮窗异常:"+e.getMessage());
        }

    }
}
