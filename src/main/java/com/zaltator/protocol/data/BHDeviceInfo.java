package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

// Device info, read with 0x86 / 0x00 (12 bytes, little-endian):
// 0: firmware version number (2) | 2: capability bits (1) | 3: reserved (1) |
// 4: model, 8 ASCII bytes, zero-padded (at least 5 characters; the 5th is the hardware version)
// Capability bit i (bit 0 = least significant) becomes character i of dev_version_high, '1' when
// set: e.g. 0x05 gives "10100000".

@SuppressWarnings("WeakerAccess")
public class BHDeviceInfo extends BaseSportInfo
{
    public static final int MODEL_LENGTH = 8;

    public String deviceName;
    public String macAddress;
    public int dev_version;
    /**
     * 8 characters '0' / '1', one per capability bit; see the layout above.
     */
    public String dev_version_high = "00000000";
    /**
     * The model's bytes up to the first zero; null until read from the band.
     */
    public byte[] dev_model;

    /**
     * Name and address are not part of the payload and stay as they are.
     */
    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            dev_version = UInt16.toInt(buffer.getShort());
            dev_version_high = capabilityString(buffer.get());
            buffer.get();
            byte[] model = new byte[MODEL_LENGTH];
            buffer.get(model);
            int length = 0;
            while (length < model.length && model[length] != 0)
            {
                length++;
            }
            dev_model = new byte[length];
            System.arraycopy(model, 0, dev_model, 0, length);
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    private static String capabilityString(byte bits)
    {
        int value = UInt8.toInt(bits);
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++)
        {
            sb.append(((value >> i) & 0x01) == 1 ? '1' : '0');
        }
        return sb.toString();
    }
}
