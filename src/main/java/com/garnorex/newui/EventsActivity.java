package com.garnorex.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.adapter.EventList2Adapter;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.bean.CloudEventEntity;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.cloud_play_back.CloudPlayBackEventSignalActivity;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Cloud event list of the cameras marked current in extra "devices" (extra "KEY_EVENT_TYPE": the kind
 * of list, "videos" for event recordings), newest first, from the cloud at pref httpServer. A tap on an
 * event selects it and plays it back.
 */
public class EventsActivity extends AppCompatActivity {

    public static final String KEY_EVENT_TYPE = "KEY_EVENT_TYPE";

    private final List<CloudEventEntity> events = new ArrayList<>();
    private EventList2Adapter adapter;
    private TextView noEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        RecyclerView list = findViewById(R.id.rv_events);
        noEvent = findViewById(R.id.tv_no_event);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EventList2Adapter(this, events);
        adapter.setOnItemClickListener(new EventList2Adapter.OnEventActionListener() {
            @Override
            public void onEventClick(int position, boolean fromFold) {
                // Rows report their position less one.
                openEvent(position + 1);
            }

            @Override
            public void onFoldClick(int position) {
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter);
        loadEvents();
    }

    private void loadEvents() {
        ArrayList<IpcDeviceBean> devices = getIntent().getParcelableArrayListExtra("devices");
        JSONArray ids = new JSONArray();
        if (devices != null) {
            for (IpcDeviceBean device : devices) {
                if (device.isCurrentDevice) {
                    ids.put(device.id);
                }
            }
        }
        String httpServer = SharePreferenceUtils.getPrefString(this, "httpServer", "");
        String body;
        try {
            body = new JSONObject().put("deviceIds", ids).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        RequestManager.getInstance().postJsonDefault(this, null, httpServer + "/api/ipc/playback/getEventRecordingList", null, body, new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                Timber.tag("EventsActivity").e("event list failed: %s", error.getMsg());
                runOnUiThread(() -> showEvents(null));
            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(Object o) {
                List<CloudEventEntity> loaded = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray((String) o);
                    for (int i = 0; i < array.length(); i++) {
                        loaded.add(new CloudEventEntity(EventListItemBean.fromJson(array.getJSONObject(i))));
                    }
                } catch (Exception e) {
                    loaded = null;
                }
                List<CloudEventEntity> shown = loaded;
                runOnUiThread(() -> showEvents(shown));
            }
        });
    }

    /** loaded null: the list could not be had. */
    private void showEvents(List<CloudEventEntity> loaded) {
        if (isDestroyed()) {
            return;
        }
        events.clear();
        if (loaded != null) {
            events.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
        noEvent.setText(loaded == null ? R.string.lds_events_load_failed : R.string.lds_no_events);
        noEvent.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openEvent(int position) {
        if (position < 0 || position >= events.size() || events.get(position).getItemType() != CloudEventEntity.TYPE_EVENT) {
            return;
        }
        adapter.setSelectedPosition(position);
        EventListItemBean event = events.get(position).getEventListItemBean();
        try {
            Intent intent = new Intent(this, CloudPlayBackEventSignalActivity.class);
            intent.putExtra(CloudPlayBackEventSignalActivity.EXTRA_EVENT_PARAMS,
                    new JSONObject().put("deviceId", event.deviceId).put("eventUuid", event.eventUuid).toString());
            startActivity(intent);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
