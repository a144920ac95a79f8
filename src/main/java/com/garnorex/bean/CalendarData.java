package com.garnorex.bean;

/**
 * One cell of a month grid (CalendarUtils): year, month 1–12, day of month, weekday 0–6 (0 = Sunday),
 * and whether the cell belongs to the month before or after.
 */
public class CalendarData {

    public int year;
    public int month;
    public int day;
    public int week;
    public boolean isLastMonthDay;
    public boolean isNextMonthDay;

    public CalendarData() {
    }

    public CalendarData(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
