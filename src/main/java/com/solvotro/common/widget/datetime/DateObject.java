package com.solvotro.common.widget.datetime;

/** A date as year, month (1-12) and day; the week argument is not kept. */
public class DateObject {
    private final int year, month, day;

    public DateObject(int year, int month, int day, int week) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }
}
