/*
 * Stand-in for the TopSnackbar library's BaseTransientBottomBar (com.mengpeng.snackbar, not served), under
 * its obfuscated names: the callback type `k` a bar tells when it is shown and dismissed.
 */
package com.mengpeng.snackbar;

public class BaseTransientBottomBar {
    public abstract static class k {
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onShown(TopSnackbar bar) {
        }

        public void onDismissed(TopSnackbar bar, int event) {
        }
    }
}
