/*
 * Parses a nightly sleep record: a 16-byte summary header followed by 240 bytes packing a two-bit
 * status for each minute, four minutes per byte. A full parse then expands the packed bytes into a
 * per-minute status list of 960 entries and a per-hour list of asleep minutes with 16 entries. The
 * two-argument parse can skip that expansion, in which case the getters return null before any
 * full parse, or lists left over from an earlier one. The CSV pair writes matching columns and
 * ends with the raw packed bytes.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

//sleepyear(2 bytes), month(1 byte), day(1 byte),
//totalsleepminutes(2 bytes), deepsleepminutes(2 bytes),
//lightsleepminutes(2 bytes), wakeminutes(2 bytes),
//bedtimehour(1 bytes),bedtimeminute(1 bytes),uptimehour(1 bytes)
//uptimeminute(1 bytes),sleep240data(240 bytes)

@SuppressWarnings("WeakerAccess")
public class BHSleepInfo extends BaseSportInfo
{
    public short            year;
    public byte             month;
    public byte             day;
    public int              totalSleepMinutes = 0;
    public int              deepSleepMinutes = 0;
    public int              lightSleepMinutes = 0;
    public int              wakeMinutes = 0;
    public int              startHour = 0;
    public int              startMinute = 0;
    public int              endHour = 0;
    public int              endMinute = 0;
    /**
     * 240 bytes × 4 minutes per byte gives 960 minutes, which equals SLEEP_MINUTES_MAX.
     */
    private byte[]          sleepData = new byte[240];
    /**
     * These lists are null until the first full parse. Later parses clear and refill the same list
     * objects.
     */
    private ArrayList<Integer>  sleepStatusArray;
    private ArrayList<Integer>  sleepMinutesInHoursArray;

    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            // Year, month and day keep their signed types. The remaining fields are widened as
            // unsigned.
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            totalSleepMinutes = UInt16.toInt(buffer.getShort());
            deepSleepMinutes = UInt16.toInt(buffer.getShort());
            lightSleepMinutes = UInt16.toInt(buffer.getShort());
            wakeMinutes = UInt16.toInt(buffer.getShort());
            startHour = UInt8.toInt(buffer.get());
            startMinute = UInt8.toInt(buffer.get());
            endHour = UInt8.toInt(buffer.get());
            endMinute = UInt8.toInt(buffer.get());
            // On underflow, sleepData keeps its previous bytes, and the lists below are still
            // rebuilt from them.
            buffer.get(sleepData);
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();

        // Must come after sleepData is filled, because both derivations read only sleepData.
        parseSleepStatus();

        parseSleepMinutesInEachHour();
    }

    public void parseWithBytes(byte[] bytes, boolean parseFullData)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            totalSleepMinutes = UInt16.toInt(buffer.getShort());
            deepSleepMinutes = UInt16.toInt(buffer.getShort());
            lightSleepMinutes = UInt16.toInt(buffer.getShort());
            wakeMinutes = UInt16.toInt(buffer.getShort());
            startHour = UInt8.toInt(buffer.get());
            startMinute = UInt8.toInt(buffer.get());
            endHour = UInt8.toInt(buffer.get());
            endMinute = UInt8.toInt(buffer.get());
            buffer.get(sleepData);
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();


        // When false, the header fields and sleepData are refreshed, but the derived lists are not
        // rebuilt to match them.
        if (parseFullData)
        {
            parseSleepStatus();

            parseSleepMinutesInEachHour();
        }
    }

    public static final byte SLEEP_NONE     = 0x00;
    public static final byte SLEEP_DEEP     = 0x01;
    public static final byte SLEEP_LIGHT    = 0x02;
    public static final byte SLEEP_WAKE     = 0x03;

    /**
     * The span from hour 20 to hour 12 of the next day is 4 + 12 = 16 hours, which equals
     * SLEEP_HOURS_MAX.
     */
    public static final int SLEEP_END_HOUR = 12;
    public static final int SLEEP_START_HOUR = 20;
    public static final int SLEEP_HOURS_MAX = 16;
    public static final int SLEEP_MINUTES_MAX = SLEEP_HOURS_MAX * 60;

    /**
     * Valid minutes run from 0 to 959. Any minute at 960 or above falls past the 240 bytes and
     * reports SLEEP_NONE.
     */
    public byte checkSleepStatusForMinute(int minute)
    {
        byte status = SLEEP_NONE;
        int byteIndex = minute / 4;

        if (byteIndex > sleepData.length - 1)
        {
            return SLEEP_NONE;
        }

        // each byte holds four minutes, two bits per minute
        int bitShift = (minute % 4) * 2;
        // Minute 0 is in the lowest two bits. For the byte 0xE4, minutes 4k to 4k+3 give 0, 1, 2
        // and 3, which are none, deep, light and wake. Masking with 0x03 discards any
        // sign-extended bits left by the shift.
        byte minuteData = (byte) (sleepData[byteIndex] >> bitShift);
        minuteData &= 0x03;

        // The masked values 0 to 3 map to the constants of the same numeric value.
        switch (minuteData)
        {
            case 0:
                break;
            case 1:
                status = SLEEP_DEEP;
                break;
            case 2:
                status = SLEEP_LIGHT;
                break;
            case 3:
                status = SLEEP_WAKE;
                break;
        }

        return status;
    }

    public ArrayList<Integer> getSleepStatusArray()
    {
        return sleepStatusArray;
    }

    private void parseSleepStatus()
    {
        if (sleepStatusArray == null)
        {
            sleepStatusArray = new ArrayList<>();
        }
        else
        {
            sleepStatusArray.clear();
        }

        // 240 × 4 = 960 entries, one per minute in order.
        int minutes = sleepData.length * 4;

        byte sleepStatus;

        for (int i = 0; i < minutes; ++i)
        {
            sleepStatus = checkSleepStatusForMinute(i);

            sleepStatusArray.add((int)sleepStatus);
        }
    }

    private void parseSleepMinutesInEachHour()
    {
        if (sleepMinutesInHoursArray == null)
        {
            sleepMinutesInHoursArray = new ArrayList<>();
        }
        else
        {
            sleepMinutesInHoursArray.clear();
        }

        int hourSleepMinuteTotal = 0;
        int minutes = sleepData.length * 4;
        byte sleepStatus;

        // Only deep and light minutes count as asleep, while wake and none are skipped. For
        // example, 30 deep and 15 light minutes in minutes 0 to 59 make the first entry 45.
        for (int i = 0; i < minutes; ++i)
        {
            sleepStatus = checkSleepStatusForMinute(i);

            if (sleepStatus == SLEEP_DEEP || sleepStatus == SLEEP_LIGHT)
                hourSleepMinuteTotal++;

            // Closes a block at i = 59, 119 and so on, giving 960 / 60 = 16 hourly totals.
            if ((i + 1) % 60 == 0)
            {
                sleepMinutesInHoursArray.add(hourSleepMinuteTotal);
                hourSleepMinuteTotal = 0;
            }
        }
    }

    public ArrayList<Integer> getSleepMinutesInHoursArray()
    {
        return sleepMinutesInHoursArray;
    }

    public String getStartTimeString()
    {
        // Hour and minute were read as unsigned, so values from 0 to 255 reach the formatter
        // unchanged.
        return BHTimeSystem.getInstance().format24HourTimeStr(startHour, startMinute);
    }

    public String getEndTimeString()
    {
        return BHTimeSystem.getInstance().format24HourTimeStr(endHour, endMinute);
    }

    @Override
    public String toString()
    {
        return StringUtils.format(
                "date = %d-%02d-%02d, totalSleepMinutes = %d, deepSleepMinutes = %d, lightSleepMinutes = %d, wakeMinutes = %d, startHour = %d, startMinute = %d, endHour = %d, endMinute = %d",
                year, month, day, totalSleepMinutes, deepSleepMinutes, lightSleepMinutes, wakeMinutes, startHour, startMinute, endHour, endMinute);
    }

    public String getCsvTitle()
    {
        // Twelve columns, in the same order that getCsvValues writes them.
        return "year,"
                + "month,"
                + "day,"
                + "totalSleepMinutes,"
                + "deepSleepMinutes,"
                + "lightSleepMinutes,"
                + "wakeLength,"
                + "sleepStartHour,"
                + "sleepStartMinute,"
                + "sleepEndHour,"
                + "sleepEndMinute,"
                + "sleepAction";
    }

    public String getCsvValues()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append(",")
          .append(month).append(",")
          .append(day).append(",")
          .append(totalSleepMinutes).append(",")
          .append(deepSleepMinutes).append(",")
          .append(lightSleepMinutes).append(",")
          .append(wakeMinutes).append(",")
          .append(startHour).append(",")
          .append(startMinute).append(",")
          .append(endHour).append(",")
          .append(endMinute).append(",");

        if (sleepData != null)
        {
            // Bytes are appended as signed decimals, so the packed byte 0xE4 prints as -28. They
            // are space-separated within the last column and end with a trailing space.
            for (Byte b : sleepData)
            {
                sb.append(b).append(" ");
            }
        }

        return sb.toString();
    }
}
