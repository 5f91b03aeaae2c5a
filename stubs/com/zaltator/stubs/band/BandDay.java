/*
 * Stand-in for the fitness band's stored records of one day (part of the stand-in band,
 * StandInBand): steps per hour, heart rate every ten minutes, the night's sleep stages minute by
 * minute and the day's exercises, generated from a seed.
 */
package com.zaltator.stubs.band;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class BandDay {

    /** Stride used for distance: 0.7 m a step. */
    public static final int STRIDE_CM = 70;

    public int year, month, day;

    /** Steps in each hour, 0..23. */
    public final int[] hourlySteps = new int[24];

    /** Heart rate every ten minutes from 0:00 (144 samples), 0 where not worn. */
    public final int[] heart = new int[144];

    /**
     * Sleep stage of each minute from 20:00 the evening before to 12:00 (960 minutes):
     * 0 none, 1 deep, 2 light, 3 awake.
     */
    public final int[] sleep = new int[960];

    public final List<Exercise> exercises = new ArrayList<>();

    public static class Exercise {
        public int mode;
        public int startHour, startMinute, minutes;
        public int steps, distanceMeters, calories;
        public int maxSpm, averSpm;
        public int[] hearts;

        public int endHour() {
            return (startHour * 60 + startMinute + minutes) / 60;
        }

        public int endMinute() {
            return (startHour * 60 + startMinute + minutes) % 60;
        }

        public int maxHeart() {
            int max = 0;
            for (int h : hearts) max = Math.max(max, h);
            return max;
        }

        public int averHeart() {
            int sum = 0;
            for (int h : hearts) sum += h;
            return hearts.length == 0 ? 0 : sum / hearts.length;
        }
    }

    static BandDay generate(Calendar date, Random random) {
        BandDay d = new BandDay();
        d.year = date.get(Calendar.YEAR);
        d.month = date.get(Calendar.MONTH) + 1;
        d.day = date.get(Calendar.DAY_OF_MONTH);

        // A brisk walk at 18:00 and, every other day, a run at 7:00.
        Exercise walk = exercise(random, 1, 18, 0, 30, 105, 95);
        d.exercises.add(walk);
        if (d.day % 2 == 0) {
            d.exercises.add(0, exercise(random, 7, 7, 0, 20, 150, 135));
        }

        for (int h = 7; h < 23; h++) {
            d.hourlySteps[h] = 150 + random.nextInt(700);
        }
        for (Exercise e : d.exercises) {
            d.hourlySteps[e.startHour] += e.steps;
        }

        for (int i = 0; i < 144; i++) {
            int minute = i * 10;
            int base = minute < 7 * 60 || minute >= 23 * 60 ? 55 : 70;
            d.heart[i] = base + random.nextInt(15);
            for (Exercise e : d.exercises) {
                int start = e.startHour * 60 + e.startMinute;
                if (minute >= start && minute < start + e.minutes)
                    d.heart[i] = e.hearts[minute - start];
            }
        }

        // Asleep from 23:00 (minute 180) to 7:00 (minute 660): light and deep phases, a short
        // wake in the middle.
        int minute = 180;
        boolean deep = false;
        while (minute < 660) {
            int length = deep ? 40 + random.nextInt(30) : 30 + random.nextInt(30);
            for (int m = minute; m < Math.min(minute + length, 660); m++) {
                d.sleep[m] = deep ? 1 : 2;
            }
            minute += length;
            deep = !deep;
        }
        for (int m = 420; m < 425; m++) {
            d.sleep[m] = 3;
        }
        return d;
    }

    private static Exercise exercise(Random random, int mode, int hour, int minute, int minutes,
                                     int heartBase, int spm) {
        Exercise e = new Exercise();
        e.mode = mode;
        e.startHour = hour;
        e.startMinute = minute;
        e.minutes = minutes;
        e.hearts = new int[minutes];
        int steps = 0, maxSpm = 0;
        for (int i = 0; i < minutes; i++) {
            e.hearts[i] = heartBase + random.nextInt(15);
            int s = spm + random.nextInt(10);
            maxSpm = Math.max(maxSpm, s);
            steps += s;
        }
        e.steps = steps;
        e.maxSpm = maxSpm;
        e.averSpm = steps / minutes;
        e.distanceMeters = steps * STRIDE_CM / 100;
        e.calories = steps / 20;
        return e;
    }

    public int totalSteps() {
        int sum = 0;
        for (int s : hourlySteps) sum += s;
        return sum;
    }

    public int distanceMeters() {
        return totalSteps() * STRIDE_CM / 100;
    }

    public int calories() {
        return totalSteps() / 25;
    }

    public int exerciseMinutes() {
        int sum = 0;
        for (Exercise e : exercises) sum += e.minutes;
        return sum;
    }

    public int sleepMinutes(int stage) {
        int count = 0;
        for (int s : sleep) if (s == stage) count++;
        return count;
    }

    public int totalSleepMinutes() {
        return sleepMinutes(1) + sleepMinutes(2);
    }

    /** First and last minute (from 20:00) spent asleep or awake in bed, -1 if none. */
    public int sleepStart() {
        for (int m = 0; m < sleep.length; m++) if (sleep[m] != 0) return m;
        return -1;
    }

    public int sleepEnd() {
        for (int m = sleep.length - 1; m >= 0; m--) if (sleep[m] != 0) return m + 1;
        return -1;
    }

    public int latestHeart() {
        for (int i = heart.length - 1; i >= 0; i--) if (heart[i] != 0) return heart[i];
        return 0;
    }

    public int highestHeart() {
        int max = 0;
        for (int h : heart) max = Math.max(max, h);
        return max;
    }

    public int lowestHeart() {
        int min = 0;
        for (int h : heart) if (h != 0 && (min == 0 || h < min)) min = h;
        return min;
    }

    public int averHeart() {
        int sum = 0, count = 0;
        for (int h : heart) if (h != 0) { sum += h; count++; }
        return count == 0 ? 0 : sum / count;
    }
}
