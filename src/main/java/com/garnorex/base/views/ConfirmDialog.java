/*
 * A plain Dialog on the context's default theme, adding nothing of its own.
 */
package com.garnorex.base.views;

import android.app.Dialog;
import android.content.Context;

/**
 * Confirm dialog.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        super(context);
    }
}
