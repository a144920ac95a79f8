/*
 * Carries one camera event for a list, plus two kinds of placeholder rows built by the static
 * factories. Real events keep isDataItem true. buildNotDataItem clears that flag, and
 * buildSeeAllSeat also marks the row as the "see all" entry.
 */
package com.garnorex.widget.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IpcEvent  implements Serializable {

    public List<String> eventDescList = new ArrayList<>();
    public List<String> eventCodeList = new ArrayList<>();
    public String picUrl;
    public long eventTime;
    public String deviceId = "";
    public String eventUuid = "";
    public boolean isSeeAllItem = false;
    public boolean isDataItem = true;

    public static IpcEvent buildNotDataItem() {
        IpcEvent ipcEvent = new IpcEvent();
        ipcEvent.isDataItem = false;
        return ipcEvent;
    }
    public static IpcEvent buildSeeAllSeat() {
        IpcEvent ipcEvent = new IpcEvent();
        ipcEvent.isSeeAllItem = true;
        ipcEvent.isDataItem = false;
        return ipcEvent;
    }

    /**
     * Reads eventTime as epoch milliseconds in the default time zone with US AM/PM text; for
     * example, 2:30 PM on 7 March gives "02:30 PM 07/03".
     */
    public String formatEventTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd/MM", Locale.US);
        Date date = new Date(eventTime);
        return sdf.format(date);
    }

    @Override
    public String toString() {
        return "IPCEvent{" +
                "eventDescList=" + eventDescList +
                ",eventCodeList=" + eventCodeList +
                ", picUrl='" + picUrl + '\'' +
                ", eventTime=" + eventTime +
                ", isSeeAllItem=" + isSeeAllItem +
                '}';
    }
}
