/*
 * Holds the integer identifiers of two array resources as compile-time constants.
 */
package com.garnorex;

public final class R$array {
    public static final int items = 2130903040;
    public static final int titles = 2130903041;

    private R$array() {
    }
}
