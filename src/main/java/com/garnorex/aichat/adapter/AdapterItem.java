/*
 * Base for list entries; each subclass returns the view type number an adapter uses.
 */
package com.garnorex.aichat.adapter;

public abstract class AdapterItem {
    public abstract int getViewType();
}
