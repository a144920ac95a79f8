/*
 * Builds a TopSnackbar at the top of an Activity's window, with either a default inflated layout
 * or a view the caller supplies. All state lives in static fields, so only one snackbar is held at
 * a time and each create call replaces the previous one. Callers run create first, then may call
 * setCallback and setDuration, then show, which attaches the content view and calls p() on the
 * snackbar. dismiss and isShown act on whichever snackbar create made last.
 */
package com.garnorex.newui.view.ldsnakebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnorex.serviceimpl.system.notch.NotchHelper;
import com.mengpeng.snackbar.BaseTransientBottomBar;
import com.mengpeng.snackbar.R;
import com.mengpeng.snackbar.TopSnackbar;

public class TopSnackbarBuilder {
    private static TopSnackbarBuilder instance;
    private static Context context;
    private static TopSnackbar snackbar;
    private static View snackbarView;
    private static View customView;
    private static RelativeLayout container;
    private static ImageView icon;
    private static TextView content;
    private static TextView button1;
    private static TextView button2;
    private static TopSnackbar.SnackbarLayout snackbarLayout;
    /**
     * Height of the content row in dp; it is 50 until create overwrites it.
     */
    private static int heightDp = 50;

    /**
     * The context must be an Activity, because its window's decor view becomes the snackbar's
     * parent; any other context fails the cast.
     */
    public static TopSnackbarBuilder create(Context context, View customView, int heightDp) {
        TopSnackbarBuilder.context = context;
        TopSnackbarBuilder.customView = customView;
        TopSnackbarBuilder.heightDp = heightDp;
        // An earlier snackbar is passed to f() when its k() returns true, then dropped before the
        // new one is made.
        if (null != TopSnackbarBuilder.snackbar) {
            if (TopSnackbarBuilder.snackbar.k()) {
                TopSnackbarBuilder.snackbar.f();
            }

            TopSnackbarBuilder.snackbar = null;
        }

        if (instance != null) {
            instance = null;
        }

        instance = new TopSnackbarBuilder();
        snackbar = TopSnackbar.make(((Activity) context).getWindow().getDecorView(), "", -1);
        View snackbarLayout = snackbar.h();
        // The layout's own horizontal padding is saved before it is zeroed, so the default
        // container can apply it inside; a custom view gets no such padding.
        int paddingStartSystem_ = snackbarLayout.getPaddingLeft();
        int paddingEndSystem_ = snackbarLayout.getPaddingRight();
        TopSnackbarBuilder.snackbarLayout = (TopSnackbar.SnackbarLayout) snackbarLayout;
        TopSnackbarBuilder.snackbarLayout.setPadding(0, 0, 0, 0);
        // Only the default path fills container, icon, content and the two buttons; with a custom
        // view these keep whatever an earlier create left in them.
        if (customView == null) {
            snackbarView = LayoutInflater.from(TopSnackbarBuilder.context).inflate(R.layout.snackbar_view, null);
            container = snackbarView.findViewById(R.id.snackbar_container);
            icon = snackbarView.findViewById(R.id.snackbar_icon);
            content = snackbarView.findViewById(R.id.snackbar_content);
            button1 = snackbarView.findViewById(R.id.snackbar_btn1);
            button2 = snackbarView.findViewById(R.id.snackbar_btn2);
            container.setBackgroundColor(ContextCompat.getColor(TopSnackbarBuilder.context, R.color.toastDefaultColor));
            container.setPadding(paddingStartSystem_, 0, paddingEndSystem_, 0);
        }

        return instance;
    }

    /**
     * Does nothing when no snackbar exists or j() returns false; the field is cleared only after
     * f() runs.
     */
    public static void dismiss() {
        if (null != snackbar && snackbar.j()) {
            snackbar.f();
            snackbar = null;
        }

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5
     * + 0.5 = 138 px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    public static boolean isShown() {
        // Returns false when create has not run or dismiss has cleared the snackbar.
        return null != snackbar ? snackbar.j() : false;
    }

    public TopSnackbarBuilder() {
    }

    private void attachView() {
        // -1 is MATCH_PARENT for the width; the height is heightDp converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dpToPx(context, (float) heightDp));
        params.gravity = 40;
        // The top margin moves the content below the notch, using the height NotchHelper reports
        // for this context.
        params.topMargin = NotchHelper.getNotchHeight(context);
        if (customView == null) {
            // Both branches insert the view at child index 1 of the snackbar layout.
            snackbarLayout.addView(snackbarView, 1, params);
        } else {
            int height = customView.getHeight();
            StringBuilder msg = new StringBuilder();
            msg.append("height:").append(height);
            snackbarLayout.addView(customView, 1, params);
            // The custom view's background is copied onto the snackbar layout, and the layout's
            // height is set to the notch height plus 70 dp whatever heightDp is.
            Drawable background = customView.getBackground();
            snackbarLayout.setBackground(background);
            ViewGroup.LayoutParams parms = snackbarLayout.getLayoutParams();
            parms.height = NotchHelper.getNotchHeight(context) + dpToPx(context, 70f);
            snackbarLayout.setLayoutParams(parms);
        }

        snackbar.p();
    }

    /**
     * Both setters act on the static snackbar, so create must run first; they return the shared
     * instance for chaining.
     */
    public TopSnackbarBuilder setCallback(BaseTransientBottomBar.k callback) {
        snackbar.c(callback);
        return instance;
    }

    /**
     * Checks context because only create assigns it, and attachView depends on every static field
     * that create fills.
     */
    public void show() {
        if (context == null) {
            throw new NullPointerException("执行build之前，请务必先调用create方法...");
        } else {
            this.attachView();
        }
    }

    public TopSnackbarBuilder setDuration(int duration) {
        snackbar.n(duration);
        return instance;
    }
}
