package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// A day's totals, read with 0x89 / T|0x00 (16 bytes, little-endian; the first 10 bytes as
// BHTestServer.createTodayTotalInfo builds them):
// 0: year (2) | 2: month (1) | 3: day (1) | 4: distance in metres (2) | 6: calories in kcal (2) |
// 8: steps (2) | 10: exercise minutes (2) | 12: sleep minutes (2) | 14: latest heart rate (1) |
// 15: reserved (1)

@SuppressWarnings("WeakerAccess")
public class BHTotalSportInfo extends BaseSportInfo
{
    public int year;
    public int month;
    public int day;
    public int todayDistance;
    public int todayCalories;
    public int todaySteps;
    public int todayExerciseMinutes;
    public int todaySleepMinutes;
    public int latesHeart;

    /**
     * On a short payload the fields read before the underflow keep their new values.
     */
    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            year = UInt16.toInt(buffer.getShort());
            month = UInt8.toInt(buffer.get());
            day = UInt8.toInt(buffer.get());
            todayDistance = UInt16.toInt(buffer.getShort());
            todayCalories = UInt16.toInt(buffer.getShort());
            todaySteps = UInt16.toInt(buffer.getShort());
            todayExerciseMinutes = UInt16.toInt(buffer.getShort());
            todaySleepMinutes = UInt16.toInt(buffer.getShort());
            latesHeart = UInt8.toInt(buffer.get());
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public float getDistanceInKm()
    {
        return todayDistance / 1000f;
    }

    /**
     * Steps as a fraction of stepsGoal (1 = goal reached); 0 when there is no goal.
     */
    public float getStepsArchivedPercent(int stepsGoal)
    {
        if (stepsGoal <= 0)
        {
            return 0;
        }
        return todaySteps / (float) stepsGoal;
    }

    @Override
    public String toString()
    {
        return StringUtils.format(
                "date = %d-%02d-%02d, steps = %d, distance = %d m, calories = %d, exercise = %d min, sleep = %d min, heart = %d",
                year, month, day, todaySteps, todayDistance, todayCalories, todayExerciseMinutes, todaySleepMinutes, latesHeart);
    }
}
