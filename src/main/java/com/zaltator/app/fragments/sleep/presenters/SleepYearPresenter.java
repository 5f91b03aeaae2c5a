/*
 * Year variant of the interval presenter: it builds a SleepYearQueryHandler routed into the shared
 * result path and queries the selected year only in year mode. It overrides onResult so averages
 * are taken per passed day rather than per valid entry.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import com.zaltator.app.fragments.sleep.models.SleepShortModel;
import com.zaltator.app.fragments.sleep.models.SleepYearQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.ArrayList;
import java.util.Date;

public class SleepYearPresenter extends SleepIntervalPresenter {
    private SleepYearQueryHandler mQueryHandler;

    public SleepYearPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    /**
     * Called from the base constructor, so mQueryHandler is already set before onStart or
     * onDateChanged can run.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepYearQueryHandler(context, new QueryCallback() {
            @Override
            public void onQueryResult(QueryResult queryResult) {
                handleQueryResult(queryResult);
            }
        });
    }

    @Override
    public void onStart() {
        if (mQueryHandler != null) {
            mQueryHandler.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mQueryHandler != null) {
            mQueryHandler.onStop();
        }
    }

    @Override
    public void onDateChanged(DateBar dateBar) {
        // mode 3: year
        if (dateBar.getMode() == 3) {
            Date year = dateBar.getSelectedYear();
            // The year's Date.toString serves as the query key.
            mQueryHandler.query(year.toString(), year);
        }
    }

    /**
     * Same sums and hour bars as the base onResult, but the divisor is the summed passedDays of
     * valid entries. Example: two valid entries with 30 and 31 passed days and 12200 total minutes
     * give 12200 / 61 = 200. If the valid entries add up to no passed days, both averages stay 0.
     */
    @Override
    protected void onResult(ArrayList<SleepShortModel> modelList) {
        float[] chartEntries = null;
        int totalSleep = 0;
        int deepSleep = 0;
        float avgTotalSleep = 0;
        float avgDeepSleep = 0;
        if (modelList != null) {
            int size = modelList.size();
            chartEntries = new float[size];
            int daySize = 0;
            for (int i = 0; i < size; i++) {
                SleepShortModel model = modelList.get(i);
                if (!model.isValid()) {
                    chartEntries[i] = 0;
                } else {
                    daySize += model.passedDays;
                    totalSleep += model.totalSleepMinutes;
                    deepSleep += model.totalDeepMinutes;
                    chartEntries[i] = minutesToHours(model.totalSleepMinutes);
                }
            }
            if (daySize > 0) {
                // Integer division truncates before widening to float, so the cast below loses
                // nothing further.
                avgTotalSleep = totalSleep / daySize;
                avgDeepSleep = deepSleep / daySize;
            }
        }
        mSleepIntervalView.updateChartData(generateChartEntries(chartEntries));
        mSleepIntervalView.updateTotalSleep(totalSleep, (int) avgTotalSleep);
        mSleepIntervalView.updateDeepSleep(deepSleep, (int) avgDeepSleep);
    }
}
