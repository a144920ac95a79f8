/*
 * Declares the calls through which cloud playback logic drives its screen: page index, time range,
 * page data, record list, selection, playing state and loading, empty and error states. The
 * interface itself keeps no state and fixes no order of calls.
 */
package com.garnorex.newui;

import com.garnorex.newui.cloud_play_back.repos.beans.LDSPageDataWrapBean;

import java.util.ArrayList;

public interface CloudPlaybackView {
    void setPageIndex(int pageIndex);

    void showRange(String msg, String localTime);

    /**
     * Receives the whole LDSPageDataWrapBean for a page, as opposed to the finer setters below.
     */
    void showPageData(LDSPageDataWrapBean pageDataWrapBean);

    void hideLoadingState();

    void showEmptyState();

    void showLoading();

    void showTimeRange(String timeRange);

    void showError(String errorText);

    void showStatus(String desc);

    /**
     * The raw ArrayList carries no element type, so callers and implementers must agree on it
     * outside the compiler; hasMore travels with the batch.
     */
    void updateRecordList(ArrayList list, boolean hasMore);

    void setSelected(boolean selected, String name);

    void hideEmptyState();

    void setPlaying(boolean isPlaying, String streamInfo);

    void showHint(String hint);

    void showDate(String date);

    void showFooter(String footer);

    void showDeviceName(String deviceName);

    void showSegment(String segmentInfo);

    void showChannel(String channel);

    void showEventTime(String eventTime);

    void showCaption(String caption);

}
