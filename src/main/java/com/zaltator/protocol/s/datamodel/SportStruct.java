package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * One workout recorded by the K6 watch.
 */
public class SportStruct extends LitePalSupport {

    /** "yyyy-MM-dd" */
    private String date;
    /** 0x02 biking, 0x05 running, 0x07 walking, 0x0A badminton, 0x0B basketball, 0x0E football,
     *  0x0F climbing, 0x10 ping-pong (ExerciseUtility.S_exerciseName). */
    private int sport_type;
    /** Seconds since the epoch. */
    private long startTime;
    /** Seconds. */
    private int duration;
    private int steps;
    /** Metres. */
    private int distance;
    /** cal (kcal * 1000). */
    private int calories;
    private int averHeart;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSport_type() {
        return sport_type;
    }

    public void setSport_type(int sport_type) {
        this.sport_type = sport_type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSteps() {
        return steps;
    }

    /** Same as getSteps. */
    public int getStep() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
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

    public int getAverHeart() {
        return averHeart;
    }

    public void setAverHeart(int averHeart) {
        this.averHeart = averHeart;
    }
}
