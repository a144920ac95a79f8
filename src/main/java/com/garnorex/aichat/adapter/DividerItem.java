/*
 * Field-less entry of view type 2; create() just returns a new instance.
 */
package com.garnorex.aichat.adapter;

public class DividerItem extends AdapterItem {

    public static DividerItem create() {
        return new DividerItem();
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
