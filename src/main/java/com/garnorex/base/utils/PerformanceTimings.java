/*
 * Holds one process-wide table of startup timing strings and turns them into a JSON array, each
 * paired with a fixed label. Other code fills timeArray by index. getStartTimeJson pairs each slot
 * with its label in a TimingEntry and collects entry.toJson().
 */
package com.garnorex.base.utils;

import com.garnorex.base.beans.TimingEntry;

import org.json.JSONArray;

public enum  PerformanceTimings {
    INSTANCE ;
    /**
     * Slot i is the time for messageArray[i]; a slot never set stays null.
     */
    public String[] timeArray = new String[8] ;
    private String[] messageArray = {
            "Native main start",
            "App launch end",
            "WebView component render start",
            "WebView component render end",
            "WebView navigation URL",
            "JSBridge server end",
            "JSBridge server start" ,
            "Web call didRender"
    } ;
    public String getStartTimeJson(){
        JSONArray  jsonArray = new JSONArray() ;
        for (int i = 0; i < messageArray.length; i++) {
            TimingEntry entry  = new TimingEntry(timeArray[i] , messageArray[i]) ;
            jsonArray.put(entry.toJson()) ;
        }
        return jsonArray.toString() ;
    }
}
