package com.zaltator.protocol.numbers;

/**
 * Reads a short as an unsigned value, 0..65535.
 */
public class UInt16 {

    private UInt16() {
    }

    public static int toInt(short value) {
        return value & 0xFFFF;
    }
}
