package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.exercise.ExerciseQueryHelper;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * What the week, month and year sport presenters show.
 */
public interface ISportIntervalView {

    void updateSportTotal(float kilometer, int steps, int calories);

    void updateSportAverage(float kilometer, int steps, int calories);

    void updateCompletionRate(float completionRate);

    void updateSportGrading(float completionRate);

    void updateSportRewards(int reward);

    void updateChartData(ArrayList<BarEntry> values);

    /**
     * result is null when the period holds no exercise.
     */
    void updateExerciseStatistics(ExerciseQueryHelper.StatisticResult result);
}
