/*
 * Stand-in for FloatingX (library not served), under the names the app calls: f(helper) installs
 * the float view, a() is its control (show, hide, a() = is shown). The view is added to the content
 * of the activity of the helper's class while that activity is resumed.
 */
package com.petterp.floatingx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Keeps a single control for the whole process, and each call to f replaces it after hiding the
 * old view and unregistering its lifecycle callbacks; the library can keep several at once, one
 * per tag.
 */
public class a {
    private static Control control;

    public static Control f(com.petterp.floatingx.assist.helper.a helper) {
        if (control != null) {
            control.hide();
            control.helper.application.unregisterActivityLifecycleCallbacks(control.callbacks);
        }
        control = new Control(helper);
        helper.application.registerActivityLifecycleCallbacks(control.callbacks);
        return control;
    }

    public static Control a() {
        if (control == null) {
            throw new IllegalStateException("FloatingX not installed");
        }
        return control;
    }

  public static class Control {
    private final com.petterp.floatingx.assist.helper.a helper;
    private boolean shown;
    private Activity host;

    private Control(com.petterp.floatingx.assist.helper.a helper) {
        this.helper = helper;
    }

    public boolean a() {
        return shown && helper.layoutView.getParent() != null;
    }

    public void show() {
        shown = true;
        attach(resumedActivity());
    }

    public void hide() {
        shown = false;
        detach();
    }

    private void attach(Activity activity) {
        if (!shown || activity == null || !activity.getClass().getName().equals(helper.activityClassName)) {
            return;
        }
        detach();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, helper.gravity.value);
        lp.setMargins(helper.margin, helper.margin, helper.margin, helper.margin);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(helper.layoutView, lp);
        host = activity;
    }

    private void detach() {
        if (helper.layoutView.getParent() instanceof ViewGroup) {
            ((ViewGroup) helper.layoutView.getParent()).removeView(helper.layoutView);
        }
        host = null;
    }

    /** The activity on top now: the framework's record of the activity that isn't paused. */
    private static Activity resumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                paused.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    Field activity = record.getClass().getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(record);
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            attach(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == host) {
                detach();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
  }
}
