package com.zaltator.protocol.s.datamodel;

import org.litepal.crud.LitePalSupport;

/**
 * A day's heart rate from the K6 watch, one row a day: 144 ten-minute slots (0 where nothing was
 * measured) and their lowest, highest and average non-zero values.
 */
public class HeartDeatils extends LitePalSupport {

    public static final int SLOTS = 144;

    /** "yyyy-MM-dd" */
    public String date;
    public int lowestHeart;
    public int highestHeart;
    public int averHeart;
    private int[] staticHearts = new int[SLOTS];

    public String getDate() {
        return date;
    }

    /** 144 values, slot i covers minutes i*10 .. i*10+9 of the day. */
    public int[] getStaticHearts() {
        return staticHearts;
    }

    /** Puts a sample into its slot and recomputes lowest, highest and average. */
    public void putHeart(int minuteOfDay, int heart) {
        staticHearts[minuteOfDay / 10] = heart;
        int low = 0, high = 0, sum = 0, count = 0;
        for (int value : staticHearts) {
            if (value <= 0) {
                continue;
            }
            if (low == 0 || value < low) {
                low = value;
            }
            if (value > high) {
                high = value;
            }
            sum += value;
            count++;
        }
        lowestHeart = low;
        highestHeart = high;
        averHeart = count == 0 ? 0 : sum / count;
    }

    /** The latest measured value of the day, 0 when none. */
    public int getLastHeart() {
        for (int i = staticHearts.length - 1; i >= 0; i--) {
            if (staticHearts[i] > 0) {
                return staticHearts[i];
            }
        }
        return 0;
    }
}
