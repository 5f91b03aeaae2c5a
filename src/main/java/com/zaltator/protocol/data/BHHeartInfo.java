/*
 * Parses a daily heart record: an 8-byte header followed by 144 unsigned samples, read through the
 * inherited createByteBuffer. The samples are exposed as int arrays, either all of them or a slice
 * chosen by index, and as text through toString and the CSV pair. getCsvTitle and getCsvValues
 * must list columns in the same order.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

//year(2)|month(1)|day(1)|blank(1)|highestHeart(1)|
//lowestHeart(1)|averHeart(1)|allHeartData(144)

@SuppressWarnings("WeakerAccess")
public class BHHeartInfo extends BaseSportInfo
{
    private static final byte FLAG_BIT0 = 0x01;
    private static final byte FLAG_BIT1 = 0x02;
    private static final byte FLAG_BIT2 = 0x04;
    private static final byte FLAG_BIT3 = 0x08;
    private static final byte FLAG_BIT4 = 0x10;
    private static final byte FLAG_BIT5 = 0x20;
    private static final byte FLAG_BIT6 = 0x40;
    private static final byte FLAG_BIT7 = (byte) 0x80;

    public int              year;
    public int              month;
    public int              day;
    private byte            blank_nc;
    public int              highestHeart;
    public int              lowestHeart;
    public int              averHeart;
    public byte[] allHeartData = new byte[144];
    /**
     * Entry i holds the mask 1 << i. The bit-7 entry is the byte -128.
     */
    private byte[] flagBits = {FLAG_BIT0, FLAG_BIT1, FLAG_BIT2, FLAG_BIT3, FLAG_BIT4,
            FLAG_BIT5, FLAG_BIT6, FLAG_BIT7};

    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            year = UInt16.toInt(buffer.getShort());
            // Month and day are widened as signed bytes, while the heart values further down are
            // unsigned.
            month = buffer.get();
            day = buffer.get();

            blank_nc = buffer.get();

            highestHeart = UInt8.toInt(buffer.get());
            lowestHeart = UInt8.toInt(buffer.get());
            averHeart = UInt8.toInt(buffer.get());

            // Fills all 144 entries. If fewer bytes remain, get copies nothing and the array keeps
            // its previous contents.
            buffer.get(allHeartData);
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public int[] getStaticHearts()
    {
        int length = allHeartData.length;

        int[] hearts = new int[length];

        for (int i = 0; i < length; i++)
        {
            hearts[i] = UInt8.toInt(allHeartData[i]);
        }
        return hearts;
    }


    /**
     * Each index step covers 6 samples, and indices wrap modulo 25. For begin 2 and end 5,
     * beginIndex is 12, endIndex is 29 and period is 18, returning samples 12 to 29; end 24
     * reaches sample 143. begin equal to end gives an empty array, and begin greater than end
     * makes period negative, so the array allocation throws NegativeArraySizeException.
     */
    public int[] getStaticHearts(int begin, int end)
    {
        int beginIndex = (begin % 25) * 6;
        int endIndex = (end % 25) * 6 - 1;
        int period = endIndex - beginIndex + 1;
        int[] hearts = new int[period];

        for (int i = 0; i < period; i++)
        {
            hearts[i] = UInt8.toInt(allHeartData[beginIndex + i]);
        }

        return hearts;
    }

    @Override
    public String toString()
    {
        return StringUtils.format(
                "date = %d-%02d-%02d, highestHeart = %d, lowestHeart = %d, averHeart = %d",
                year, month, day, highestHeart, lowestHeart, averHeart);
    }

    /**
     * Eight columns, in the same order that getCsvValues writes them.
     */
    public String getCsvTitle()
    {
        return "year,"
                + "month,"
                + "day,"
                + "blank,"
                + "highestHeartRate,"
                + "lowestHeartRate,"
                + "averageHeartRate,"
                + "restingHearts";
    }

    public String getCsvValues()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append(",")
                .append(month).append(",")
                .append(day).append(",")
                .append(blank_nc).append(",")
                .append(highestHeart).append(",")
                .append(lowestHeart).append(",")
                .append(averHeart).append(",");

        // The field starts non-null, so this check matters only if the public array is reassigned
        // to null.
        if (allHeartData != null)
        {
            // Samples are separated by spaces so that they all stay in the single last CSV column.
            // A trailing space is left.
            for (Byte heart : allHeartData)
            {
                sb.append(UInt8.toInt(heart)).append(" ");
            }
        }

        return sb.toString();
    }
}
