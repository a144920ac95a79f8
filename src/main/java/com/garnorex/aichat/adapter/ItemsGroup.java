/*
 * Entry of view type 9 holding a group of ItemData rows and their source control data.
 */
package com.garnorex.aichat.adapter;

import java.util.ArrayList;
import java.util.List;

public class ItemsGroup extends AdapterItem {
    public List<com.garnorex.aichat.aicontrol.AiControlData> source;
    public List<ItemData> items = new ArrayList<>();

    @Override
    public int getViewType() {
        return 9;
    }

    /**
     * Copies into its own list, so later changes to the argument don't show here and null just
     * empties it.
     */
    public ItemsGroup setItems(List<ItemData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }
}
