package com.zaltator.protocol.util;

import java.util.Locale;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * String.format with English number formatting, so digits and decimal points look the same
     * whatever the phone's language (the results also go into URLs).
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * Bytes as upper-case hex pairs separated by spaces, e.g. "01 5A 81". Null gives "null".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.ENGLISH, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Copies length bytes starting at begin into a new array. Returns null when the range does not
     * lie inside bytes.
     */
    public static byte[] subByte(byte[] bytes, int begin, int length) {
        if (bytes == null || begin < 0 || length < 0 || begin + length > bytes.length) {
            return null;
        }
        byte[] result = new byte[length];
        System.arraycopy(bytes, begin, result, 0, length);
        return result;
    }
}
