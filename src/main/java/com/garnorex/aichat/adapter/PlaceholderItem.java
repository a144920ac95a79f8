/*
 * Field-less entry of view type 7; create() returns a new instance.
 */
package com.garnorex.aichat.adapter;

public class PlaceholderItem extends AdapterItem {

    public static PlaceholderItem create() {
        return new PlaceholderItem();
    }

    @Override
    public int getViewType() {
        return 7;
    }
}
