package com.garnorex.base.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.garnorex.base.R;
import com.garnorex.base.views.common.LDSTextView;

/**
 * Progress of a web bundle download: a bar and its percentage. It cannot be cancelled; it closes
 * itself at 100 %, the caller closes it when the download fails.
 */
public class DownloadProgressDialog extends Dialog {

    private final ProgressBar progressBar;
    private final LDSTextView percentTv;

    public DownloadProgressDialog(@NonNull Context context) {
        super(context, R.style.Theme_dialog);
        setContentView(R.layout.lds_download_progress_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.progress_bar);
        percentTv = findViewById(R.id.tv_progress_percent);
        setProgress(0);
    }

    /** progress in percent, 0..100. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        progressBar.setProgress(value);
        percentTv.setText(value + "%");
        if (value == 100 && isShowing()) {
            dismiss();
        }
    }

    /** Tints the bar with the page's theme colour ("#RRGGBB"); other values are ignored. */
    public void setThemeColor(String themeColor) {
        try {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
        } catch (Exception e) {
            // not a colour: keep the default tint
        }
    }
}
