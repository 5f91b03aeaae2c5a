package com.zaltator.app.utils;

/**
 * Number helpers for the pickers.
 */
public class NumberUtils {

    /**
     * Splits number into its multiple of unit and the remainder, as strings: (75, 10) gives
     * {"70", "5"}.
     */
    public static String[] splitNumberByUnit(int number, int unit) {
        int rest = number % unit;
        return new String[]{Integer.toString(number - rest), Integer.toString(rest)};
    }
}
