package com.garnorex.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities, most recently resumed last. The application feeds it from its
 * ActivityLifecycleCallbacks; activities are held weakly.
 */
public class ActivityStackManager {

    private static final String AI_CHAT_ACTIVITY = "com.garnorex.aichat.activity.AIChatActivity";

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /** Set by the main screen: true between its onResume and onPause. */
    public volatile boolean foreground = false;

    private final List<WeakReference<Activity>> stack = new ArrayList<>();
    private WeakReference<WebView> mainWebView = new WeakReference<>(null);
    /**
     * False while a screen opened from outside the main screen (a widget) is in front; the main
     * screen then ignores live-view events and native pages open no web page. Back to true when
     * the main screen resumes.
     */
    private volatile boolean active = true;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    private ActivityStackManager() {
    }

    public synchronized void onActivityCreated(Activity activity) {
        remove(activity);
        stack.add(new WeakReference<>(activity));
    }

    public synchronized void onActivityResumed(Activity activity) {
        remove(activity);
        stack.add(new WeakReference<>(activity));
        if (isMain(activity)) {
            active = true;
        }
    }

    public synchronized void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    /** The activity on top, or null when none is alive. */
    public synchronized Activity getTopActivity() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Same as getTopActivity(). */
    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public void setMainWebView(WebView webView) {
        mainWebView = new WeakReference<>(webView);
    }

    /** The main screen's web view (the page), or null before it is made. */
    public WebView getMainWebView() {
        return mainWebView.get();
    }

    /** True when the top activity is the one showing the main web view. */
    public boolean isMainActivity() {
        return isMain(getTopActivity());
    }

    /** True when the top activity shows a web view. */
    public boolean isWebViewPage() {
        Activity top = getTopActivity();
        return top != null && top.getWindow() != null && hasWebView(top.getWindow().getDecorView());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Same as setActive(boolean). */
    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    public boolean isNavigationBlocked() {
        return !active;
    }

    /** The AI chat screen's class, or null when the app has none. */
    public Class<?> getAiChatActivityClass() {
        try {
            return Class.forName(AI_CHAT_ACTIVITY);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean isMain(Activity activity) {
        WebView webView = mainWebView.get();
        return activity != null && webView != null && webView.getContext() == activity;
    }

    private void remove(Activity activity) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a == null || a == activity) {
                stack.remove(i);
            }
        }
    }

    private static boolean hasWebView(View view) {
        if (view instanceof WebView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasWebView(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
