package com.garnorex.view.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Bottom sheet dialog showing a content layout.
 */
public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentLayout(int layoutId) {
        setContentView(layoutId);
    }
}
