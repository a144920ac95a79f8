/*
 * Plain value for one row in an ItemsGroup; the constructor sets all four fields and checks none
 * of them.
 */
package com.garnorex.aichat.adapter;

public class ItemData {
    public String title;
    public String subtitle;
    public int count;
    public boolean selected;
    public ItemData(String title, String subtitle, int count, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.count = count;
        this.selected = selected;
    }
}
