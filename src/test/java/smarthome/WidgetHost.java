package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;

/**
 * The home screen's part for the app's widgets (no part of the app): binds a widget of a provider through
 * the AppWidgetManager, runs the provider's configuration activity (android:configure of its
 * appwidget-provider xml), sends the update, gives the applied RemoteViews and fires a view's
 * PendingIntent as a tap on the widget does.
 */
public final class WidgetHost {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static int nextId = 1;

    private WidgetHost() {
    }

    /** A fresh router on this test's Application (ARouter keeps the previous one in static fields). */
    public static void newRouter() throws Exception {
        Launcher.newRouter();
    }

    public static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Binds a new widget of the provider and answers its id. */
    public static int bind(Class<?> provider) {
        int id = nextId++;
        shadowOf(manager()).bindAppWidgetId(id, new ComponentName(RuntimeEnvironment.getApplication(), provider));
        return id;
    }

    /** The configuration activity of the provider (android:configure), or null. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> configuration(Class<?> provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
        int xml = info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        try (XmlResourceParser parser = app.getResources().getXml(xml)) {
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG && "appwidget-provider".equals(parser.getName())) {
                    String configure = parser.getAttributeValue(ANDROID, "configure");
                    return configure == null ? null : (Class<? extends Activity>) Class.forName(configure);
                }
            }
        }
        return null;
    }

    /** Starts the configuration activity for the widget, as the home screen does when it is placed. */
    public static ActivityController<? extends Activity> configure(Class<? extends Activity> activity, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Sends APPWIDGET_UPDATE for the widget to its provider alone (Robolectric hands an explicit broadcast
     * to every receiver whose filter matches, so the provider receives it directly).
     */
    public static void update(Class<?> provider, int widgetId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) provider.getConstructor().newInstance();
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The widget's RemoteViews as applied to a view (null before the first update). */
    public static View view(int widgetId) {
        return shadowOf(manager()).getViewFor(widgetId);
    }

    /** The view of the widget with that id name. */
    public static View find(int widgetId, String idName) {
        View root = view(widgetId);
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        return root.findViewById(id);
    }

    /** The PendingIntent set on the view with that id name (setOnClickPendingIntent). */
    public static PendingIntent pendingIntent(int widgetId, String idName) {
        View view = find(widgetId, idName);
        return view == null ? null : (PendingIntent) view.getTag(com.android.internal.R.id.pending_intent_tag);
    }

    /** A tap on the view with that id name: fires its PendingIntent. */
    public static void tap(int widgetId, String idName) throws Exception {
        PendingIntent intent = pendingIntent(widgetId, idName);
        if (intent == null) {
            throw new IllegalArgumentException("no PendingIntent on " + idName);
        }
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The collection views' factories (of their RemoteViewsService), kept as the home screen keeps its connection. */
    private static final java.util.Map<Intent.FilterComparison, RemoteViewsService.RemoteViewsFactory> factories = new java.util.HashMap<>();

    /**
     * Fills the widget's collection views as the home screen does: the RemoteViewsService of each view's
     * remote adapter gives a factory (onCreate), asked for its data (onDataSetChanged) until it has some
     * and once more when it told of it (what notifyAppWidgetViewDataChanged does), and for its items (getViewAt),
     * these on a thread of their own as the home screen's calls come in.
     */
    public static void fill(int widgetId) throws Exception {
        java.util.List<View> lists = new java.util.ArrayList<>();
        collections(view(widgetId), lists);
        for (View list : lists) {
            Intent intent = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list, "mRemoteAdapter"), "getRemoteViewsServiceIntent");
            RemoteViewsService.RemoteViewsFactory factory = factories.get(new Intent.FilterComparison(intent));
            if (factory == null) {
                Class<? extends RemoteViewsService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
                factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
                factory.onCreate();
                factories.put(new Intent.FilterComparison(intent), factory);
            }
            RemoteViewsService.RemoteViewsFactory cells = factory;
            binder(() -> { cells.onDataSetChanged(); return null; });
            Launcher.waitFor(() -> binder(cells::getCount) > 0, 3000);
            // the items, fetched as the home screen's adapter fetches them before it shows them
            java.util.List<RemoteViews> items = binder(() -> {
                cells.onDataSetChanged();
                java.util.List<RemoteViews> all = new java.util.ArrayList<>();
                for (int i = 0; i < cells.getCount(); i++) {
                    all.add(cells.getViewAt(i));
                }
                return all;
            });
            ((android.widget.AbsListView) list).setAdapter(new android.widget.BaseAdapter() {
                public int getCount() {
                    return items.size();
                }

                public Object getItem(int position) {
                    return items.get(position);
                }

                public long getItemId(int position) {
                    return position;
                }

                public View getView(int position, View old, ViewGroup parent) {
                    return items.get(position).apply(parent.getContext(), parent);
                }
            });
        }
    }

    /** The thread the home screen's calls to a collection's factory come in on (its binder thread, not the main one). */
    private static final java.util.concurrent.ExecutorService binderThread = java.util.concurrent.Executors.newSingleThreadExecutor();

    /** A call to a factory on its binder thread; the main looper runs meanwhile. */
    private static <T> T binder(java.util.concurrent.Callable<T> call) {
        try {
            java.util.concurrent.Future<T> answer = binderThread.submit(call);
            Launcher.waitFor(answer::isDone, 10000);
            return answer.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collections(View view, java.util.List<View> lists) {
        if (view instanceof android.widget.AbsListView && ReflectionHelpers.getField(view, "mRemoteAdapter") != null) {
            lists.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collections(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /**
     * A tap on item n of a collection view (filled): the fill-in intent of item n's view with that id name
     * (or, named the collection view, of its first view that has one), sent through the collection's
     * template as the home screen does; answers the intent fired.
     */
    public static Intent tapItem(int widgetId, String idName, int item) throws Exception {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        java.util.List<View> lists = new java.util.ArrayList<>();
        collections(view(widgetId), lists);
        for (View list : lists) {
            Intent intent = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(list, "mRemoteAdapter"), "getRemoteViewsServiceIntent");
            RemoteViewsService.RemoteViewsFactory factory = factories.get(new Intent.FilterComparison(intent));
            RemoteViews cell = binder(() -> factory.getViewAt(item));
            for (Object action : (java.util.List<?>) ReflectionHelpers.getField(cell, "mActions")) {
                Intent fillIn = action.getClass().getSimpleName().equals("SetOnClickResponse")
                        ? ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent") : null;
                if (fillIn != null && (list.getId() == id || (int) ReflectionHelpers.getField(action, "mViewId") == id)) {
                    PendingIntent template = (PendingIntent) list.getTag();
                    template.send(RuntimeEnvironment.getApplication(), 0, fillIn);
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent fired = new Intent(shadowOf(template).getSavedIntent());
                    fired.fillIn(fillIn, 0);
                    return fired;
                }
            }
        }
        throw new IllegalArgumentException("no fill-in intent on " + idName + " of item " + item);
    }

    /** The text of the TextView with that id name. */
    public static String text(int widgetId, String idName) {
        return ((TextView) find(widgetId, idName)).getText().toString();
    }

    public static boolean shown(int widgetId, String idName) {
        View view = find(widgetId, idName);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Taps the view with that id name inside the first list row (or other parent) of root holding text. */
    public static void tapIn(View root, String text, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View row = rowWith(root, text, id);
        if (row == null) {
            throw new IllegalArgumentException("no row with " + text + " and " + idName);
        }
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing that text. */
    public static void tapText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new IllegalArgumentException("no view with " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The top dialog's view. */
    public static View dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View rowWith(View view, String text, int id) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof androidx.recyclerview.widget.RecyclerView || group instanceof android.widget.AdapterView) {
                    if (holds(child, text) && child.findViewById(id) != null) {
                        return child;
                    }
                } else {
                    View found = rowWith(child, text, id);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        return withText(view, text) != null;
    }

    /** Prints the view tree with ids, visibility and texts. */
    public static void print(View view, String indent, PrintStream out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = " #" + view.getId();
            }
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + visibility + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
