/*
 * Decodes a GPS control command of one or two bytes. The first byte is a flag that the three
 * predicates compare against, and an optional second byte gives the sport type.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsControlData
{
    private static final int FLAG_GPS_OPEN = 0x00;
    private static final int FLAG_GPS_STOP = 0x01;
    private static final int FLAG_GPS_CANCEL = 0x02;

    private int mFlag;
    private int mSportType = 0x01;

    public void parseData(byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // An empty array makes get throw BufferUnderflowException, which is not caught here.
        mFlag = UInt8.toInt(buffer.get());

        // With a single byte, mSportType keeps its earlier value, which is 0x01 until a two-byte
        // command sets it.
        if (data.length > 1)
        {
            mSportType = UInt8.toInt(buffer.get());
        }

        ((Buffer) buffer).clear();
    }

    public boolean isOpenGps()
    {
        return mFlag == FLAG_GPS_OPEN;
    }

    public boolean isStopGps()
    {
        return mFlag == FLAG_GPS_STOP;
    }

    public boolean isCancel()
    {
        return mFlag == FLAG_GPS_CANCEL;
    }

    public int getSportType()
    {
        return mSportType;
    }
}
