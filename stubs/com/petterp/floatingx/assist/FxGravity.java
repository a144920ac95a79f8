/*
 * Stand-in for FloatingX's FxGravity (library not served): where the float view sits.
 */
package com.petterp.floatingx.assist;

import android.view.Gravity;

public enum FxGravity {
    DEFAULT(Gravity.START | Gravity.TOP),
    RIGHT_OR_BOTTOM(Gravity.END | Gravity.BOTTOM);

    public final int value;

    FxGravity(int value) {
        this.value = value;
    }
}
