package com.garnorex.base.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * Spinner dialog for work in progress; showProgress adds a text line that setLoadingText fills
 * (e.g. "1/3 Compressing (42%)").
 */
public class LoadingDialog extends Dialog {

    private final LDSTextView loadingTv;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.lds_loading_dialog);
        loadingTv = findViewById(R.id.loading_text);
    }

    public void showLoading() {
        Activity owner = getOwnerActivity();
        if (isShowing() || (owner != null && owner.isFinishing())) {
            return;
        }
        show();
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** Shows the text line under the spinner. */
    public void showProgress() {
        loadingTv.setVisibility(View.VISIBLE);
    }

    public void setLoadingText(String text) {
        loadingTv.setText(text);
    }
}
