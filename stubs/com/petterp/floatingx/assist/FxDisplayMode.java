/*
 * Stand-in for FloatingX's FxDisplayMode (library not served): ClickOnly keeps the float view in place.
 */
package com.petterp.floatingx.assist;

public enum FxDisplayMode {
    Normal, ClickOnly
}
