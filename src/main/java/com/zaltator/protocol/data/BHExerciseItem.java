/*
 * Parses one exercise record from a caller-supplied ByteBuffer in two steps, with the byte order
 * left as the buffer has it. parseWithBuffer reads a fixed 20-byte header. parseExerciseHearts
 * then reads one unsigned heart byte per exercise minute, so it must run second because it sizes
 * its read from exerciseMinutes. The year, month and day fields are not read from the buffer and
 * must be set before getDate is used.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

// |exerciseMode(2)|exerciseMinutes(2)|exerciseStartHour(1)|exerciseStartMinute(1)|
// |exerciseEndHour(1)|exerciseEndMinute(1)|exerciseSteps(4)|exerciseDistance(2)|
// |exerciseCalories(2)|maxSPM(1)|averSPM(1)|maxHeart(1)|averHeart(1)|allHeart(exerciseMinutes, 1)

@SuppressWarnings("WeakerAccess")
public class BHExerciseItem
{
    public int      exerciseMode;
    public int      exerciseMinutes;
    /**
     * Start and end hour and minute stay as raw signed bytes, unlike the other fields, which are
     * widened as unsigned.
     */
    public byte     exerciseStartHour;
    public byte     exerciseStartMinute;
    public byte     exerciseEndHour;
    public byte     exerciseEndMinute;
    public int      exerciseSteps;
    public int      exerciseDistance;
    public int      exerciseCalories;
    public int      maxSPM;
    public int      averSPM;
    public int      maxHeart;
    public int      averHeart;
    public int[]    exerciseHearts;

    public int      year;
    public int      month;
    public int      day;

    /**
     * Consumes 2+2+1+1+1+1+4+2+2+1+1+1+1 = 20 bytes. On a short buffer the exception is printed,
     * and fields read before the shortfall keep their new values.
     */
    public void parseWithBuffer(ByteBuffer buffer)
    {
        try
        {
            exerciseMode = UInt16.toInt(buffer.getShort());
            exerciseMinutes = UInt16.toInt(buffer.getShort());
            exerciseStartHour = buffer.get();
            exerciseStartMinute = buffer.get();
            exerciseEndHour = buffer.get();
            exerciseEndMinute = buffer.get();
            exerciseSteps = buffer.getInt();
            exerciseDistance = UInt16.toInt(buffer.getShort());
            exerciseCalories = UInt16.toInt(buffer.getShort());
            maxSPM = UInt8.toInt(buffer.get());
            averSPM = UInt8.toInt(buffer.get());
            maxHeart = UInt8.toInt(buffer.get());
            averHeart = UInt8.toInt(buffer.get());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void parseExerciseHearts(ByteBuffer buffer)
    {
        // Relies on exerciseMinutes from parseWithBuffer. A value of 0 gives an empty heart array,
        // and 90 reads 90 bytes.
        int exerciseSize = exerciseMinutes;
        byte[] arrayB = new byte[exerciseSize];

        try
        {
            // If fewer bytes remain than requested, get throws before copying anything, so
            // exerciseHearts keeps its previous value.
            buffer.get(arrayB);

            exerciseHearts = new int[exerciseSize];

            for (int i = 0; i < exerciseSize; ++i)
            {
                exerciseHearts[i] = UInt8.toInt(arrayB[i]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getDurationString()
    {
        return BHTimeSystem.getInstance().formatDurationTime(
                exerciseStartHour, exerciseStartMinute, exerciseEndHour, exerciseEndMinute);
    }

    public Date getDate()
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so month 3 becomes index 2 (March). Milliseconds are not
        // reset and come from the current time.
        calendar.set(year, month - 1, day, exerciseStartHour, exerciseStartMinute, 0);

        return calendar.getTime();
    }
}
