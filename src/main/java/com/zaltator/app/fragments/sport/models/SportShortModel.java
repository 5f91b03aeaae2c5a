/*
 * One summary entry for the week, month or year sport charts, holding totals and a validity flag
 * fixed at construction.
 */
package com.zaltator.app.fragments.sport.models;

/**
 * 描述：运动界面 周 | 月 | 年 左边视图展示数据
 */
public class SportShortModel {

    public float distanceInKm;
    public int steps;
    public int calories;
    public float calorieCR = 0f;

    public int calorieAchievedDays = 0;
    public int totalDays = 1;
    public int passedDays = 1;

    //数据有效性
    private boolean mValid;

    public SportShortModel(boolean valid) {
        mValid = valid;
    }

    public boolean isValid() {
        return mValid;
    }
}
