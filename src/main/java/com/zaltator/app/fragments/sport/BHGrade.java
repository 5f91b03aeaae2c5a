/*
 * Five-level grade scale with two lookups that turn a grade into a localized label. The sleep and
 * sport lookups return the same strings for every grade except POOR, which has a separate sleep
 * text and sport text.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;

import com.boAt.wearables.R;

public enum BHGrade {
    EXCELLENT,
    GOOD,
    SATISFACTORY,
    FAIR,
    POOR;

    public static String getSleepGradeDesc(Context context, BHGrade grade){
        switch (grade){
            case EXCELLENT: return context.getString(R.string.grade_excellent);
            case GOOD: return context.getString(R.string.grade_good);
            case SATISFACTORY: return context.getString(R.string.grade_satisfactory);
            case FAIR: return context.getString(R.string.grade_fair);
            case POOR: return context.getString(R.string.grade_poor_sleep);
        }

        // Not reached for any of the five constants. A null grade throws NullPointerException at
        // the switch rather than falling through to this empty string.
        return "";
    }

    public static String getSportGradeDesc(Context context, BHGrade grade){
        switch (grade){
            case EXCELLENT: return context.getString(R.string.grade_excellent);
            case GOOD: return context.getString(R.string.grade_good);
            case SATISFACTORY: return context.getString(R.string.grade_satisfactory);
            case FAIR: return context.getString(R.string.grade_fair);
            // POOR is the only case whose string differs from getSleepGradeDesc.
            case POOR: return context.getString(R.string.grade_poor_sport);
        }

        return "";
    }
}
