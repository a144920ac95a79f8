package smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launches the app as Android does: the launcher intent of the manifest, then the page load. */
public final class Launcher {

    /** The activity of the previous launch in this JVM (tests never destroy CoreActivity: onDestroy exits). */
    private static Activity last;
    /** The controller of the last launch's activity. */
    static org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    private Launcher() {
    }

    public static Activity launch() throws Exception {
        return launch(null);
    }

    /** Launches the launcher activity, with the extras/data of {@code extra} if given. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent extra) throws Exception {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Context app = RuntimeEnvironment.getApplication();
        // the phone's accelerometer (a shake opens the debug tools)
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            intent.fillIn(extra, Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION);
            if (extra.getExtras() != null) {
                intent.putExtras(extra.getExtras());
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (last != null) {
            // no longer gets the app's events, as if it had been destroyed
            org.greenrobot.eventbus.EventBus.getDefault().unregister(last);
        }
        // the previous launch's timers (Rx delays on its activity) stop, as in a new process
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        newRouter();
        controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        last = activity;
        waitFor(() -> loadedUrl(activity) != null, 15000);
        return activity;
    }

    /**
     * ARouter keeps its providers and its first Application in static fields: the previous launch's
     * providers stop (the mesh's unInit) and the router starts anew on this Application, as in a new
     * process.
     */
    static void newRouter() throws Exception {
        Class<?> warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse");
        java.lang.reflect.Field providers = warehouse.getDeclaredField("providers");
        providers.setAccessible(true);
        for (Object provider : ((java.util.Map<?, ?>) providers.get(null)).values()) {
            if (provider instanceof com.garnorex.serviceinterface.BleMeshService) {
                ((com.garnorex.serviceinterface.BleMeshService) provider).unInit();
            }
            if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(provider)) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(provider);
            }
        }
        java.lang.reflect.Method clear = warehouse.getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        for (String router : new String[]{"com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter"}) {
            java.lang.reflect.Field hasInit = Class.forName(router).getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
        com.alibaba.android.arouter.launcher.ARouter.init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, its clock keeping pace with real time (and lets the app's own threads work), until the condition holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    public static String loadedUrl(Activity activity) {
        WebView webView = webView(activity);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
