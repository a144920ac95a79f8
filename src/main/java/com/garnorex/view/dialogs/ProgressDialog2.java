package com.garnorex.view.dialogs;

import android.app.Dialog;
import android.content.Context;

/** A dialog in the given theme whose content is one layout. */
public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setContentLayout(int layoutResId) {
        setContentView(layoutResId);
    }
}
