/*
 * Shows one RecyclerView whose adapter switches between the grouped list, the flat filtered list
 * and an edit list with checkboxes. loadEvents posts the current device ids, parses the reply and
 * hands it to showEvents on the UI thread. showEvents refills events and loadedEvents, rebuilds
 * the camera filters and kind tags from that data, and runs applyFilters. Filter and tag taps
 * rerun applyFilters, which refills filteredEvents from loadedEvents. A delete posts the chosen
 * UUIDs and reloads the list on success.
 */
package com.garnorex.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnorex.R;
import com.garnorex.adapter.EditEventsAdapter;
import com.garnorex.adapter.EventList2Adapter;
import com.garnorex.adapter.EventListAdapter;
import com.garnorex.adapter.EventTagAdapter;
import com.garnorex.adapter.FilterAdapter;
import com.garnorex.base.http.exception.ApiException;
import com.garnorex.base.http.observer.HttpCallbackObserver;
import com.garnorex.bean.CloudEventEntity;
import com.garnorex.bean.EventTagBean;
import com.garnorex.bean.FilterBean;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.newui.cloud_play_back.CloudPlayBackEventSignalActivity;
import com.garnorex.newui.repos.beans.EventListItemBean;
import com.garnorex.newui.widgets.EventActionDialog;
import com.garnorex.serviceimpl.http.manager.RequestManager;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Cloud event list of the cameras marked current in extra "devices" (extra "KEY_EVENT_TYPE": the kind
 * of list, "videos" for event recordings), newest first, from the cloud at pref httpServer. A tap on an
 * event selects it and plays it back. The cameras (filters) and event kinds (tags) found in the list
 * narrow it to a flat list of the matching events, whose selected row opens the event's actions; edit
 * mode checks events and deletes them from the cloud.
 */
public class EventsActivity extends AppCompatActivity {

    public static final String KEY_EVENT_TYPE = "KEY_EVENT_TYPE";

    /**
     * Backs the grouped adapter; openEvent indexes into this list and checks each item's type
     * before playing it.
     */
    private final List<CloudEventEntity> events = new ArrayList<>();
    /**
     * The loaded events as parsed; filtering, filter building and checked-event collection all
     * read this list.
     */
    private final List<EventListItemBean> loadedEvents = new ArrayList<>();
    /**
     * The subset of loadedEvents that matches the selected cameras and kinds. It holds the same
     * objects, so checks made in the edit list over this subset are found by checkedEvents.
     */
    private final List<EventListItemBean> filteredEvents = new ArrayList<>();
    /**
     * The first entry is a "title0" header, followed by one "device" filter per camera.
     */
    private final ArrayList<FilterBean> filters = new ArrayList<>();
    private final List<EventTagBean> tags = new ArrayList<>();
    private EventList2Adapter adapter;
    private EventListAdapter filteredAdapter;
    private FilterAdapter filterAdapter;
    private EventTagAdapter tagAdapter;
    private RecyclerView list;
    private TextView noEvent;
    private TextView deleteView;
    /**
     * True while the edit adapter is on the list; applyFilters then leaves the adapter in place.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        list = findViewById(R.id.rv_events);
        noEvent = findViewById(R.id.tv_no_event);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the events list object, so showEvents updates it in place and only
        // notifies.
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
        filteredAdapter = new EventListAdapter(this, filteredEvents, true);
        filteredAdapter.setOnItemClickListener((view, position) -> {
            // Rows report their position less one.
            filteredAdapter.setSelectedPosition(position + 1);
            // The same shifted index both selects the row and picks the event; for example, a
            // reported 0 plays filteredEvents[1].
            playEvent(filteredEvents.get(position + 1));
        });
        filteredAdapter.setOnFeedBackClickListener((view, position) -> showActions(filteredEvents.get(position + 1)));

        RecyclerView filterList = findViewById(R.id.rv_filter);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(this, filters, null);
        // Taps only rerun applyFilters, which reads the select flags from the beans.
        filterAdapter.setOnItemClickListener((view, position) -> applyFilters());
        filterList.setAdapter(filterAdapter);
        RecyclerView tagList = findViewById(R.id.rv_tags);
        tagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new EventTagAdapter(this, tags);
        tagAdapter.setOnItemClickListener((view, position) -> applyFilters());
        tagList.setAdapter(tagAdapter);

        deleteView = findViewById(R.id.tv_del);
        // Checked events are collected when delete is tapped, not when edit mode starts.
        deleteView.setOnClickListener(v -> deleteEvents(checkedEvents()));
        findViewById(R.id.tv_edit).setOnClickListener(v -> setEditing(!editing));
        loadEvents();
    }

    /** Edit mode lists the shown events with a check each; delete removes the checked ones. */
    private void setEditing(boolean editing) {
        this.editing = editing;
        deleteView.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (editing) {
            // Checks are cleared on each entry into edit mode, so ticks from an earlier edit do
            // not carry into a delete.
            for (EventListItemBean event : loadedEvents) {
                event.setChecked(false);
            }
            // The edit list shows filteredEvents when any filter or tag is selected, otherwise all
            // loaded events.
            EditEventsAdapter editAdapter = new EditEventsAdapter(this, isFiltered() ? filteredEvents : loadedEvents);
            list.setAdapter(editAdapter);
        } else {
            // Leaving edit mode restores whichever adapter matches the current filter state.
            list.setAdapter(isFiltered() ? filteredAdapter : adapter);
        }
    }

    private List<EventListItemBean> checkedEvents() {
        List<EventListItemBean> checked = new ArrayList<>();
        // Scans loadedEvents even when the filtered list was shown. The filtered list holds the
        // same objects, and hidden events were unchecked on entry to edit mode.
        for (EventListItemBean event : loadedEvents) {
            if (event.isChecked()) {
                checked.add(event);
            }
        }
        return checked;
    }

    private void showActions(EventListItemBean event) {
        EventActionDialog dialog = new EventActionDialog(this, R.style.BottomDialog);
        dialog.setContentLayout(R.layout.dialog_event_action);
        dialog.bindEventListItem(event);
        dialog.setActionsEnabled(true);
        dialog.setActionListener(new EventActionDialog.ActionListener() {
            @Override
            public void onShare() {
                // Shares the event's video URL as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, event.videoUrl);
                startActivity(Intent.createChooser(share, null));
            }

            @Override
            public void onDownload() {
                // Download opens playback, the same as a tap on the event.
                playEvent(event);
            }

            @Override
            public void onDelete() {
                deleteEvents(Arrays.asList(event));
            }
        });
        dialog.show();
    }

    private void deleteEvents(List<EventListItemBean> chosen) {
        // An empty selection sends no request.
        if (chosen.isEmpty()) {
            return;
        }
        // For example, two events give the body {"eventUuids":["u1","u2"]}.
        JSONArray uuids = new JSONArray();
        for (EventListItemBean event : chosen) {
            uuids.put(event.eventUuid);
        }
        String httpServer = SharePreferenceUtils.getPrefString(this, "httpServer", "");
        String body;
        try {
            body = new JSONObject().put("eventUuids", uuids).toString();
        } catch (Exception e) {
            // A constant key with an array value cannot make put fail, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
        RequestManager.getInstance().postJsonDefault(this, null, httpServer + "/api/ipc/playback/deleteEventRecording", null, body, new HttpCallbackObserver() {
            @Override
            protected void onError(ApiException error) {
                // On failure the list is left as it is and nothing is reloaded.
                Timber.tag("EventsActivity").e("event delete failed: %s", error.getMsg());
            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(Object o) {
                // runOnUiThread keeps the view changes on the UI thread, whichever thread the
                // callback runs on.
                runOnUiThread(() -> {
                    if (editing) {
                        // Leaving edit mode first means the reloaded result is shown in the normal
                        // adapters.
                        setEditing(false);
                    }
                    loadEvents();
                });
            }
        });
    }

    /**
     * True when any camera filter or kind tag is selected; the "title0" header is part of the
     * scan.
     */
    private boolean isFiltered() {
        for (FilterBean filter : filters) {
            if (filter.isSelect()) {
                return true;
            }
        }
        for (EventTagBean tag : tags) {
            if (tag.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /** The cameras picked (any, when none) and the event kinds picked (any, when none). */
    private void applyFilters() {
        List<String> devices = new ArrayList<>();
        for (FilterBean filter : filters) {
            // Filters without a device id, such as the "title0" header, are skipped.
            if (filter.isSelect() && filter.getDeviceId() != null) {
                devices.add(filter.getDeviceId());
            }
        }
        List<String> codes = new ArrayList<>();
        for (EventTagBean tag : tags) {
            if (tag.isSelect()) {
                codes.add(tag.getEventCode());
            }
        }
        filteredEvents.clear();
        for (EventListItemBean event : loadedEvents) {
            // With no kinds selected every event passes this test; otherwise it passes if any of
            // its codes is selected. For example, selected [A] and event codes [B, A] set kind to
            // true on A.
            boolean kind = codes.isEmpty();
            for (String code : event.getEventCodeList()) {
                kind |= codes.contains(code);
            }
            // Both tests must hold: with camera X and kind A picked, an event from X without code
            // A is dropped.
            if ((devices.isEmpty() || devices.contains(event.deviceId)) && kind) {
                filteredEvents.add(event);
            }
        }
        // Any selection in the flat list is cleared because the indices into filteredEvents have
        // changed.
        filteredAdapter.setSelectedPosition(-1);
        if (!editing) {
            list.setAdapter(isFiltered() ? filteredAdapter : adapter);
        }
        noEvent.setText(R.string.lds_no_events);
        // Emptiness is tested on the list actually shown: filteredEvents while filtering,
        // otherwise events.
        noEvent.setVisibility((isFiltered() ? filteredEvents : events).isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Filters for the cameras and tags for the event kinds that the list holds. */
    private void buildFilters() {
        // LinkedHashMap keeps the order in which cameras and codes are first seen and folds
        // duplicates. A repeated camera or code keeps one entry, holding the name or description
        // from the latest event.
        Map<String, String> cameras = new LinkedHashMap<>();
        Map<String, String> kinds = new LinkedHashMap<>();
        for (EventListItemBean event : loadedEvents) {
            cameras.put(event.deviceId, event.getDeviceName());
            String[] codes = event.getEventCodeList();
            String[] descs = event.getEventDescList();
            // Codes and descriptions pair by index; surplus entries in the longer array are
            // ignored.
            for (int i = 0; i < codes.length && i < descs.length; i++) {
                kinds.put(codes[i], descs[i]);
            }
        }
        filters.clear();
        // The header entry always comes first, even when there are no cameras.
        FilterBean title = new FilterBean();
        title.setType("title0");
        filters.add(title);
        for (Map.Entry<String, String> camera : cameras.entrySet()) {
            FilterBean filter = new FilterBean();
            filter.setType("device");
            filter.setDeviceId(camera.getKey());
            filter.setDesc(camera.getValue());
            filters.add(filter);
        }
        tags.clear();
        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            EventTagBean tag = new EventTagBean();
            tag.setEventCode(kind.getKey());
            tag.setDesc(kind.getValue());
            tags.add(tag);
        }
        // The filter adapter receives the rebuilt list through setFilters, while the tag adapter
        // shares tags and only needs notifying.
        filterAdapter.setFilters(filters);
        tagAdapter.notifyDataSetChanged();
    }

    private void loadEvents() {
        // Only devices with isCurrentDevice are requested; a missing extra gives an empty id
        // array.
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
                // A failed request goes through showEvents(null), which shows the load-failed
                // text.
                runOnUiThread(() -> showEvents(null));
            }

            @Override
            protected void onStart(Disposable disposable) {
            }

            @Override
            protected void onSuccess(Object o) {
                List<EventListItemBean> loaded = new ArrayList<>();
                try {
                    // The reply must be a JSON array string. Any parse or cast failure makes the
                    // whole result null, the same as a failed request.
                    JSONArray array = new JSONArray((String) o);
                    for (int i = 0; i < array.length(); i++) {
                        loaded.add(EventListItemBean.fromJson(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    loaded = null;
                }
                // Copied into an effectively final variable so the lambda can capture it.
                List<EventListItemBean> shown = loaded;
                runOnUiThread(() -> showEvents(shown));
            }
        });
    }

    /** loaded null: the list could not be had. */
    private void showEvents(List<EventListItemBean> loaded) {
        // A reply can arrive after the screen is destroyed; its views are then left alone.
        if (isDestroyed()) {
            return;
        }
        events.clear();
        loadedEvents.clear();
        if (loaded != null) {
            loadedEvents.addAll(loaded);
            for (EventListItemBean event : loaded) {
                // events mirrors loadedEvents one for one, so their indices match.
                events.add(new CloudEventEntity(event));
            }
        }
        adapter.notifyDataSetChanged();
        // Filters are rebuilt before applyFilters, so it reads the new filter and tag lists.
        buildFilters();
        applyFilters();
        // Replaces the text applyFilters just set, so a failed load shows its own message.
        noEvent.setText(loaded == null ? R.string.lds_events_load_failed : R.string.lds_no_events);
        noEvent.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openEvent(int position) {
        // Taps whose shifted index falls outside the list or on a non-event row are ignored.
        if (position < 0 || position >= events.size() || events.get(position).getItemType() != CloudEventEntity.TYPE_EVENT) {
            return;
        }
        adapter.setSelectedPosition(position);
        playEvent(events.get(position).getEventListItemBean());
    }

    private void playEvent(EventListItemBean event) {
        try {
            Intent intent = new Intent(this, CloudPlayBackEventSignalActivity.class);
            intent.putExtra(CloudPlayBackEventSignalActivity.EXTRA_EVENT_PARAMS,
                    new JSONObject().put("deviceId", event.deviceId).put("eventUuid", event.eventUuid).toString());
            startActivity(intent);
        } catch (Exception e) {
            // A JSON or launch failure is only logged.
            Timber.e(e);
        }
    }
}
