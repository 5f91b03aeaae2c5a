/*
 * Reads a one-byte sport type into a static field, so every instance shares the parsed type and
 * the counter n.
 */
package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BHGpsTypeData
{
    public static int mSportType = 0x01;

    public static int n = 0;

    public void parseData(byte[] data)
    {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Only the first byte is read. An empty array throws BufferUnderflowException uncaught.
        mSportType = UInt8.toInt(buffer.get());

        ((Buffer) buffer).clear();
    }

    public int getSportType()
    {
        return mSportType;
    }

    public int getN()
    {
        return n;
    }

    public void setN(int n)
    {
        // Writes the shared static field, so the new value is seen through every instance.
        BHGpsTypeData.n = n;
    }
}
