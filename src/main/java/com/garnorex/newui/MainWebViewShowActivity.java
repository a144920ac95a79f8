package com.garnorex.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.garnorex.base.jsbridge2.WVJBWebView;
import com.garnorex.serviceinterface.event.OnActivityResultEvent;

import org.greenrobot.eventbus.EventBus;

import smarthome.manager.AppManager;

/**
 * Shows the main web view over native screens (H5Navigator: the page is first told to push the
 * target page, then this screen opens). The main screen lends its web view: it is moved here and
 * released again when this screen closes; the main screen puts it back when it resumes.
 * Activity results of pickers opened from here go to the main screen, which owns the bridge.
 */
public class MainWebViewShowActivity extends AppCompatActivity {

    private FrameLayout root;
    private WVJBWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        webView = AppManager.getInstance().getMainWebView();
        if (webView == null) {
            finish();
            return;
        }
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setVisibility(android.view.View.VISIBLE);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Back leaves the pushed page: the page goes back and this screen closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new OnActivityResultEvent(requestCode, resultCode, data));
    }

    @Override
    protected void onDestroy() {
        if (webView != null && webView.getParent() == root) {
            root.removeView(webView);
        }
        webView = null;
        super.onDestroy();
    }
}
