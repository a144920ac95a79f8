/*
 * Opens one cloud event from JSON parameters passed in the intent and fills the screen with it.
 * onCreate posts those parameters unchanged as the request body to the event-recording endpoint
 * under the stored server address. The observer parses the answer and hands it to show on the UI
 * thread. Any error, including a parse failure, is logged and replaces the description with a
 * load-failed message.
 */
package com.garnorex.newui.cloud_play_back;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garnorex.R;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.utils.DateFormatUtils;
import com.garnorex.view.LDSImageView;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Playback of one cloud event (extra EXTRA_EVENT_PARAMS: JSON {deviceId, eventUuid}): the event is
 * fetched from the cloud at pref httpServer and shown with its camera, time, description and picture.
 */
public class CloudPlayBackEventSignalActivity extends AppCompatActivity {

    public static final String EXTRA_EVENT_PARAMS = "EXTRA_EVENT_PARAMS";

    private TextView name;
    private TextView time;
    private TextView desc;
    private LDSImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_playback_event);
        name = findViewById(R.id.tv_name);
        time = findViewById(R.id.tv_time);
        desc = findViewById(R.id.tv_event);
        picture = findViewById(R.id.iv_thumbnail);
        String params = getIntent().getStringExtra(EXTRA_EVENT_PARAMS);
        // Without parameters there is nothing to request, so the screen closes at once.
        if (TextUtils.isEmpty(params)) {
            finish();
            return;
        }
        String httpServer = SharePreferenceUtils.getPrefString(this, "httpServer", "");
        RequestManager.getInstance().postJsonDefault(this, null, httpServer + "/api/ipc/playback/getEventRecording", null, params, new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                Timber.tag("CloudPlayBackEvent").e("event failed: %s", error.getMsg());
                runOnUiThread(() -> desc.setText(R.string.lds_events_load_failed));
            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(Object o) {
                try {
                    // The answer must be a JSON string; a non-string or malformed answer throws
                    // here and goes to onError with code -1000, so the user sees the same message
                    // for both failures.
                    EventListItemBean event = EventListItemBean.fromJson(new JSONObject((String) o));
                    runOnUiThread(() -> show(event));
                } catch (Exception e) {
                    onError(new ApiException(e, -1000));
                }
            }
        });
    }

    private void show(EventListItemBean event) {
        // The answer can arrive after the user has left, so the views of a destroyed activity are
        // not touched.
        if (isDestroyed()) {
            return;
        }
        name.setText(event.getDeviceName());
        time.setText(DateFormatUtils.formatLocalTime(this, event.eventTime, "hh:mm"));
        // Descriptions are joined with a comma and a space; for example, two descriptions A and B
        // show as "A, B".
        desc.setText(TextUtils.join(", ", event.getEventDescList()));
        picture.load(event.picUrl, 16);
    }
}
