/*
 * Lists a camera's SD-card recordings as timestamps and lets the user play or delete them.
 * onCreate picks the device id, builds two adapters over shared lists and calls load, which
 * refills times from the IPC service. The normal adapter reads times directly. Edit mode copies
 * times into records for the edit adapter, and deleteChecked sends the checked timestamps, then
 * leaves edit mode and reloads. Every service callback posts its UI work through runOnUiThread.
 */
package com.garnorex.newui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garnorex.R;
import com.garnorex.adapter.EditSDHour2Adapter;
import com.garnorex.adapter.SDCardListAdapter;
import com.garnorex.bean.IpcDeviceBean;
import com.garnorex.bean.SDRecord;
import com.garnorex.serviceimpl.ipcservice.IpcServiceImpl;
import com.garnorex.serviceinterface.IpcService;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.smartcamera.kvswebrtc.StringResultCallback;
import com.garnorex.smartcamera.listener.ListResultCallback;
import com.garnorex.smartcamera.listener.ResultCallback;
import com.garnorex.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SD card's recordings of the camera marked current in extra "devices", newest first, from the
 * camera over WebRTC (IpcServiceImpl): a tap plays a recording; edit mode checks recordings and deletes
 * them from the card.
 */
public class SDCardActivity extends AppCompatActivity {

    /**
     * Sent as the third argument of getSdRecordList on every load; this class has no paging call,
     * so each load is a single request.
     */
    private static final int LIMIT = 100;

    /**
     * Recording timestamps in the order the service returns them; the list adapter reads this same
     * list, so it is changed only on the UI thread and followed by a notify.
     */
    private final List<Long> times = new ArrayList<>();
    /**
     * Edit-mode rows, rebuilt from times whenever edit mode opens; each row carries the check flag
     * that deleteChecked reads.
     */
    private final List<SDRecord> records = new ArrayList<>();
    private IpcServiceImpl ipcService;
    private SDCardListAdapter adapter;
    private EditSDHour2Adapter editAdapter;
    private RecyclerView list;
    private TextView emptyView;
    private TextView playingView;
    private TextView deleteView;
    /**
     * Stays empty when no device in the extra is marked current, and is still passed to every
     * service call and both adapters.
     */
    private String deviceId = "";
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_card);
        ArrayList<IpcDeviceBean> devices = getIntent().getParcelableArrayListExtra("devices");
        TextView title = findViewById(R.id.sd_tv_title);
        if (devices != null) {
            // If several devices are marked current, the last one wins for both the id and the
            // title.
            for (IpcDeviceBean device : devices) {
                if (device.isCurrentDevice) {
                    deviceId = device.id;
                    title.setText(device.name);
                }
            }
        }
        ipcService = (IpcServiceImpl) ARouter.getInstance().navigation(IpcService.class);
        list = findViewById(R.id.rv_sd_list);
        emptyView = findViewById(R.id.tv_sd_empty);
        playingView = findViewById(R.id.sd_currentTime);
        deleteView = findViewById(R.id.tv_del);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SDCardListAdapter(this, times, SharePreferenceUtils.getPrefString(this, "userId", ""), deviceId);
        // Rows report their position less one.
        adapter.setOnItemClickListener((view, position) -> play(position + 1));
        editAdapter = new EditSDHour2Adapter(R.layout.item_sd_hour_edit, records, SharePreferenceUtils.getPrefString(this, "userId", ""), deviceId);
        // Toggles the tapped record's check flag in place and redraws only that row.
        editAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            records.get(position).setCheck(!records.get(position).isCheck());
            editAdapter.notifyItemChanged(position);
        });
        list.setAdapter(adapter);
        findViewById(R.id.sd_iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.sd_iv_edit).setOnClickListener(v -> setEditing(!editing));
        deleteView.setOnClickListener(v -> deleteChecked());
        load();
    }

    private void load() {
        ipcService.getSdRecordList(deviceId, 0, LIMIT, new ArrayList<Long>(), new ListResultCallback() {
            @Override
            public void onSuccess(List result) {
                runOnUiThread(() -> {
                    times.clear();
                    // Each element is cast to Long, so an element of any other type would throw
                    // here on the UI thread.
                    for (Object time : result) {
                        times.add((Long) time);
                    }
                    adapter.notifyDataSetChanged();
                    // Zero hides the empty text; an empty result shows the no-recordings message
                    // instead.
                    showEmpty(times.isEmpty() ? R.string.lds_no_sd : 0);
                });
            }

            @Override
            public void onFail(String error) {
                runOnUiThread(() -> {
                    // Clearing on failure keeps rows from an earlier load off the screen while the
                    // failure text is shown.
                    times.clear();
                    adapter.notifyDataSetChanged();
                    showEmpty(R.string.lds_get_sd_fail);
                });
            }
        });
    }

    /**
     * text is a string resource id, or 0 to hide the view.
     */
    private void showEmpty(int text) {
        emptyView.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
        if (text != 0) {
            emptyView.setText(text);
        }
    }

    private void play(int position) {
        // Captured before the request, so the success text shows the time that was asked for even
        // if times is reloaded meanwhile.
        long time = times.get(position);
        ipcService.playSdRecord(deviceId, time, new StringResultCallback() {
            @Override
            public void onSuccess(String sdpAnswer) {
                runOnUiThread(() -> {
                    // The row is highlighted only once the camera answers; a failed play leaves
                    // the previous highlight and shows the error as a toast.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    playingView.setText(getString(R.string.sd_playing, DateFormatUtils.formatTime(time, "HH:mm")));
                });
            }

            @Override
            public void onFail(String error) {
                runOnUiThread(() -> Toast.makeText(SDCardActivity.this, error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void setEditing(boolean edit) {
        editing = edit;
        deleteView.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (edit) {
            // Fresh records on each entry, so the edit list matches the latest loaded times.
            records.clear();
            for (Long time : times) {
                records.add(new SDRecord(time));
            }
            list.setAdapter(editAdapter);
            editAdapter.setSelectionMode(true);
        } else {
            // records is left as is; the delete button is hidden, so its checks go unused until
            // edit mode reopens and rebuilds them.
            list.setAdapter(adapter);
        }
    }

    private void deleteChecked() {
        List<Long> checked = new ArrayList<>();
        for (SDRecord record : records) {
            if (record.isCheck()) {
                checked.add(record.getTimestamp());
            }
        }
        // With nothing checked, no request is made and edit mode stays open.
        if (checked.isEmpty()) {
            return;
        }
        ipcService.deleteSdRecords(deviceId, checked, new ResultCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    // After a delete, edit mode closes and the list is fetched again rather than
                    // trimmed locally.
                    setEditing(false);
                    load();
                });
            }

            @Override
            public void onFail(String error) {
                // On failure, edit mode and the checks stay as they were, so the user can retry.
                runOnUiThread(() -> Toast.makeText(SDCardActivity.this, error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        adapter.shutdownExecutor();
        super.onDestroy();
    }
}
