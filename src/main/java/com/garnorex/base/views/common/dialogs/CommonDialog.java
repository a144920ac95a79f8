/*
 * The constructor binds the views of the lds_common_dialog layout once. It wires both buttons to
 * dismiss the dialog and then call the single DialogListener, if one is set. Each setter stores
 * its text and shows its view only when the text is non-empty. The two button setters also
 * recompute whether the separator line shows. The title and message start hidden; the buttons keep
 * the layout's own visibility until they are set.
 */
package com.garnorex.base.views.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * Centered dialog with a title, a message and up to two buttons (cancel left, confirm right).
 * An empty button text hides that button. Either button closes the dialog before the listener
 * runs.
 */
public class CommonDialog extends Dialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    private final LDSTextView titleTv;
    private final LDSTextView contentTv;
    private final LDSTextView cancelTv;
    private final LDSTextView confirmTv;
    private final View buttonLine;
    private DialogListener dialogListener;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.lds_common_dialog);
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        cancelTv = findViewById(R.id.tv_cancel);
        confirmTv = findViewById(R.id.tv_confirm);
        buttonLine = findViewById(R.id.view_line);
        titleTv.setVisibility(View.GONE);
        contentTv.setVisibility(View.GONE);
        // The listener is read at click time, so setDialogListener works whether it is called
        // before or after show. Because dismiss runs first, the dialog closes even when no
        // listener is set.
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onCancel();
            }
        });
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onConfirm();
            }
        });
    }

    /**
     * Fills the layout's own title view rather than the window title; null or empty text hides it.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setContentText(String content) {
        contentTv.setText(content);
        contentTv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmTv.setText(text);
        confirmTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        updateButtonLine();
    }

    public void setCancelText(String text) {
        cancelTv.setText(text);
        cancelTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        updateButtonLine();
    }

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    // The line between the buttons shows only when both buttons do.
    private void updateButtonLine() {
        // Example: setConfirmText("OK") followed by setCancelText("") hides cancel, so the line is
        // removed. Non-empty text on both shows the line. Until either setter runs, the line keeps
        // its layout visibility.
        boolean both = cancelTv.getVisibility() == View.VISIBLE && confirmTv.getVisibility() == View.VISIBLE;
        buttonLine.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
