/*
 * Stand-in for vectorchildfinder's VectorDrawableCompat (library not served), under its obfuscated names:
 * only the path type `b` that the radar's foot view holds.
 */
package com.devs.vectorchildfinder;

public class VectorDrawableCompat {
    /** A path of a vector drawable. */
    public static class b {
    }
}
