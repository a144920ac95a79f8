/*
 * Builds the start-up advert flow around one overlay at a time: currentAdverts filters pref
 * advertInfo down to the adverts whose window holds the current time, show adds the first as a
 * full-screen overlay and arms a timeout, and finish tears it down. The advertView field is the
 * shared state: non-null means an overlay is up, and finish nulls it so the skip button, image tap
 * and timeout together notify the listener once. Call loadLocalAdvertInfo on the main thread,
 * since show adds views to the activity's content.
 */
package smarthome.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnorex.base.R;
import com.garnorex.serviceinterface.event.Event;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Start-up advert. The adverts are kept in pref advertInfo, a JSON array of
 * {"image": file path or url, "link": page, "duration": seconds, "startTime"/"endTime": ms}.
 * loadLocalAdvertInfo shows the first one in its time window full screen over the activity for
 * its duration (3 s by default) or until skipped; a tap opens its link (AdvertEvent). Then, or
 * at once when there is none, the listener gets the adverts in their window.
 */
public class AdvertManager {

    private static final String TAG = "AdvertManager";
    private static final int DEFAULT_DURATION_SECONDS = 3;

    public interface OnFinishListener {
        void onFinish(List list);
    }

    private final Activity activity;
    /**
     * Bound to the main looper so the timeout runs finish on the UI thread, where views may be
     * removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFinishListener onFinishListener;
    private FrameLayout advertView;

    public AdvertManager(Activity activity) {
        this.activity = activity;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public boolean isAdvertShowing() {
        return advertView != null;
    }

    public void loadLocalAdvertInfo() {
        // A second load while one shows would stack another overlay and a second timeout.
        if (isAdvertShowing()) {
            return;
        }
        List<JSONObject> adverts = currentAdverts();
        Timber.tag(TAG).i("local adverts:" + adverts.size());
        // A finishing activity gets no overlay, but the listener still receives the list.
        if (adverts.isEmpty() || activity.isFinishing()) {
            if (onFinishListener != null) {
                onFinishListener.onFinish(adverts);
            }
            return;
        }
        show(adverts.get(0), adverts);
    }

    private List<JSONObject> currentAdverts() {
        List<JSONObject> result = new ArrayList<>();
        String info = SharePreferenceUtils.getPrefString(activity, "advertInfo", "");
        if (TextUtils.isEmpty(info)) {
            return result;
        }
        long now = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                JSONObject advert = array.optJSONObject(i);
                if (advert == null || TextUtils.isEmpty(advert.optString("image"))) {
                    continue;
                }
                long start = advert.optLong("startTime", 0);
                // Missing bounds mean open-ended, and both ends are inclusive: with startTime 1000
                // and endTime 2000, now = 2000 still counts.
                long end = advert.optLong("endTime", Long.MAX_VALUE);
                if (now >= start && now <= end) {
                    result.add(advert);
                }
            }
        } catch (Exception e) {
            // New JSONArray throws on malformed text before any advert is added, so the result is
            // then empty.
            Timber.tag(TAG).e("advertInfo is not a JSON array: " + e.getMessage());
        }
        return result;
    }

    private void show(JSONObject advert, List<JSONObject> adverts) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        advertView = new FrameLayout(activity);
        advertView.setBackgroundColor(Color.WHITE);
        // Clickable so touches stop at the overlay and do not reach the activity under it.
        advertView.setClickable(true);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(advert.optString("image")).into(image);
        final String link = advert.optString("link");
        image.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(link)) {
                EventBus.getDefault().post(new Event<>("AdvertEvent", "", link, null));
            }
            // A tap ends the advert whether or not it has a link.
            finish(adverts);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        advertView.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView skip = new TextView(activity);
        skip.setText(R.string.skip);
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(0x80000000);
        // Padding is 8 dp in pixels: at density 2.0, pad = 16, giving 32/16 px padding and a 96 px
        // top margin for the skip button.
        int pad = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        skip.setPadding(pad * 2, pad, pad * 2, pad);
        skip.setOnClickListener(v -> {
            finish(adverts);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(pad * 2, pad * 6, pad * 2, pad * 2);
        advertView.addView(skip, skipParams);

        content.addView(advertView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int seconds = advert.optInt("duration", DEFAULT_DURATION_SECONDS);
        // A missing duration uses 3 s and zero or negative values fall back to it: duration 5
        // waits 5000 ms, duration 0 waits 3000 ms.
        handler.postDelayed(() -> finish(adverts), (seconds > 0 ? seconds : DEFAULT_DURATION_SECONDS) * 1000L);
    }

    /** Removes the advert, if shown, and tells the listener once per load. */
    private void finish(List<JSONObject> adverts) {
        // Clears the pending timeout, so after a skip or tap it cannot call finish again.
        handler.removeCallbacksAndMessages(null);
        if (advertView != null) {
            if (advertView.getParent() != null) {
                ((ViewGroup) advertView.getParent()).removeView(advertView);
            }
            // Nulling marks the overlay gone, which makes isAdvertShowing false and sends later
            // calls to the early return.
            advertView = null;
        } else if (!adverts.isEmpty()) {
            // already finished by skip, tap or timeout
            return;
        }
        if (onFinishListener != null) {
            onFinishListener.onFinish(adverts);
        }
    }
}
