/*
 * Week variant of the interval presenter. It owns a SportWeekQueryHandler whose results go through
 * the shared handleQueryResult. In week mode, each date change queries both that handler and the
 * exercise statistics for the selected Date2 week. It also overrides the debug hook with random
 * chart data.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.fragments.sport.models.SportWeekQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public class SportWeekPresenter extends SportIntervalPresenter {

    private SportWeekQueryHandler mQueryHandler;

    public SportWeekPresenter(Context context, ISportIntervalView view) {
        super(context, view);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Built after super.init, so mExerciseQueryHelper already exists when onDateChanged first
        // runs.
        mQueryHandler = new SportWeekQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult result) {
                handleQueryResult(result);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null){
            mQueryHandler.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null){
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        final int mode = dateBar.getMode();
        // 周模式
        if (mode == 1) {
            // Only mode 1 reaches this point; the Date2's toSimpleString is passed alongside the
            // Date2 itself.
            Date2 date2 = dateBar.getSelectedWeek();
            mQueryHandler.query(date2.toSimpleString(), date2);
            mExerciseQueryHelper.queryStatisticByWeekend(date2);
        }
    }

    @Override
    protected ArrayList<BarEntry> generateDebugBarEntries() {
        // Seven bars, each a random value from 0 up to but not including 10, run through the
        // shared bar builder.
        final float[] testValues = new float[7];
        for (int i = 0; i < testValues.length; i++) {
            testValues[i] = (float) (Math.random() * 10);
        }
        return generateBarEntries(testValues);
    }
}
