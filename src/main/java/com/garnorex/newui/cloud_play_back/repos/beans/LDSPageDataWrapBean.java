package com.garnorex.newui.cloud_play_back.repos.beans;

import java.util.ArrayList;

/**
 * One page of the cloud's playback records: its index, the records and whether more follow.
 */
public class LDSPageDataWrapBean extends LDSBaseBean {
    public int pageIndex;
    public boolean hasMore;
    public ArrayList list;
}
