package com.garnorex.base.ui;

import android.widget.Toast;

import timber.log.Timber;

/**
 * Base of the screens that host fragments; the same life cycle as BaseActivity (getLayoutId,
 * initService, initData, init).
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    /** Writes a line to the log under the screen's name. */
    protected void printLog(String message) {
        Timber.tag(getClass().getSimpleName()).i(message);
    }

    /** Reads the launch extras; runs before init, as initData. */
    protected void readIntentExtras() {
    }

    @Override
    protected void initData() {
        readIntentExtras();
    }

    /** Writes a line to the log of the screens. */
    protected static void log(String message) {
        Timber.tag("BaseFragmentActivity").i(message);
    }

    protected void logDebug(String message) {
        Timber.tag(getClass().getSimpleName()).d(message);
    }

    /** Shows a short message to the user. */
    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
