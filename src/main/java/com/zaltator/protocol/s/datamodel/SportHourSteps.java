package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * The steps of each hour of a day from the K6 watch, one row a day.
 */
public class SportHourSteps extends LitePalSupport {

    public static final int HOURS = 24;

    /** "yyyy-MM-dd" */
    private String date;
    private int[] hourSteps = new int[HOURS];

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /** 24 values, index 0 is 00:00-01:00. */
    public int[] getHourStepsArray() {
        return hourSteps;
    }

    public void setHourSteps(int hour, int steps) {
        hourSteps[hour] = steps;
    }
}
