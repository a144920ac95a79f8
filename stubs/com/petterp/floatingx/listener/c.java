/*
 * Stand-in for FloatingX's touch listener (library not served), under the names the app calls.
 */
package com.petterp.floatingx.listener;

import android.view.MotionEvent;

public interface c {
    boolean a(MotionEvent event, com.petterp.floatingx.view.a fxView);

    boolean b(MotionEvent event, com.petterp.floatingx.view.a fxView);

    void c();

    void d(MotionEvent event, float x, float y);

    void e();
}
