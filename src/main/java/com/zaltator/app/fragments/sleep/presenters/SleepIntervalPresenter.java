/*
 * Shared base for the week, month and year presenters: the constructor calls the overridable init,
 * where each subclass builds its query handler, and every query result goes through
 * handleQueryResult into onResult. onResult sums the valid SleepShortModel entries, turns each
 * entry's total into a bar in hours and averages over the valid entries before updating the
 * ISleepIntervalView.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import com.zaltator.app.fragments.sleep.models.SleepShortModel;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryResult;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

public abstract class SleepIntervalPresenter implements ISleepPresenter {
    ISleepIntervalView mSleepIntervalView;

    SleepIntervalPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        mSleepIntervalView = sleepIntervalView;
        // init runs from this constructor before subclass field initializers, so a subclass field
        // assigned in init must not also have an initializer, or that initializer would run
        // afterwards and overwrite it.
        init(context);
    }

    protected void init(Context context) {

    }

    void handleQueryResult(QueryResult queryResult) {
        ArrayList<SleepShortModel> list = null;
        if (queryResult != null && queryResult.getResult() != null) {
            try {
                // Generics are erased, so this cast checks only that the payload is an ArrayList;
                // element types are checked only when onResult reads them.
                list = (ArrayList<SleepShortModel>) queryResult.getResult();
            } catch (Exception e) {
                // result is not a list; treat it as no data
                list = null;
            }
        }
        onResult(list);
    }

    /**
     * Invalid models get a 0 bar and are left out of both the sums and the count. The averages use
     * integer division before widening to float, so 1000 minutes over 3 valid entries give 333. A
     * null list sends a null chart and zeros.
     */
    protected void onResult(ArrayList<SleepShortModel> modelList) {
        float[] chartEntries = null;
        int totalSleep = 0;
        int deepSleep = 0;
        float avgTotalSleep = 0;
        float avgDeepSleep = 0;
        if (modelList != null) {
            int size = modelList.size();
            chartEntries = new float[size];
            int validSize = 0;
            for (int i = 0; i < size; i++) {
                SleepShortModel model = modelList.get(i);
                if (!model.isValid()) {
                    chartEntries[i] = 0;
                } else {
                    ++validSize;
                    totalSleep += model.totalSleepMinutes;
                    deepSleep += model.totalDeepMinutes;
                    chartEntries[i] = minutesToHours(model.totalSleepMinutes);
                }
            }
            if (validSize > 0) {
                avgTotalSleep = totalSleep / validSize;
                avgDeepSleep = deepSleep / validSize;
            }
        }
        mSleepIntervalView.updateChartData(generateChartEntries(chartEntries));
        mSleepIntervalView.updateTotalSleep(totalSleep, (int) avgTotalSleep);
        mSleepIntervalView.updateDeepSleep(deepSleep, (int) avgDeepSleep);
    }

    ArrayList<BarEntry> generateChartEntries(float[] values) {
        if (values == null) return null;
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new BarEntry(i, values[i]));
        }
        return entries;
    }

    /**
     * Converts minutes to hours rounded to one decimal, e.g. 425 → 7.083 → 70.83 → 71 → 7.1.
     */
    float minutesToHours(int minutes) {
        float v = Math.round(minutes / 60.0f * 10f) / 10f;
        return v;
    }
}
