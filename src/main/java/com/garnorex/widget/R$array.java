/*
 * Two named int constants, 0x7f030000 and 0x7f030001, in a holder class that cannot be
 * instantiated.
 */
package com.garnorex.widget;

public final class R$array {
    public static final int items = 0x7f030000;
    public static final int titles = 0x7f030001;

    private R$array() {
    }
}
