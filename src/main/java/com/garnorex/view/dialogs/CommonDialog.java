/*
 * Dialog built in code, with a message text above one centred confirm text; both texts are set
 * after construction. A tap on the confirm text goes to the button listener if one is set, and
 * otherwise dismisses the dialog.
 */
package com.garnorex.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with one confirm button.
 */
public class CommonDialog extends Dialog {

    public interface ButtonListener {
        void onConfirm();
    }

    private final TextView messageView;
    private final TextView positiveView;
    private ButtonListener buttonListener;

    public CommonDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        positiveView = new TextView(context);
        positiveView.setGravity(Gravity.CENTER);
        positiveView.setOnClickListener(v -> {
            // When a listener is set, the dialog stays open unless the listener dismisses it.
            if (buttonListener != null) {
                buttonListener.onConfirm();
            } else {
                dismiss();
            }
        });
        layout.addView(messageView);
        layout.addView(positiveView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPositiveButton(String text) {
        positiveView.setText(text);
    }

    /**
     * Passing null brings back the default of dismissing on confirm.
     */
    public void setButtonListener(ButtonListener listener) {
        this.buttonListener = listener;
    }
}
