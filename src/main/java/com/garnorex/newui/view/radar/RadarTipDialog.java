/*
 * A dialog whose only content is a text view showing the platform's OK string. A tap dismisses it
 * first and then calls the confirm listener, if one was given.
 */
package com.garnorex.newui.view.radar;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Tip shown before the radar track starts; a tap confirms.
 */
public class RadarTipDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public RadarTipDialog(Context context, OnConfirmListener listener) {
        super(context);
        TextView view = new TextView(context);
        view.setText(android.R.string.ok);
        view.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onConfirm();
        });
        setContentView(view);
    }
}
