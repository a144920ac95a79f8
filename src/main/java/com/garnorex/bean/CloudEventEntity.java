/*
 * Each constructor fixes the row type. An event row holds its bean and an empty fold list. A fold
 * row holds a null bean and the very list it was given, so later changes to that list show in the
 * row.
 */
package com.garnorex.bean;

import com.garnorex.newui.repos.beans.EventListItemBean;

import java.util.ArrayList;
import java.util.List;

/** A row of the cloud event list: an event (type 0), or a fold (type 1) holding the events folded under it. */
public class CloudEventEntity {
    public static final int TYPE_EVENT = 0;
    public static final int TYPE_FOLD = 1;

    private final int itemType;
    private final EventListItemBean eventListItemBean;
    private final List<EventListItemBean> foldLists;

    public CloudEventEntity(EventListItemBean eventListItemBean) {
        this.itemType = TYPE_EVENT;
        this.eventListItemBean = eventListItemBean;
        // Empty rather than null, so getFoldLists can be iterated for either row type without a
        // check.
        this.foldLists = new ArrayList<>();
    }

    public CloudEventEntity(List<EventListItemBean> foldLists) {
        this.itemType = TYPE_FOLD;
        this.eventListItemBean = null;
        this.foldLists = foldLists;
    }

    public int getItemType() {
        return itemType;
    }

    public EventListItemBean getEventListItemBean() {
        return eventListItemBean;
    }

    public List<EventListItemBean> getFoldLists() {
        return foldLists;
    }
}
