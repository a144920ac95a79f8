/*
 * Shows a device's saved light-recognition results as swipeable cards, and lets the user reapply
 * one or ask for a retake. init wires the views and click handlers and starts loadHistory.
 * loadHistory posts a property-list request built from the stored server, owner and token
 * preferences. On success it parses the response into historyItems, the shared list behind both
 * the pager adapter and the dot indicator. Each card draws its LED points scaled to the card's
 * size, and the page-change callback keeps the active dot in step with the visible page. Apply
 * hands the current card's points to LightRecognitionBridge and returns RESULT_OK; retake returns
 * result code 2.
 */
package com.garnorex.serviceimpl.lightrecognition.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.base.ui.BaseFragmentActivity;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceimpl.lightrecognition.R;
import com.garnorex.serviceimpl.lightrecognition.bridge.LightRecognitionBridge;
import com.garnorex.serviceimpl.lightrecognition.LightRecognitionTracker;
import com.garnorex.serviceimpl.lightrecognition.model.HistoryItem;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

@Route(path = "/lightrecognition/history")
public class HistoryActivity extends BaseFragmentActivity {

    private ViewPager2 vpHistory;
    private LinearLayout layoutDots;
    private String deviceId;
    /**
     * Backs the adapter's item count, the dot count and apply. Only the history response adds to
     * it and nothing clears it, so it stays empty until that response is parsed.
     */
    private final List<HistoryItem> historyItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initData() {
        // Used to build the request URL, to tag every parsed item and to report a retake; it is
        // null when the launching intent has no such extra.
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    protected void init() {
        vpHistory = findViewById(R.id.viewpager_history);
        layoutDots = findViewById(R.id.layout_dots);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        loadHistory();
        vpHistory.setAdapter(new HistoryCardAdapter());
        // Builds dots for whatever historyItems holds now; the history response rebuilds them once
        // items are parsed.
        refreshDots();
        vpHistory.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                highlightDot(position);
            }
        });
        findViewById(R.id.btn_apply).setOnClickListener(this::onApplyClicked);
        findViewById(R.id.btn_retake).setOnClickListener(this::onRetakeClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onBackClicked(View view) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onApplyClicked(View view) {
        // With no history there is nothing to apply, so the click is only tracked and the activity
        // stays open without setting a result.
        if (historyItems.isEmpty()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // The current pager page indexes historyItems directly, because the adapter shows the list
        // in order.
        int current = vpHistory.getCurrentItem();
        HistoryItem item = historyItems.get(current);
        // The bridge takes an array of [x, y] pairs; an item without points sends an empty array
        // rather than null.
        float[][] points = item.getPoints() != null
                ? item.getPoints().toArray(new float[0][])
                : new float[0][];
        // Parsed items always get an aspect ratio, but the same 3:4 default covers any item that
        // lacks one.
        new LightRecognitionBridge().applyLedPositions(
                item.getDeviceId(),
                item.getAspectRatio() != null ? item.getAspectRatio() : "3:4",
                points
        );
        setResult(RESULT_OK);
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onRetakeClicked(View view) {
        LightRecognitionTracker.reportRetryClick(deviceId, "historyRetake");
        // Result code 2 asks the caller to retake the pictures
        setResult(2);
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void loadHistory() {
        // The server base URL, owner and access token come from shared preferences and fall back
        // to empty strings when they are missing.
        String server = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "httpServer", "");
        JSONObject reqParams = new JSONObject();
        JSONObject filter = new JSONObject();
        String owner = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "owner", "");
        String token = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "accessToken", "");
        // A JSON put failure is only printed, and the request is still sent with whatever fields
        // were set.
        try {
            reqParams.put("owner", owner);
            reqParams.put("token", token);
            reqParams.put("terminal", "app");
            filter.put("propertyName",  "LightRecognition");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, device id abc yields the stored server followed by
        // /v34/device/abc/property/list.
        String url = server + "/v34/device/" + deviceId + "/property/list";
        // The credentials and the filter limiting results to the LightRecognition property are
        // sent as separate form strings, and the answer arrives through the observer below.
        RequestManager.getInstance().postFormDefault(this, null,
                url, reqParams.toString(), filter.toString(),
                new HttpCallbackObserver() {
                    @Override
                    protected void onError(ApiException e) {
                        Timber.tag("LightRecognition").e("error=" + e.getMsg() + " code=" + e.getCode());
                    }

                    @Override
                    protected void onStart(Disposable disposable) {
                    }

                    @Override
                    protected void onSuccess(Object result) {
                        // The body is expected to be a String that holds a JSON array of property
                        // records.
                        String body = (String) result;
                        handleResponse(body);
                    }

                    protected void handleResponse(String body) {
                        Timber.tag("HistoryActivity").d("获取历史记录: %s", body);
                        try {
                            JSONArray arr = new JSONArray(body);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                HistoryItem item = new HistoryItem();
                                item.setId(obj.optString("id"));
                                item.setDeviceId(deviceId);
                                String rawValue = obj.optString("propertyValue");
                                // propertyValue is a JSON object stored as a string, so it is
                                // parsed a second time; aspectRatio defaults to 3:4 and data holds
                                // the points.
                                JSONObject pv = new JSONObject(rawValue);
                                item.setAspectRatio(pv.optString("aspectRatio", "3:4"));
                                JSONArray dataArr = pv.optJSONArray("data");
                                // A record without a data array keeps null points, so its card
                                // shows no dots and apply sends an empty array.
                                if (dataArr != null) {
                                    List<float[]> pts = new ArrayList<>();
                                    for (int j = 0; j < dataArr.length(); j++) {
                                        JSONObject o = dataArr.getJSONObject(j);
                                        // Each point's x and y doubles are narrowed to floats,
                                        // kept as fractions of the card size.
                                        pts.add(new float[]{(float) o.getDouble("x"), (float) o.getDouble("y")});
                                    }
                                    item.setPoints(pts);
                                }
                                historyItems.add(item);
                            }
                        } catch (Exception e) {
                            // Any parse error ends the loop; entries added before it stay and
                            // later ones are dropped.
                            Timber.tag("HistoryActivity").e(e, "解析历史记录失败");
                        }
                        // Runs even after a parse failure, so the pager and dots show whatever was
                        // parsed.
                        vpHistory.getAdapter().notifyDataSetChanged();
                        refreshDots();
                    }
                });
    }

    private void refreshDots() {
        layoutDots.removeAllViews();
        // Sizes are in dp and converted with the display density: at density 2.0 each dot is 12 px
        // square with a 16 px gap.
        float sp = getResources().getDisplayMetrics().density;
        int dotSize = (int) (6 * sp);
        int gap = (int) (8 * sp);
        for (int i = 0; i < historyItems.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Only dots after the first get a start margin, so the gap sits between dots and not
            // before the row.
            if (i > 0) lp.setMarginStart(gap);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.dot_inactive);
            layoutDots.addView(dot);
        }
        // The pager starts on page 0, so the first dot is marked active; with no items the row
        // stays empty.
        if (!historyItems.isEmpty()) highlightDot(0);
    }

    /**
     * Resets every dot and marks only the one at position; a position past the last dot leaves all
     * of them inactive.
     */
    private void highlightDot(int position) {
        for (int i = 0; i < layoutDots.getChildCount(); i++) {
            layoutDots.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.dot_active : R.drawable.dot_inactive);
        }
    }

    private class HistoryCardAdapter extends RecyclerView.Adapter<HistoryCardAdapter.CardViewHolder> {

        class CardViewHolder extends RecyclerView.ViewHolder {
            FrameLayout layoutCard;

            CardViewHolder(View itemView) {
                super(itemView);
                layoutCard = itemView.findViewById(R.id.layout_card);
            }
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_card, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            HistoryItem item = historyItems.get(position);
            // Holders are recycled, so dots from a previously bound item are removed first.
            holder.layoutCard.removeAllViews();
            if (item.getPoints() != null) {
                // Drawing is posted so it runs after layout, when the card has a real width and
                // height to scale the points against.
                holder.layoutCard.post(() -> drawDots(holder, item));
            }
        }

        private void drawDots(CardViewHolder holder, HistoryItem item) {
            int w = holder.layoutCard.getWidth();
            int h = holder.layoutCard.getHeight();
            float dp = getResources().getDisplayMetrics().density;
            int dotSize = (int) (16 * dp);
            for (float[] pt : item.getPoints()) {
                View dot = new View(holder.layoutCard.getContext());
                dot.setBackgroundResource(R.drawable.led_dot);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dotSize, dotSize);
                // Subtracting half the dot size centres the dot on the point. For example, a card
                // 600 px wide, x of 0.5 and density 2 (dotSize 32) give leftMargin 300 - 16 = 284.
                lp.leftMargin = (int) (pt[0] * w) - dotSize / 2;
                lp.topMargin = (int) (pt[1] * h) - dotSize / 2;
                holder.layoutCard.addView(dot, lp);
            }
        }

        @Override
        public int getItemCount() {
            return historyItems.size();
        }
    }
}
