/*
 * Supplies the rows of the camera event widget's grid. The system asks the service for one factory
 * per distinct bound intent. In each factory, onDataSetChanged uses the stored access token to
 * decide whether to clear items, reload them through loadEvents or keep them. loadEvents chains
 * two IpcApi requests, parks the result in pendingItems and sends the UPDATE broadcast to
 * IPCEventWidget4_4. The broadcast makes updateAppWidget notify the grid, so onDataSetChanged runs
 * again and moves the result into items. getViewAt then builds each row from items, loading the
 * picture synchronously and attaching the extras that the provider's item-click branch reads.
 */
package com.garnorex.widget.ipc;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.serviceinterface.utils.PubUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.IpcEvent;
import com.garnorex.widget.http.IpcApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

import timber.log.Timber;

/**
 * The service only logs and creates factories; all row logic lives in GridRemoteViewsFactory.
 */
public class IPCEventWidget4_4_GridService extends RemoteViewsService {

    public IPCEventWidget4_4_GridService() {
        IPCEventWidget4_4_GridService.logInfo("IPCWidget4_4_GridService create this:" + this);
    }

    private static void logTimber(String message) {
        Timber.tag("IPCWidget4_4_Service").i(message);
    }

    @Override
    public void onCreate() {
        logTimber("onCreate");
        super.onCreate();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        logTimber("onGetViewFactory");
        // Each call creates a new factory. The intent carries the widget id that the factory
        // echoes back in its click extras.
        return new GridRemoteViewsFactory(this, intent);
    }

    static void logInfo(String message) {
        logTimber(message);
    }

    /**
     * Holds the events of one widget. loadEvents hands its result over asynchronously and
     * onDataSetChanged applies it to items, which getCount and getViewAt read once the update
     * broadcast makes the widget refresh again.
     */
    public static class GridRemoteViewsFactory implements RemoteViewsFactory {
        /**
         * Holds IpcEvent objects as a raw List, which getViewAt casts. It is replaced as a whole
         * in onDataSetChanged and cleared in place elsewhere.
         */
        public List items = new ArrayList();//store
        /**
         * The HTTP callback writes this field and onDataSetChanged takes it with getAndSet(null),
         * so each result is applied once. A newer result overwrites an older one that has not been
         * applied yet.
         */
        private final AtomicReference<List> pendingItems = new AtomicReference<>();
        private Context context;
        /**
         * Defaults to 0 when the bound intent has no widget id.
         */
        private int appWidgetId;
        /**
         * This flag is only logged and reset; nothing else reads it.
         */
        private boolean isOnCreate = false;
        /**
         * Set from the last response. While it is true and the token is unchanged,
         * onDataSetChanged makes no new request, so an empty result persists until the token
         * changes.
         */
        private boolean isDataRequestEmpty = false;//标识是接口请求已经返回返回回来的数据是否为空
        /**
         * Starts as "", so the first onDataSetChanged that sees a non-empty token always takes the
         * token-change branch and loads.
         */
        private String lastToken = "";
        /**
         * Maps event codes, as strings, to drawables. A code without an entry gets resource 0 in
         * getViewAt.
         */
        private HashMap iconResIds = new HashMap();

        public GridRemoteViewsFactory(Context context, Intent intent) {
            IPCEventWidget4_4_GridService.logInfo("GridRemoteViewsFactory onCreate");
            initIconMap();
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            isOnCreate = true;
        }

        private void initIconMap() {
            iconResIds.put("0", com.garnorex.R.drawable.vector_event_icon_sound_detected);
            iconResIds.put("1", com.garnorex.R.drawable.vector_drawable_event_icon_security_motion_detect);
            iconResIds.put("3", com.garnorex.R.drawable.vector_event_icon_temperature_alarm);
            iconResIds.put("4", com.garnorex.R.drawable.vector_drawable_event_icon_security_human_detect);
            iconResIds.put("5", com.garnorex.R.drawable.vector_event_icon_lens_cover_alarm);
            iconResIds.put("6", com.garnorex.R.drawable.vector_event_icon_glass_break_alarm);
            iconResIds.put("7", com.garnorex.R.drawable.vector_event_icon_smoke_detected);
            iconResIds.put("8", com.garnorex.R.drawable.vector_event_icon_sd_full);
            iconResIds.put("9", com.garnorex.R.drawable.vector_event_icon_storage_full);
            iconResIds.put("10", com.garnorex.R.drawable.vector_drawable_event_icon_security_linked_alarm);
            iconResIds.put("13", com.garnorex.R.drawable.vector_event_icon_alarming);
            iconResIds.put("14", com.garnorex.R.drawable.vector_drawable_event_icon_security_cat);
            iconResIds.put("15", com.garnorex.R.drawable.vector_drawable_event_icon_security_car);
            iconResIds.put("16", com.garnorex.R.drawable.vector_drawable_event_icon_security_fire);
            iconResIds.put("17", com.garnorex.R.drawable.vector_event_event_icon_fall);
            iconResIds.put("18", com.garnorex.R.drawable.vector_drawable_event_icon_security_package);
            iconResIds.put("19", com.garnorex.R.drawable.vector_event_icon_baby_cry);
            iconResIds.put("24", com.garnorex.R.drawable.vector_event_icon_sound_detected);
            iconResIds.put("25", com.garnorex.R.drawable.vector_drawable_event_icon_security_pet_detect);
            iconResIds.put("26", com.garnorex.R.drawable.vector_event_icon_animal_detect);
            iconResIds.put("27", com.garnorex.R.drawable.vector_event_icon_posture_detect);
            iconResIds.put("28", com.garnorex.R.drawable.vector_event_icon_crossout_detect);
            iconResIds.put("29", com.garnorex.R.drawable.vector_event_icon_tamper_detect);
            iconResIds.put("30", com.garnorex.R.drawable.vector_event_icon_lingered_detect);
        }

        /**
         * Makes two chained requests: the device ids of the stored house, then the recent
         * recordings for those ids. The result is handed over only inside the final callback. If
         * parsing or the second request throws, the exception is printed and items are left as
         * they are.
         */
        private void loadEvents() {
            IpcApi ipcApi = new IpcApi();
            // Falls back to "" when no house is stored, and that value is sent as it is.
            String userHouseId = SharePreferenceUtils.getPrefString(AppContextHolder.getContext(), "houseId", "");
            ipcApi.getIpcDeviceIds(userHouseId, new OnHttpCallback() {
                @Override
                public void onResult(Object deviceIdsStr) {
                    onDeviceIdsLoaded((String) deviceIdsStr);
                }

                public void onDeviceIdsLoaded(String deviceIdsStr) {
                    try {
                        // deviceIdsStr is parsed as a JSONArray before the second request is made.
                        // A malformed string throws into the catch below, so no broadcast is sent
                        // and isDataRequestEmpty keeps its old value.
                        ipcApi.getRecentEventRecordings(new OnHttpCallback() {
                            @Override
                            public void onResult(Object events) {
                                onEventsLoaded((List) events);
                            }

                            public void onEventsLoaded(List events) {
                                // A null response and an empty list both count as empty.
                                isDataRequestEmpty = events == null || events.size() == 0;
                                if (events != null && events.size() > 0) {
                                    // The see-all placeholder is appended only after real events,
                                    // so it is always the last row. An empty response therefore
                                    // gets no see-all row.
                                    events.add(IpcEvent.buildSeeAllSeat());
                                }
                                // A null response leaves pendingItems untouched, so items keep
                                // their current content, but the broadcast is still sent.
                                if (events != null) {
                                    // The list is copied, so later changes to the callback's list
                                    // do not reach the widget.
                                    pendingItems.set(new ArrayList(events));
                                }
                                logInfo("success send broadcast action:" + AppWidgetManager.ACTION_APPWIDGET_UPDATE + ",and data:" + events);
                                // The broadcast is needed even for an empty result. Without it the
                                // grid would not be notified, and the pending result would never
                                // be applied.
                                sendUpdateBroadcast();
                                logInfo("success send broadcast action success");
                            }
                        }, new JSONArray(deviceIdsStr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * The provider handles this action by refreshing every one of its instances, not only the
         * one this factory serves.
         */
        public void sendUpdateBroadcast() {
            Intent updateIntent = new Intent(context, IPCEventWidget4_4.class);
            updateIntent.setAction("com.garnorex.widget.ipcEvent4_4.action.UPDATE");
            context.sendBroadcast(updateIntent);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            //动态切换语言
            PubUtils.setLanguage(context);
            // A recycled row keeps the visibility set for its earlier item, so the icon slots
            // hidden below are made visible again when they are used.
            IpcEvent ipcEvent = (IpcEvent) items.get(position);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ipc_event_widget_4_4_item);
            if (ipcEvent.isSeeAllItem) {
                rv.setViewVisibility(R.id.ipc_event_item_data, View.GONE);
                rv.setViewVisibility(R.id.line, View.GONE);
                rv.setViewVisibility(R.id.ipc_seeall_view, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.ipc_event_item_data, View.VISIBLE);
                rv.setViewVisibility(R.id.line, View.VISIBLE);
                rv.setViewVisibility(R.id.ipc_seeall_view, View.GONE);
            }
            rv.setTextViewText(R.id.widget_ipc_seeAll, context.getString(R.string.widget_ipc_seeAll));
            // Only the first description is shown, and an empty string when there is none.
            rv.setTextViewText(R.id.ipc_event_tv, ipcEvent.eventDescList.size() > 0 ? ipcEvent.eventDescList.get(0) : "");
            rv.setTextViewText(R.id.ipc_event_update_tv, ipcEvent.formatEventTime());
            if (ipcEvent.eventCodeList.size() > 0) {
                // Up to three icon slots are filled in order. With codes "1" and "4", for example,
                // slots 0 and 1 are shown and slot 2 is hidden below. An unmapped code yields
                // resource 0.
                int firstResId = (int) iconResIds.getOrDefault(ipcEvent.eventCodeList.get(0), 0);
                rv.setViewVisibility(R.id.event_code_0_iv, View.VISIBLE);
                rv.setImageViewResource(R.id.event_code_0_iv, firstResId);
                if (ipcEvent.eventCodeList.size() > 1) {
                    int secondResId = (int) iconResIds.getOrDefault(ipcEvent.eventCodeList.get(1), 0);
                    rv.setViewVisibility(R.id.event_code_1_iv, View.VISIBLE);
                    rv.setImageViewResource(R.id.event_code_1_iv, secondResId);
                } else {
                    // With a single code, slots 1 and 2 are both hidden here. The size check that
                    // follows hides slot 2 again, which has no further effect.
                    rv.setViewVisibility(R.id.event_code_1_iv, View.GONE);
                    rv.setViewVisibility(R.id.event_code_2_iv, View.GONE);
                }
                if (ipcEvent.eventCodeList.size() > 2) {
                    int thirdResId = (int) iconResIds.getOrDefault(ipcEvent.eventCodeList.get(2), 0);
                    rv.setViewVisibility(R.id.event_code_2_iv, View.VISIBLE);
                    rv.setImageViewResource(R.id.event_code_2_iv, thirdResId);
                } else {
                    rv.setViewVisibility(R.id.event_code_2_iv, View.GONE);
                }
            } else {
                rv.setViewVisibility(R.id.event_code_0_iv, View.GONE);
                rv.setViewVisibility(R.id.event_code_1_iv, View.GONE);
                rv.setViewVisibility(R.id.event_code_2_iv, View.GONE);
            }
            try {
                // load the event picture synchronously
                RequestOptions rule = new RequestOptions();
                // get() blocks until Glide finishes. The factory's row methods run on a binder
                // thread of the service, so blocking there is permitted. The corner radius is 16
                // pixels.
                Bitmap bitmap = Glide.with(context).asBitmap().load(ipcEvent.picUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(16))).submit().get();
                rv.setImageViewBitmap(R.id.ipc_image_iv, bitmap);
                logInfo("loadbitmap success bitmap:" + bitmap);
            } catch (Exception e) {
                // On failure the row keeps the image from the layout, and the rest of the row is
                // still returned.
                logInfo("to loadBitmap fail:position:" + position + ",exception:" + e.getMessage());
            }

            // These extras are merged into the template broadcast from updateAppWidget and are
            // read by the ItemClick branch of onReceive.
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("deviceId", ipcEvent.deviceId);
            extras.putString("eventUuid", ipcEvent.eventUuid);
            extras.putBoolean("isSeeAllItem", ipcEvent.isSeeAllItem);
            extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            fillInIntent.putExtras(extras);

            // Only taps on ipc_event_item trigger the template. The widget root has its own click
            // target.
            rv.setOnClickFillInIntent(R.id.ipc_event_item, fillInIntent);
            logInfo("return views position:" + position);
            return rv;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void onCreate() {
            logInfo("GridRemoteViewsFactory onCreate to getWidget cacheData this:" + this);
        }

        /**
         * Runs after notifyAppWidgetViewDataChanged. In a typical flow, the first call sees
         * lastToken "" and token "abc", clears items and loads. A response of 3 events parks 4
         * items and broadcasts. The next call swaps those 4 items in, finds the same token and a
         * non-empty list, and stops.
         */
        @Override
        public void onDataSetChanged() {
            logInfo("onDataSetChanged1 isOnCreate:" + isOnCreate + ",isDataRequestEmpty:" + isDataRequestEmpty + ",appwidgetid:" + appWidgetId + ",this:" + this);
            isOnCreate = false;
            // Results of loadEvents are applied here, on the thread that reads items.
            List loaded = pendingItems.getAndSet(null);
            // A pending result is applied before the token checks, so a logout check that follows
            // still clears it.
            if (loaded != null) {
                items = loaded;
            }
            try {
                // clear the items when logged out, reload them when the token changed or nothing is loaded yet
                String token = SharePreferenceUtils.getPrefString(context, "accessToken", "");
                logInfo("token:" + (TextUtils.isEmpty(token) ? "empty" : "exist") + ",lastToken:" + (TextUtils.isEmpty(lastToken) ? "empty" : "exist") + ",this:" + this);
                // When logged out, the broadcast makes updateAppWidget show the sign-in view. That
                // path does not notify the grid again, so the two do not loop.
                if (TextUtils.isEmpty(token)) {
                    logInfo("token为空，未登录清空数据");
                    items.clear();
                    sendUpdateBroadcast();
                    return;
                }
                // loadEvents is asynchronous. On a token change the old items are dropped first;
                // otherwise they stay visible until its result is applied.
                if (!lastToken.equals(token)) {
                    lastToken = token;
                    items.clear();
                    logInfo("token变更，重新请求数据");
                    loadEvents();
                } else if (isDataRequestEmpty) {
                    logInfo("已请求过数据为空,不再请求");
                    return;
                } else if (items.size() == 0) {
                    //加载接口的时候是在第一次没有缓存的时候更新，有缓存的时候就不更新了
                    loadEvents();
                    logInfo("onDataSetChanged11 load data success");
                }
            } catch (Exception e) {
                logInfo("onDataSetChanged exception:" + e.getMessage());
            }
        }

        @Override
        public void onDestroy() {
            logInfo("onDestroy");
            items.clear();
        }

        @Override
        public RemoteViews getLoadingView() {
            logInfo("GridRemoteViewsFactory getLoadingView44");
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row, including the see-all row, uses the same item layout.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so hasStableIds does not report ids as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
