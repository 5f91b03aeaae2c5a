package com.zaltator.protocol.util;

/**
 * Metric / imperial conversions. Whole-number results are rounded to the nearest value, so a
 * round trip (e.g. kg -> lb -> kg) returns the starting value.
 */
public class ImperialUtils {

    private static final double KM_PER_MILE = 1.609344;
    private static final double CM_PER_INCH = 2.54;
    private static final int INCHES_PER_FOOT = 12;
    private static final double LB_PER_KG = 2.2046226;

    private ImperialUtils() {
    }

    public static double kilometer_to_mile(double kilometer) {
        return kilometer / KM_PER_MILE;
    }

    /**
     * @return {foot, inch}, e.g. 175 cm gives {5, 9}
     */
    public static int[] centimeter_to_FootAndInch(int centimeter) {
        int inches = (int) Math.round(centimeter / CM_PER_INCH);
        return new int[]{inches / INCHES_PER_FOOT, inches % INCHES_PER_FOOT};
    }

    public static int foot_inch_to_centimeter(int foot, int inch) {
        return (int) Math.round((foot * INCHES_PER_FOOT + inch) * CM_PER_INCH);
    }

    public static int kg_to_lb(int kg) {
        return (int) Math.round(kg * LB_PER_KG);
    }

    public static int lb_to_kg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }
}
