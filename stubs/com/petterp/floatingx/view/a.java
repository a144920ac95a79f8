/*
 * Stand-in for FloatingX's FxManagerView (library not served): the container the float view sits in.
 */
package com.petterp.floatingx.view;

import android.content.Context;
import android.widget.FrameLayout;

public class a extends FrameLayout {
    public a(Context context) {
        super(context);
    }
}
