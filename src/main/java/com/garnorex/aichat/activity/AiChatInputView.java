/*
 * Chat input bar that switches between a hold-to-talk area and a text editor, drawn inside a
 * gradient-bordered frame. onFinishInflate binds the child views by id and attaches all listeners,
 * so it must run before the other methods. Presses on the talk area and sent text go to one
 * OnChatInputViewListener. A text watcher enables sending, hides the speak icon while text exists,
 * and moves the send and expand icons as the line count grows. toggleExpand animates the editor
 * between its earlier height and 350dp, and flips the expanded flag on each call.
 */
package com.garnorex.aichat.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnorex.aichat.R;
import com.garnorex.aichat.view.GradientBoarderFrameLayout;
import com.garnorex.base.utils.AppUtils;
import com.garnorex.base.utils.DensityUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import timber.log.Timber;

public class AiChatInputView extends GradientBoarderFrameLayout implements View.OnClickListener {
    public TextView holdToTalkText;
    private View holdToTalkLayout;
    private View editTextLayout;
    public ImageView keyboardIcon;
    public ImageView speakIcon;
    private EditText editText;
    public ImageView sendIcon;
    public ImageView scaleIcon;

    private OnChatInputViewListener chatInputListener;
    /**
     * Read in onFinishInflate before layout. The expand branch replaces it before it is ever used
     * as a collapse target.
     */
    private int originalHeight; // 原始高度
    /**
     * Is true while the editor is expanded. Sending sets it to true first, so the toggle that
     * follows always takes the collapse branch.
     */
    private boolean expanded;

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the editor's window token. The input method service gets the window through
            // this token.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void logInput(String value) {
        Timber.tag("AiChatInputView").i(value);
    }

    public void showVoiceInput() {
        holdToTalkLayout.setVisibility(View.GONE);
        editTextLayout.setVisibility(View.VISIBLE);
        return;
    }

    public void showTextInput() {
        holdToTalkLayout.setVisibility(View.VISIBLE);
        editTextLayout.setVisibility(View.GONE);
        return;
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The editor is focused first so showSoftInput has a focused target to open the
            // keyboard for.
            editText.requestFocus();
            logInput("showSoftInput");
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public AiChatInputView(@NonNull Context context) {
        super(context);
    }

    public AiChatInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AiChatInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View view) {
        // The keyboard icon hides the hold-to-talk area, shows the editor and opens the keyboard.
        // The speak icon does the reverse.
        if (view.getId() == R.id.ai_chat_keyboard_icon) {
            showVoiceInput();
            showKeyboard();
        } else if (view.getId() == R.id.ai_chat_sepak_icon) {
            showTextInput();
            hideKeyboard();
        } else if (view.getId() == R.id.ai_chat_send_text_icon) {
            // Without a listener, the send tap does nothing. Clearing the text also fires the
            // watcher, which disables the send icon again.
            if (chatInputListener != null) {
                chatInputListener.onSendText(editText.getText().toString());

                editText.setText("");

                // Forces the collapse branch. With the text just cleared, the editor goes back to
                // WRAP_CONTENT.
                expanded = true;
                toggleExpand();
            }

        } else if (view.getId() == R.id.ai_input_text_scale_icon) {
            // 切换高度
            toggleExpand();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.edit_text);
        sendIcon = findViewById(R.id.ai_chat_send_text_icon);
        sendIcon.setOnClickListener(this);
        // Starts disabled. afterTextChanged enables it only while the text is not empty.
        sendIcon.setEnabled(false);
        
        scaleIcon = findViewById(R.id.ai_input_text_scale_icon);
        scaleIcon.setOnClickListener(this);

        holdToTalkLayout = findViewById(R.id.hold_to_talk_layout);
        editTextLayout = findViewById(R.id.edit_text_input_layout);
        speakIcon = findViewById(R.id.ai_chat_sepak_icon);
        speakIcon.setOnClickListener(this);

        keyboardIcon = findViewById(R.id.ai_chat_keyboard_icon);
        keyboardIcon.setOnClickListener(this);

        holdToTalkText = findViewById(R.id.hold_to_talk_tv);

        // The hold-to-talk text color and keyboard icon are picked once, at inflate time, from the
        // current dark-mode setting.
        if (AppUtils.isDarkMode()) {
            holdToTalkText.setTextColor(Color.parseColor("#FFF0F5FA"));

            keyboardIcon.setImageResource(R.drawable.ai_chat_keyboard_icon_dark);
        } else {
            holdToTalkText.setTextColor(Color.parseColor("#1F2429"));

            keyboardIcon.setImageResource(R.drawable.ai_chat_keyboard_icon_light);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendIcon.setEnabled(!TextUtils.isEmpty(s.toString())); // 根据是否为空设置按钮状态
                speakIcon.setVisibility(
                        TextUtils.isEmpty(s.toString())
                                ? View.VISIBLE
                                : View.GONE);
                // Recomputes the icon placement on every edit, because the line count can change
                // with any keystroke.
                updateButtonLayout();
            }
        });

        holdToTalkLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, UP and CANCEL are consumed. Every other action returns false and
                // changes no state.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        logInput("onTouchDown onChatInputViewListener:" +
                                chatInputListener);
                        if (chatInputListener != null) {
                            // 按下
                            holdToTalkText.setText(R.string.ai_chat_holding);
                            // The label and onHoldStart are only applied when a listener is set,
                            // and the same holds for onHoldEnd in resetHoldState.
                            chatInputListener.onHoldStart();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        logInput("onTouchUp");
                        // 松开
                        stopAnimation();
                        resetHoldState();
                        break;
                    default:
                        return false;
                }
                return true; // 处理触摸事件
            }
        });
        originalHeight = editText.getHeight();

    }

    /** Starts the gradient border; called once the bar is inflated. */
    public void initView() {
        startAnimation();
    }

    public interface OnChatInputViewListener {
        void onHoldStart();

        void onHoldEnd();

        void onSendText(String content);
    }

    /**
     * Also called from setPaused, so a hold in progress ends cleanly when the bar pauses.
     */
    public void resetHoldState() {
        if (chatInputListener != null) {
            holdToTalkText.setText(R.string.ai_chat_hold_to_talk);
            chatInputListener.onHoldEnd();
        }
    }

    /** Pausing the input ends a hold-to-talk in progress. */
    public void setPaused(boolean paused) {
        if (paused) {
            // setPaused(false) changes nothing. A paused hold is not resumed.
            resetHoldState();
        }
    }

    public void setOnChatInputViewListener(OnChatInputViewListener listener) {
        this.chatInputListener = listener;
    }

    private boolean isMultiLine() {
        // The send icon moves beside the last line at 2 lines. The expand icon appears at 4 lines,
        // checked by isLongText.
        return editText.getLineCount() >= 2;
    }

    private boolean isLongText() {
        return editText.getLineCount() >= 4;
    }

    private void applyAnimatedHeight(ValueAnimator valueAnimator) {
        int animatedHeight = (Integer) valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        // Assumes the editor sits in a RelativeLayout. The cast fails with any other parent.
        params.height = animatedHeight;
        editText.setLayoutParams(params);
    }

    private void toggleExpand() {
        RelativeLayout.LayoutParams params;

        // 获取布局参数
        params = (RelativeLayout.LayoutParams) scaleIcon.getLayoutParams();
        int targetHeight = 0;
        // Collapse: empty text returns to WRAP_CONTENT, while non-empty text returns to the height
        // saved before expanding. The maximum height is capped at 155dp again.
        if (expanded) {
            // 收起
            if (editText.getText().toString().equals("")) {
                targetHeight = ViewGroup.LayoutParams.WRAP_CONTENT; // 撑开
            } else {
                targetHeight = originalHeight;

            }
            editText.setMaxHeight(DensityUtils.dpToPx(getContext(), 155));
        } else {
            // 展开
            originalHeight = editText.getHeight();
            int maxHeight = DensityUtils.dpToPx(getContext(), 400);
            targetHeight=DensityUtils.dpToPx(getContext(), 350);
            // The max height limit is lifted so the 350dp target is not capped.
            editText.setMaxHeight(Integer.MAX_VALUE);
        }
        
        scaleIcon.setLayoutParams(params);
        editText.setGravity(Gravity.START | Gravity.TOP);
        logInput("originalEditTextHeight:" + originalHeight + ",targetHeight:" + targetHeight);

        // 创建动画
        ValueAnimator valueAnimator = ValueAnimator.ofInt(editText.getHeight(), targetHeight);
        valueAnimator.addUpdateListener(animation -> {
            applyAnimatedHeight(animation);
        });
        // 设置动画持续时间
        valueAnimator.setDuration(300); // 例如，300毫秒
        // 启动动画
        valueAnimator.start();
        // 切换状态
        expanded = !expanded;
    }

    /**
     * In single-line mode the send icon is aligned to the parent's right. In multi-line mode it is
     * also aligned to the editor's bottom.
     */
    private void updateButtonLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sendIcon.getLayoutParams();
        if (isMultiLine()) {
            // 多行时，按钮位于最后一行
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.edit_text);
        } else {
            // 单行时，按钮在右侧
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        }

        sendIcon.setLayoutParams(layoutParams);

        // The expand icon shows only at 4 or more lines.
        if (isLongText()) {
            scaleIcon.setVisibility(VISIBLE);
        } else {
            scaleIcon.setVisibility(GONE);
        }
    }
}
