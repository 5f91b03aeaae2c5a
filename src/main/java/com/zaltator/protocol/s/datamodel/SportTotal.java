package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * A day's totals reported by the K6 watch, one row a day.
 */
public class SportTotal extends LitePalSupport {

    /** "yyyy-MM-dd" */
    private String date;
    /** Start of the day, seconds since the epoch (column "startime"). */
    private long starTime;
    private int walkSteps;
    /** Metres. */
    private int distance;
    /** cal (kcal * 1000). */
    private int calories;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public void setWalkSteps(int walkSteps) {
        this.walkSteps = walkSteps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }
}
