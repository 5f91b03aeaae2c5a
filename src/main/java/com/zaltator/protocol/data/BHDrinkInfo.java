package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Drink info, read with 0x8D / 0x00 and written with 0x0D / 0x00 (8 bytes, little-endian):
// 0: drink remind on (1, 1 on, 0 off) | 1: drink start hour (1) | 2: drink end hour (1) |
// 3: date order (1, 0 month before day, 1 day before month) | 4: drink interval in minutes (2) |
// 6: sedentary (sit-long) interval in minutes (2)

@SuppressWarnings("WeakerAccess")
public class BHDrinkInfo extends BaseSportInfo
{
    public static final int DATA_LENGTH = 8;

    public byte drinkSet = 0;
    public byte drinkStart = 9;
    public byte drinkEnd = 21;
    public byte monthdayorder = 0;
    public int drinkInterval = 60;
    public int sitlongInterval = 60;

    /**
     * On a short payload the fields read before the underflow keep their new values.
     */
    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            drinkSet = buffer.get();
            drinkStart = buffer.get();
            drinkEnd = buffer.get();
            monthdayorder = buffer.get();
            drinkInterval = UInt16.toInt(buffer.getShort());
            sitlongInterval = UInt16.toInt(buffer.getShort());
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    /**
     * The 8-byte payload in the layout above.
     */
    public byte[] getDataBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(drinkSet);
        buffer.put(drinkStart);
        buffer.put(drinkEnd);
        buffer.put(monthdayorder);
        buffer.putShort((short) drinkInterval);
        buffer.putShort((short) sitlongInterval);
        return buffer.array();
    }
}
