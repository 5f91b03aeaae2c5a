package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// A day's steps per hour, read with 0x89 / T|0x01 (52 bytes, little-endian):
// 0: year (2) | 2: month (1) | 3: day (1) | 4: steps of hour 0..23, 24 x 2 bytes

@SuppressWarnings("WeakerAccess")
public class BHStepsInfo extends BaseSportInfo
{
    public static final int HOURS = 24;

    public int year;
    public int month;
    public int day;
    private final int[] hourSteps = new int[HOURS];

    /**
     * On a short payload the hours read before the underflow keep their new values.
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
            for (int i = 0; i < HOURS; i++)
            {
                hourSteps[i] = UInt16.toInt(buffer.getShort());
            }
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    /**
     * Steps of each hour of the day, index 0 is 00:00-01:00. A copy.
     */
    public int[] getHourStepsArray()
    {
        return hourSteps.clone();
    }

    @Override
    public String toString()
    {
        return StringUtils.format("date = %d-%02d-%02d", year, month, day);
    }
}
