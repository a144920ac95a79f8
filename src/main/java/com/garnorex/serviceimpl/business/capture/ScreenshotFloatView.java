/*
 * Builds the screenshot card. applyData stores the screenshot path and setButtons parses the
 * button array, and both must run before create(), because onCreateView reads them once. That
 * method lays out a white rounded vertical card with a close mark, a thumbnail 96 dp wide and one
 * text button per array object. Close only dismisses the card; a button posts a Navigator.push
 * call through EventBus and then dismisses. The thumbnail is decoded with a power-of-two sample
 * size, so a large screenshot is not loaded at full size.
 */
package com.garnorex.serviceimpl.business.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnorex.serviceinterface.event.JsCallH5ByNativeEvent;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import timber.log.Timber;

/**
 * After a screenshot: a small card with the screenshot, a close button and the feedback buttons
 * configured in pref feedback_buttons, a JSON array [{"title":..,"page":..}]. A button opens its
 * page in the web app (Navigator.push, as H5Navigator does) with params {path, url}: the file
 * path of the screenshot and, for a file under files/web, its address on the local web server.
 */
public class ScreenshotFloatView extends DragFloatView {

    private static final String TAG = "ScreenshotFloatView";
    /**
     * Width of the thumbnail and of each button, so that all rows of the card line up.
     */
    private static final int THUMB_WIDTH_DP = 96;

    private String imagePath;
    /**
     * Starts empty, so a card built without setButtons shows no buttons.
     */
    private JSONArray buttons = new JSONArray();

    public ScreenshotFloatView(Activity activity) {
        super(activity);
    }

    @Override
    public void applyData(String path) {
        this.imagePath = path;
    }

    @Override
    public void setButtons(String config) {
        try {
            // An empty or null config gives no buttons rather than a parse error.
            buttons = TextUtils.isEmpty(config) ? new JSONArray() : new JSONArray(config);
        } catch (Exception e) {
            Timber.tag(TAG).e("feedback_buttons is not a JSON array: " + config);
            // A parse failure also leaves no buttons, so the card still shows its close mark and
            // thumbnail.
            buttons = new JSONArray();
        }
    }

    @Override
    protected View onCreateView(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(6), dp(6), dp(6), dp(6));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        // The stroke width is 1 raw pixel, not converted from dp.
        background.setStroke(1, Color.LTGRAY);
        card.setBackground(background);

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(18);
        close.setTextColor(Color.DKGRAY);
        close.setContentDescription("close");
        close.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        card.addView(close, closeParams);

        ImageView thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumb.setAdjustViewBounds(true);
        // A missing or undecodable file gives null, and the image view stays blank while the card
        // keeps its layout.
        Bitmap bitmap = decodeThumb(imagePath, dp(THUMB_WIDTH_DP));
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        }
        card.addView(thumb, new LinearLayout.LayoutParams(dp(THUMB_WIDTH_DP), LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < buttons.length(); i++) {
            // Entries that are not objects are skipped; an object without a title gets an empty
            // label.
            final JSONObject item = buttons.optJSONObject(i);
            if (item == null) {
                continue;
            }
            TextView button = new TextView(context);
            button.setText(item.optString("title"));
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            button.setPadding(dp(4), dp(8), dp(4), dp(8));
            // item is final per iteration, so each listener keeps its own entry's page.
            button.setOnClickListener(v -> {
                openPage(item.optString("page"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            card.addView(button, new LinearLayout.LayoutParams(dp(THUMB_WIDTH_DP), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return card;
    }

    private void openPage(String page) {
        try {
            JSONObject params = new JSONObject();
            params.put("path", imagePath);
            // url is "" for a screenshot outside files/web, so the page then has only the path to
            // work with.
            params.put("url", localUrl(imagePath));
            JSONObject root = new JSONObject();
            root.put("page", page);
            root.put("params", params);
            EventBus.getDefault().post(new JsCallH5ByNativeEvent("Navigator", "push", root.toString()));
        } catch (Exception e) {
            Timber.tag(TAG).e("open feedback page failed: " + e.getMessage());
        }
        // Runs even when building the JSON failed, so the card goes away after any button press.
        dismiss();
    }

    /** Address of a file under files/web on the local web server, "" for other files. */
    private String localUrl(String path) {
        // The trailing slash makes the prefix test match only files inside the web folder, not a
        // sibling folder such as web2.
        String webRoot = activity.getFilesDir().getPath() + "/web/";
        if (path == null || !path.startsWith(webRoot)) {
            return "";
        }
        int port = SharePreferenceUtils.getPrefInt(activity, "serverport", 9999);
        return "https://127.0.0.1:" + port + "/" + path.substring(webRoot.length());
    }

    private static Bitmap decodeThumb(String path, int width) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still leaves at least width pixels: a 1080 px
        // image with width 288 gets 2 (540 px), and the loop stops because 1080/4 = 270 < 288.
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file is not a decodable image.
        return BitmapFactory.decodeFile(path, options);
    }
}
