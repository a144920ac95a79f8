package com.garnorex.base.beans;

/**
 * Marker for beans whose fields are read and written by name (Gson), so they keep their names.
 */
public interface KeepClass {
}
