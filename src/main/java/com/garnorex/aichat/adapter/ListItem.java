/*
 * Entry of view type 8 for a list of strings; create() stores the given list itself, not a copy.
 */
package com.garnorex.aichat.adapter;

import java.util.List;

public class ListItem extends AdapterItem {
    public List<String> items;

    public static ListItem create(List<String> items) {
        ListItem item = new ListItem();
        item.items = items;
        return item;
    }

    @Override
    public int getViewType() {
        return 8;
    }
}
