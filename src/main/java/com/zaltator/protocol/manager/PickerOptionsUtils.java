package com.zaltator.protocol.manager;

/**
 * Option tables of the number pickers: one String[] per picker column, titles are plain integers.
 * unitType 0 is metric (one column), 1 is imperial (feet and inches in two columns, or pounds).
 */
public class PickerOptionsUtils {

    private PickerOptionsUtils() {
    }

    /**
     * Titles from begin to end (both included) in steps of step.
     */
    private static String[] range(int begin, int end, int step) {
        String[] titles = new String[(end - begin) / step + 1];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = Integer.toString(begin + i * step);
        }
        return titles;
    }

    /**
     * Vibration repeats, 1 to 10 (the ring byte holds up to 15).
     */
    public static String[][] createRingRepeatCountOptions() {
        return new String[][]{range(1, 10, 1)};
    }

    public static String[][] createStepsGoalOptionsArray() {
        return new String[][]{range(1000, 50000, 500)};
    }

    /**
     * In kcal.
     */
    public static String[][] createCalorieGoalOptionsArray() {
        return new String[][]{range(50, 2000, 50)};
    }

    /**
     * In km (or miles, as the screen shows it).
     */
    public static String[][] createDistanceGoalOptionsArray() {
        return new String[][]{range(1, 50, 1)};
    }

    /**
     * In bpm.
     */
    public static String[][] createHeartHighAlarmOptions() {
        return new String[][]{range(100, 200, 1)};
    }

    public static String[][] createHeartLowAlarmOptions() {
        return new String[][]{range(30, 90, 1)};
    }

    /**
     * Diastolic pressure in mmHg.
     */
    public static String[][] createBloodLowTensionOptions() {
        return new String[][]{range(40, 130, 1)};
    }

    /**
     * Systolic pressure in mmHg.
     */
    public static String[][] createBloodHighPressureOptions() {
        return new String[][]{range(80, 200, 1)};
    }

    /**
     * Metric: cm. Imperial: feet, inches.
     */
    public static String[][] createHeightOptionsArrayWithUnitType(int unitType) {
        if (unitType == 1) {
            return new String[][]{range(3, 8, 1), range(0, 11, 1)};
        }
        return new String[][]{range(90, 250, 1)};
    }

    public static String[][] createHeightOptionsArray(int unitType) {
        return createHeightOptionsArrayWithUnitType(unitType);
    }

    /**
     * Metric: kg. Imperial: lb.
     */
    public static String[][] createWeightOptionsArrayWithUnitType(int unitType) {
        if (unitType == 1) {
            return new String[][]{range(44, 440, 1)};
        }
        return new String[][]{range(20, 200, 1)};
    }

    /**
     * Metric: cm. Imperial: feet, inches.
     */
    public static String[][] createRunningStrideOptionsArrayWithUnitType(int unitType) {
        if (unitType == 1) {
            return new String[][]{range(1, 4, 1), range(0, 11, 1)};
        }
        return new String[][]{range(30, 150, 1)};
    }

    public static String[][] createRunningStrideRadio(int unitType) {
        return createRunningStrideOptionsArrayWithUnitType(unitType);
    }
}
