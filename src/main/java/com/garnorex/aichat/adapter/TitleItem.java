/*
 * Entry of view type 5 carrying one title string, set by create().
 */
package com.garnorex.aichat.adapter;

public class TitleItem extends AdapterItem {
    public String title;

    public static TitleItem create(String title) {
        TitleItem item = new TitleItem();
        item.title = title;
        return item;
    }

    @Override
    public int getViewType() {
        return 5;
    }
}
