/*
 * Stand-in for FloatingX's app-wide helper and its builder (library not served), under the names
 * the app calls: the float view, the one activity class it shows in, its gravity and margin.
 */
package com.petterp.floatingx.assist.helper;

import android.app.Application;
import android.view.View;

import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.listener.c;

public class a {
    public Application application;
    public View layoutView;
    public String activityClassName;
    public FxGravity gravity = FxGravity.DEFAULT;
    public FxDisplayMode displayMode = FxDisplayMode.Normal;
    public int margin;
    public c touchListener;
    public String tag;

    public static a_2 j() {
        return new a_2();
    }

    public static class a_2 {
        private final a helper = new a();

        /** Whether the view may be dragged to the edges: ClickOnly keeps it in place here. */
        public a_2 u(boolean enable) {
            return this;
        }

        /** The activity class the float view shows in. */
        public a_2 q(String activityClassName) {
            helper.activityClassName = activityClassName;
            return this;
        }

        public a_2 t(Application application) {
            helper.application = application;
            return this;
        }

        public a_2 k(View view) {
            helper.layoutView = view;
            return this;
        }

        public a_2 f(int margin) {
            helper.margin = margin;
            return this;
        }

        public a_2 j(FxGravity gravity) {
            helper.gravity = gravity;
            return this;
        }

        public a_2 e(FxDisplayMode mode) {
            helper.displayMode = mode;
            return this;
        }

        public a_2 p(c listener) {
            helper.touchListener = listener;
            return this;
        }

        /** Whether the float view is shown app-wide; tag names it. */
        public a_2 i(boolean enable, String tag) {
            helper.tag = tag;
            return this;
        }

        public a r() {
            return helper;
        }
    }
}
