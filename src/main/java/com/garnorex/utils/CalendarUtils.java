/*
 * Builds month views for a calendar grid from CalendarData values with a 1-based month and a
 * weekday from 0 to 6, where 0 is Sunday. buildCalendarGrid lists the month's days, then pads the
 * front with the last days of the previous month and the back with the first days of the next, so
 * the grid starts on Sunday and ends on Saturday. groupByWeek cuts that list into rows of seven,
 * and findWeekIndex finds the row holding a given day. java.util.Calendar is used only for the
 * weekday of a month's first day; the other helpers compute day steps, month steps and month
 * lengths directly.
 */
package com.garnorex.utils;

import com.garnorex.bean.CalendarData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CalendarUtils {

    /**
     * 当期月份天数
     */
    private static int daysInMonthCache;
    /**
     * 月开始星期
     */
    private static int firstWeekdayCache;

    /**
     * 前一天
     */
    public static CalendarData previousDay(CalendarData day) {
        // The weekday steps back one, wrapping from 0 to 6, independent of the date fields.
        CalendarData data = new CalendarData();
        data.week = previousWeekday(day.week);
        CalendarData month = previousMonth(day);
        // On the first of a month the result is the last day of the previous month, including the
        // year change: day 1 of month 1 becomes day 31 of month 12 of the year before.
        if (day.day == 1) {

            data.day = daysInMonth(month);
            data.month = month.month;
            data.year = month.year;
        } else {
            data.day = day.day - 1;
            data.month = day.month;
            data.year = day.year;
        }
        return data;
    }

    /**
     * 下天
     */
    public static CalendarData nextDay(CalendarData day) {

        CalendarData data = new CalendarData();
        // The next month is computed up front but only used when day is the last of its month.
        CalendarData month = nextMonth(day);
        data.week = nextWeekday(day.week);
        if (day.day == daysInMonth(day)) {
            data.day = 1;
            data.month = month.month;
            data.year = month.year;
        } else {
            data.day = day.day + 1;
            data.month = day.month;
            data.year = day.year;
        }
        return data;
    }

    /**
     * 获取一个月有多少天
     */
    public static int daysInMonth(CalendarData day) {

        // Each result is also written to the shared static field, so every call overwrites the
        // value left by the previous one.
        switch (day.month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonthCache = 31;
                break;
            // 2月给初始值
            case 2:
                if (isLeapYear(day.year)) {
                    daysInMonthCache = 29;
                } else {
                    daysInMonthCache = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonthCache = 30;
                break;
        }
        return daysInMonthCache;
    }

    /**
     * 前一个月
     */
    public static CalendarData previousMonth(CalendarData day) {
        CalendarData data = new CalendarData();
        // The day is copied unchanged, so the result can hold a day that does not exist in the new
        // month, such as 31 in month 11. Callers here only read its month and year.
        if (day.month == 1) {
            data.month = 12;
            data.year = day.year - 1;
            data.day = day.day;
        } else {
            data.month = day.month - 1;
            data.year = day.year;
            data.day = day.day;
        }
        return data;
    }

    /**
     * 后一月
     */
    public static CalendarData nextMonth(CalendarData day) {
        CalendarData data = new CalendarData();
        if (day.month == 12) {
            data.month = 1;
            data.year = day.year + 1;
            data.day = day.day;
        } else {
            data.month = day.month + 1;
            data.year = day.year;
            data.day = day.day;
        }
        return data;
    }

    /**
     * 查找星期索引
     */
    public static int findWeekIndex(
            Map<Integer, List<CalendarData>> daysGroupByWeek, CalendarData day) {
        // The index counts entries in the map's iteration order, so with the LinkedHashMap from
        // groupByWeek it equals the week row number.
        int index = -1;
        Iterator<Map.Entry<Integer, List<CalendarData>>> iterator = daysGroupByWeek.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<CalendarData>> map = iterator.next();
            index = index + 1;
            List<CalendarData> days = map.getValue();

            for (int i = 0; i < days.size(); i++) {
                // Matches on day and month only; the year is not compared.
                if (days.get(i).day == day.day
                        && days.get(i).month == day.month) {
                    // 刚刚选择的日期的索引
                    return index;
                }
            }
        }
        // A day found in no row falls back to row 0, not -1.
        return 0;
    }

    public static int previousWeekday(int weekday) {
        if (weekday == 0) {
            return 6;
        } else {
            return weekday - 1;
        }

    }

    public static int nextWeekday(int weekday) {
        if (weekday == 6) {
            return 0;
        } else {
            return weekday + 1;
        }

    }

    /**
     * 计算多去几天
     */
    public static int leadingDayCount(CalendarData day) {
        // The weekday before the first of the next month is the weekday of this month's last day:
        // if the next month starts on Friday (5), this returns 4 (Thursday).
        return previousWeekday(firstWeekdayOfMonth(nextMonth(day)));
    }

    /**
     * 月第一天是星期几
     */
    public static int firstWeekdayOfMonth(CalendarData day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
        // subtracting 1 gives 0 to 6 with Sunday as 0.
        calendar.set(day.year, day.month - 1, 1);
        firstWeekdayCache = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekdayCache;


    }

    /**
     * 绑定月日期
     */
    public static List<CalendarData> buildMonthDays(CalendarData day) {
        List<CalendarData> days = new ArrayList<CalendarData>();
        int length = daysInMonth(day);
        for (int i = 0; i < length; i++) {
            days.add(new CalendarData(day.year, day.month, i + 1));
        }
        return days;
    }

    /**
     * 绑定日期方格
     */
    public static List<CalendarData> buildCalendarGrid(CalendarData day) {

        List<CalendarData> totalDays = new ArrayList<CalendarData>();

        int firstDay = firstWeekdayOfMonth(day);
        int leadingDay = leadingDayCount(day);

        totalDays.addAll(buildMonthDays(day));

        // Prepends firstDay days, each built from the current head of the list. A month starting
        // on Wednesday (3) gains the last three days of the previous month, Sunday to Tuesday.
        for (int i = 0; i < firstDay; i++) {
            CalendarData firstDate = totalDays.get(0);
            CalendarData aheadDay = previousDay(firstDate);

            aheadDay.isLastMonthDay = true;

            totalDays.add(0, aheadDay);
        }

        // Appends 6 - leadingDay days so the last row ends on Saturday (6). A month ending on
        // Thursday (4) gains two days, and one ending on Saturday gains none. With the front
        // padding, the list length is always a multiple of seven.
        for (int j = 0; j < 6 - leadingDay; j++) {
            CalendarData lastDate = totalDays.get(totalDays.size() - 1);
            CalendarData tailAfter = nextDay(lastDate);

            tailAfter.isNextMonthDay = true;
            totalDays.add(tailAfter);
        }

        return totalDays;
    }

    /**
     * 根据周分配天
     */
    public static Map<Integer, List<CalendarData>> groupByWeek(
            List<CalendarData> totalDays) {

        Map<Integer, List<CalendarData>> result = new LinkedHashMap<Integer, List<CalendarData>>();
        // Integer division would drop a remainder, but a list from buildCalendarGrid always holds
        // whole weeks.
        int totalWeeks = totalDays.size() / 7;

        for (int i = 0; i < totalWeeks; i++) {
            List<CalendarData> weekdays = new ArrayList<CalendarData>();

            int startIndex = i * 7;
            int endIndex = startIndex + 7;

            for (int j = startIndex; j < endIndex; j++) {
                weekdays.add(totalDays.get(j));
                // put runs once per day with the same list, so each week key ends up mapped to its
                // seven days.
                result.put(i, weekdays);
            }
        }

        return result;
    }

    public static boolean isLeapYear(int year) {
        // Century years are leap years only when divisible by 400 (2000 is, 1900 is not); other
        // years are leap years when divisible by 4.
        if ((year % 100 == 0) && (year % 400 == 0)) {
            return true;
        } else if ((year % 100 != 0) && (year % 4 == 0)) {
            return true;
        } else {
            return false;
        }
    }

}
