/*
 * Entry of view type 6 describing one effect mode choice; create() sets mode, title and
 * description, leaving the cover url null and selected false.
 */
package com.garnorex.aichat.adapter;

import com.garnorex.aichat.http.EffectMode;

public class EffectModeItem extends AdapterItem {
    public EffectMode mode;
    public String title;
    public String description;
    public String coverUrl;
    public boolean selected;

    public static EffectModeItem create(EffectMode mode, String title, String desc) {
        EffectModeItem item = new EffectModeItem();
        item.title = title;
        item.mode = mode;
        item.description = desc;
        return item;
    }

    @Override
    public int getViewType() {
        return 6;
    }
}
