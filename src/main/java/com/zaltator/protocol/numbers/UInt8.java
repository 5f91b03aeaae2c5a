package com.zaltator.protocol.numbers;

/**
 * Reads a byte as an unsigned value, 0..255.
 */
public class UInt8 {

    private UInt8() {
    }

    public static int toInt(byte value) {
        return value & 0xFF;
    }
}
