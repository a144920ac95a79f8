package com.garnorex.base.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * Tip dialog of the main screen (upgrade offers, system error): title, message and up to two
 * buttons on state_dialog_layout. The buttons do not close the dialog; their listeners decide
 * (a forced upgrade stays open). Without a title the app name is shown.
 */
public class CommonTipDialog extends Dialog {

    /** Style of showDialog: the right button in the app's primary colour. Any other value is
     * taken as the right button's text colour. */
    public static final int DEFAULT_STYLE = 0;

    private final String appName;
    private final LDSTextView titleTv;
    private final LDSTextView messageTv;
    private final LDSTextView leftBtn;
    private final LDSTextView rightBtn;
    private final View buttonLine;

    public CommonTipDialog(@NonNull Context context, String appName) {
        super(context, R.style.Theme_dialog);
        this.appName = appName;
        setContentView(R.layout.state_dialog_layout);
        setCanceledOnTouchOutside(false);
        titleTv = findViewById(R.id.tip_title_tv);
        messageTv = findViewById(R.id.tip_dialog_tv);
        leftBtn = findViewById(R.id.later_btn_tv);
        rightBtn = findViewById(R.id.sure_btn_tv);
        buttonLine = findViewById(R.id.view_line);
    }

    /**
     * Fills the dialog and shows it. A null or empty left/right text hides that button.
     */
    public void showDialog(String title, String message, String leftText, String rightText, int style,
                           View.OnClickListener leftListener, View.OnClickListener rightListener) {
        String shownTitle = TextUtils.isEmpty(title) ? appName : title;
        titleTv.setText(shownTitle);
        titleTv.setVisibility(TextUtils.isEmpty(shownTitle) ? View.GONE : View.VISIBLE);
        messageTv.setText(message);
        messageTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);

        bindButton(leftBtn, leftText, leftListener);
        bindButton(rightBtn, rightText, rightListener);
        rightBtn.setTextColor(style == DEFAULT_STYLE
                ? ContextCompat.getColor(getContext(), R.color.primary_color) : style);
        boolean both = leftBtn.getVisibility() == View.VISIBLE && rightBtn.getVisibility() == View.VISIBLE;
        buttonLine.setVisibility(both ? View.VISIBLE : View.GONE);

        // A dialog of a finishing activity would leak its window.
        Activity owner = getOwnerActivity();
        if (owner != null && owner.isFinishing()) {
            return;
        }
        show();
    }

    private static void bindButton(LDSTextView button, String text, View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
