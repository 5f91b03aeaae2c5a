/*
 * Turns daily step and calorie totals into completion ratios against goals read from either
 * BHDataManager user info or S_DataManager settings, plus two small numeric helpers. Each
 * goal-based ratio returns 0 when the goal is 0 instead of dividing. No ratio is capped, so going
 * past the goal gives values above 1.
 */
package com.zaltator.protocol.manager;

import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.s.data.S_DataManager;

public class BHCalculator {


    /**
     * 计算当天的步数完成率
     * @param todayStepCount 当天的步数
     */
    public static float calcStepCompletionRate(int todayStepCount) {
        BHDataManager dm = BHDataManager.getInstance();
        int goalStep = dm.userInfoExtension.getUserInfo().stepsGoal;
        if (goalStep == 0) {
            return 0;
        }

        // Example: 12000 steps against a goal of 10000 gives 1.2. The float cast keeps the
        // fraction that integer division would drop.
        float result = todayStepCount / (float) goalStep;
        return result;
    }

    /**
     * 计算当天的步数完成率
     * @param todayStepCount 当天的步数
     */
    public static float S_calcStepCompletionRate(int todayStepCount) {
        S_DataManager dm = S_DataManager.getInstance();
        int goalStep = dm.getRecSettingData().goalSteps;
        if (goalStep == 0) {
            return 0;
        }

        float result = todayStepCount / (float) goalStep;
        return result;
    }

    /**
     * 计算当天的卡路里消耗完成率
     */
    public static float calcCalorieCompletionRate(int todayCalorieCount) {
        BHDataManager dm = BHDataManager.getInstance();
        int goalCalorie = dm.userInfoExtension.getUserInfo().caloriesGoal;

        if (goalCalorie == 0) {
            return 0;
        }

        float result = todayCalorieCount / (float)goalCalorie;
        return result;
    }

    /**
     * 计算当天的卡路里消耗完成率
     */
    public static float S_calcCalorieCompletionRate(int todayCalorieCount) {
        S_DataManager dm = S_DataManager.getInstance();
        int goalCalorie = dm.getRecSettingData().goalCalorie;

        if (goalCalorie == 0) {
            return 0;
        }

        float result = todayCalorieCount / (float)goalCalorie;
        return result;
    }

    /**
     * 计算从今天起的几天内的累计卡路里消耗完成率
     * @param a7DaysCalorieCount 从今天起的几天内的累计卡路里消耗
     * @param days 天数值
     */
    public static float calcCalorieCompletionRate(int a7DaysCalorieCount, int days) {
        BHDataManager dm = BHDataManager.getInstance();
        int goalCalorie = dm.userInfoExtension.getUserInfo().caloriesGoal;
        float result = 0;
        if ( goalCalorie == 0 || days == 0 ) {
            return result;
        }

        // The daily goal is scaled to the whole period. A goal of 300 over 7 days becomes 2100, so
        // 1050 calories yields 0.5.
        goalCalorie = goalCalorie * days;

        result = a7DaysCalorieCount / (float)goalCalorie;
        return result;
    }

    /**
     * Returns the first argument divided by the second, e.g. (3000, 6000) gives 0.5. A second
     * argument below 1 returns 0 instead of dividing by zero or by a negative.
     */
    public static float calcSportCompletionRate(int sportTargetType, int sportValue) {
        if (sportValue < 1) {
            return  0;
        }
        float result = sportTargetType / (float)sportValue;
        return result;
    }

    /**
     * Scales by one hundredth, so 1234 becomes 12.34.
     */
    public static float transformDistance(int distance) {
        float result = distance * 0.01f;
        return result;
    }
}
