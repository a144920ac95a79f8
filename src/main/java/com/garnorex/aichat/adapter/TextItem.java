/*
 * Entry of view type 14 holding three strings set by create(), the only way to build one since the
 * constructor is private; count, label and entries are left for direct assignment.
 */
package com.garnorex.aichat.adapter;

import java.util.List;

public class TextItem extends AdapterItem {
    public String first;
    public String second;
    public String third;
    public int count;
    public String label;
    public List entries;

    private TextItem() {

    }

    public static TextItem create(String first, String second, String third) {
        TextItem item = new TextItem();
        item.first = first;
        item.second = second;
        item.third = third;
        return item;
    }

    @Override
    public int getViewType() {
        return 14;
    }
}
