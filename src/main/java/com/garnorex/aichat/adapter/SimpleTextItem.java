/*
 * Entry of view type 1 for one line of text; the private constructor means instances come only
 * from create(), which sets just the text.
 */
package com.garnorex.aichat.adapter;

public class SimpleTextItem extends AdapterItem {
    public String text;
    public boolean selected;
    public String extra;

    private SimpleTextItem() {

    }

    public static SimpleTextItem create(String text) {
        SimpleTextItem item = new SimpleTextItem();
        item.text = text;
        return item;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
