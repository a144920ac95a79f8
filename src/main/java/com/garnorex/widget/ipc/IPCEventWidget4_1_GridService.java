/*
 * Supplies the rows of the camera-event grid in IPCEventWidget4_1. The host gets a
 * GridRemoteViewsFactory for each widget intent. Its onDataSetChanged decides, from the stored
 * access token and its own state, whether to request events through IpcApi. The request chain
 * fetches camera device ids for the stored house, then recent recordings for those ids, stores
 * them in items, and broadcasts the provider's UPDATE action, whose updateWidget triggers
 * onDataSetChanged again. getViewAt then renders each stored IpcEvent, loading its picture
 * synchronously and attaching fill-in intents for row taps and see-all taps.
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

import com.garnorex.base.application.AppContextHolder;
import com.garnorex.serviceinterface.listener.OnHttpCallback;
import com.garnorex.serviceinterface.prefs.SharePreferenceUtils;
import com.garnorex.widget.R;
import com.garnorex.widget.bean.IpcEvent;
import com.garnorex.widget.http.IpcApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class IPCEventWidget4_1_GridService extends RemoteViewsService {

    /**
     * Package-visible entry to the shared "IPCWidget4_1_Service" log tag, used by the nested
     * factory.
     */
    static void log(String msg) {
        logInternal(msg);
    }

    private static void logInternal(String msg) {
        timber.log.Timber.tag("IPCWidget4_1_Service").i(msg);
    }

    public IPCEventWidget4_1_GridService() {
        super();
        logInternal("IPCWidget4_1_GridService create this:" + this);
    }

    @Override
    public void onCreate() {
        logInternal("onCreate");
        super.onCreate();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        logInternal("onGetViewFactory");
        // A new factory is made on each call; the widget id travels in the intent set up by
        // IPCEventWidget4_1.updateWidget.
        return new GridRemoteViewsFactory(this, intent);
    }

    public static class GridRemoteViewsFactory implements RemoteViewsFactory {

        private int appWidgetId;
        private Context context;
        // 插入到Adapter中的数据
        public List items = new ArrayList();
        /**
         * Set when the last response held no events; it stops further requests until the token
         * changes.
         */
        private boolean dataRequestEmpty = false;
        private boolean isOnCreate;
        /**
         * Holds the token used for the last request; it starts empty, so the first call with a
         * signed-in token counts as a change and loads events.
         */
        private String lastToken = "";

        public GridRemoteViewsFactory(Context context, Intent intent) {
            log("GridRemoteViewsFactory onCreate");
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            isOnCreate = true;
        }

        @Override
        public void onCreate() {
            log("GridRemoteViewsFactory onCreate to getWidget cacheData this:" + this);
        }

        /**
         * When data is changed
         */
        @Override
        public void onDataSetChanged() {
            log("onDataSetChanged1 isOnCreate:" + isOnCreate + ",isDataRequestEmpty:" + dataRequestEmpty + ",appwidgetid:" + appWidgetId + ",this:" + this);
            try {
                isOnCreate = false;
                String token = SharePreferenceUtils.getPrefString(context, "accessToken", "");
                log("token:" + (TextUtils.isEmpty(token) ? "empty" : "exist") + ",tokenChanged:" + !lastToken.equals(token) + ",this:" + this);
                // Example: on a first call with token "a", lastToken "" differs, so events load.
                // The UPDATE broadcast sent after loading brings a second call with token "a" and
                // items filled, which matches no branch, so the cycle ends without another
                // request.
                if (TextUtils.isEmpty(token)) {
                    log("token为空，未登录清空数据");
                    items.clear();
                    // The update broadcast lets the provider switch to the sign-in view, which
                    // hides the grid and sends no data-changed notice, so this path does not call
                    // back here.
                    notifyWidgetUpdate();
                    return;
                } else if (!lastToken.equals(token)) {
                    lastToken = token;
                    log("token变更，重新请求数据");
                    loadEvents();
                } else if (dataRequestEmpty) {
                    log("已请求过数据为空,不再请求");
                    return;
                } else if (items.size() == 0) {
                    // Reached when the token is unchanged, the last response was not empty and
                    // nothing is stored, for example after onDestroy cleared items.
                    loadEvents();
                    log("postRequest invoke complete");
                }
            } catch (Exception e) {
                log("onDataSetChanged exception:" + e.getMessage());
            }
        }

        /**
         * Makes two chained asynchronous requests: device ids for the "houseId" preference, then
         * recent recordings for those ids. onDataSetChanged returns before either completes, so
         * results appear only through the later UPDATE broadcast.
         */
        private void loadEvents() {
            IpcApi api = new IpcApi();
            api.getIpcDeviceIds(SharePreferenceUtils.getPrefString(AppContextHolder.getAppContext(), "houseId", ""), new OnHttpCallback() {
                @Override
                public void onResult(Object o) {
                    // The result is cast to String and parsed as a JSON array below; a parse
                    // failure is logged and leaves items unchanged.
                    handleHouseIds((String) o);
                }

                private void handleHouseIds(String houseIds) {
                    try {
                        api.getRecentEventRecordings(new OnHttpCallback() {
                            @Override
                            public void onResult(Object o) {
                                handleEvents((List) o);
                            }

                            private void handleEvents(List ipcEvents) {
                                dataRequestEmpty = ipcEvents == null || ipcEvents.size() == 0;
                                if (ipcEvents != null && ipcEvents.size() > 0) {
                                    items.clear();
                                    // The second position always hosts the see-all link. With one
                                    // event a placeholder is appended, giving [event, placeholder]
                                    // with the placeholder marked see-all; with three events the
                                    // second real event is marked. The list passed in is modified
                                    // in place.
                                    if (ipcEvents.size() == 1) {
                                        ipcEvents.add(IpcEvent.buildNotDataItem());
                                    }
                                    IpcEvent ipcEvent = (IpcEvent) ipcEvents.get(1);
                                    ipcEvent.isSeeAllItem = true;
                                    items.addAll(ipcEvents);
                                } else if (ipcEvents != null && ipcEvents.size() == 0) {
                                    items.clear();
                                }
                                log("success send broadcast action:android.appwidget.action.APPWIDGET_UPDATE,and data:" + items);
                                notifyWidgetUpdate();
                                log("success send broadcast action success");
                            }
                        }, new JSONArray(houseIds));
                    } catch (Exception e) {
                        e.printStackTrace();
                        log("getRecentEventRecordingList fail:" + e.getMessage());
                    }
                }
            });
        }

        /**
         * Explicit broadcast to the provider's UPDATE action, which rebuilds all instances and
         * marks their grids as changed.
         */
        public void notifyWidgetUpdate() {
            Intent intent = new Intent(context, IPCEventWidget4_1.class);
            intent.setAction("com.garnorex.widget.ipcEvent4_1.action.UPDATE");
            context.sendBroadcast(intent);
        }

        @Override
        public void onDestroy() {
            log("onDestroy");
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            // Every row uses this one layout, matching getViewTypeCount returning 1.
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.ipc_event_widget_4_1_item);

            try {
                IpcEvent ipcEvent = (IpcEvent) items.get(position);
                // Only the item flagged isSeeAllItem shows the see-all label; every other item
                // gets empty text.
                rv.setTextViewText(R.id.see_all_tv, ipcEvent.isSeeAllItem ? context.getString(R.string.widget_ipc_seeAll) : "");

                if (ipcEvent.isDataItem) {
                    rv.setViewVisibility(R.id.ipc_image_iv, View.VISIBLE);
                    rv.setViewVisibility(R.id.ipc_event_tv, View.VISIBLE);
                    rv.setViewVisibility(R.id.ipc_event_update_tv, View.VISIBLE);
                    // The first description is shown; an event with no descriptions gets an empty
                    // line.
                    rv.setTextViewText(R.id.ipc_event_tv, ipcEvent.eventDescList.size() > 0 ? ipcEvent.eventDescList.get(0) : "");
                    rv.setTextViewText(R.id.ipc_event_update_tv, ipcEvent.formatEventTime());
                    try {
                        // submit().get() blocks this thread until the bitmap is ready; a load
                        // failure is logged, and the image view keeps its layout default.
                        Bitmap bp = (Bitmap) com.bumptech.glide.Glide.with(context).asBitmap().load(ipcEvent.picUrl).submit().get();
                        rv.setImageViewBitmap(R.id.ipc_image_iv, bp);
                    } catch (Exception e) {
                        log("to loadBitmap fail:position:" + position + ",exception:" + e.getMessage());
                    }

                    // Fill-in extras merge into the provider's ItemClick template; tapping the row
                    // sends deviceId and eventUuid.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", ipcEvent.deviceId);
                    bundle.putString("eventUuid", ipcEvent.eventUuid);
                    bundle.putInt("appWidgetId", appWidgetId);
                    intent.putExtras(bundle);
                    rv.setOnClickFillInIntent(R.id.ipc_event_item, intent);

                    // Tapping see_all_tv sends isSeeAll=true, which onReceive routes to the
                    // all-events screen instead of playback.
                    Intent seeAllIntent = new Intent();
                    Bundle seeAllBundle = new Bundle();
                    seeAllBundle.putBoolean("isSeeAll", true);
                    seeAllBundle.putInt("appWidgetId", appWidgetId);
                    seeAllIntent.putExtras(seeAllBundle);
                    seeAllIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rv.setOnClickFillInIntent(R.id.see_all_tv, seeAllIntent);
                } else {
                    // Placeholder rows keep their grid cell but hide the image and texts;
                    // INVISIBLE rather than GONE keeps the cell's size.
                    rv.setViewVisibility(R.id.ipc_image_iv, View.INVISIBLE);
                    rv.setViewVisibility(R.id.ipc_event_tv, View.INVISIBLE);
                    rv.setViewVisibility(R.id.ipc_event_update_tv, View.INVISIBLE);
                }
            } catch (Exception e) {

            }
            // If binding throws, the row is returned as far as it was bound.
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            log("GridRemoteViewsFactory getLoadingView55");
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and hasStableIds is false, so the host does not track rows across
            // data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

}
