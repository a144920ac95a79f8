/*
 * Static map helpers: a longitude-based time zone label, Gson parsing of a JSON object string, and
 * a process-wide double-click check.
 */
package com.garnorex.serviceimpl.map;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

public abstract class MapUtils {

    //按经度估算时区，每15度一个时区
    public static String formatTimeZone(double longitude) {
        // Rounds to 15-degree zones: 116.4 gives "GMT+8" and -73.9 gives "GMT-5", where the minus
        // sign comes from the number.
        long timeZoneOffset = Math.round(longitude / 15);
        if(timeZoneOffset >= 0){
            return "GMT+" + timeZoneOffset;
        }else{
            return "GMT" + timeZoneOffset;
        }
    }


    public static LinkedTreeMap parseJsonMap(String data){
        if(TextUtils.isEmpty(data)){return null;}

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        LinkedTreeMap linkedTreeMap = gson.fromJson(data, LinkedTreeMap.class);
        return linkedTreeMap;
    }

    /**
     * Shared by all callers, so taps from any two places within 800 ms count.
     */
    private static long lastClickTime;
    public static boolean isDoubleClick(){
        //点击时间及上次点击时间小于800，产生双击
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            lastClickTime = time;
            return true;
        }
        // Updated in both branches, so continued rapid taps keep returning true.
        lastClickTime = time;
        return false;
    }
}
