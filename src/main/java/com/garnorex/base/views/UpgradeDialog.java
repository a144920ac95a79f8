/*
 * Each showUpgrade call builds the dialog content in code, then shows the dialog. The content is a
 * vertical LinearLayout of four TextViews (title, notes, later, now), and it replaces any content
 * set before. Tapping either button text closes the dialog first and then runs that button's
 * listener, if one was given.
 */
package com.garnorex.base.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Firmware upgrade dialog: title, notes and two buttons.
 */
public class UpgradeDialog extends Dialog {

    private final String repositoryName;

    public UpgradeDialog(Context context, String repositoryName) {
        super(context);
        this.repositoryName = repositoryName;
    }

    public void showUpgrade(String title, String content, String later, String now, String partSplit,
                            View.OnClickListener laterListener, View.OnClickListener nowListener) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        TextView contentView = new TextView(context);
        // Null notes show as empty. Otherwise every occurrence of partSplit becomes a line break,
        // so partSplit "|" turns "Fix A|Fix B" into two lines. A null partSplit leaves the notes
        // unchanged.
        contentView.setText(content == null ? "" : (partSplit == null ? content : content.replace(partSplit, "\n")));
        TextView laterView = new TextView(context);
        laterView.setText(later);
        laterView.setOnClickListener(v -> {
            dismiss();
            if (laterListener != null) laterListener.onClick(v);
        });
        TextView nowView = new TextView(context);
        nowView.setText(now);
        nowView.setOnClickListener(v -> {
            dismiss();
            if (nowListener != null) nowListener.onClick(v);
        });
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(laterView);
        layout.addView(nowView);
        setContentView(layout);
        show();
    }
}
