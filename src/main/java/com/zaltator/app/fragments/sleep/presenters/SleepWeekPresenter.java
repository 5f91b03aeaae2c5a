/*
 * Week variant of the interval presenter: it builds a SleepWeekQueryHandler whose results flow
 * into the shared handleQueryResult and onResult, forwards onStart and onStop to it, and queries
 * the selected week keyed by Date2.toSimpleString.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import com.zaltator.app.fragments.chart.Date2;
import com.zaltator.app.fragments.sleep.models.SleepWeekQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

/**
 * Description: 睡眠周图表表示逻辑：负责协调与数据源(Model)获取数据显示的操作
 */

public class SleepWeekPresenter extends SleepIntervalPresenter {
    private SleepWeekQueryHandler mQueryHandler;

    public SleepWeekPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    /**
     * Called from the base constructor, so mQueryHandler is already set before onStart or
     * onDateChanged can run.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepWeekQueryHandler(context, new QueryCallback() {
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

    /**
     * Unlike the month and year presenters, there is no mode check here, so every date change
     * issues a week query.
     */
    @Override
    public void onDateChanged(DateBar dateBar) {
        Date2 date2 = dateBar.getSelectedWeek();
        mQueryHandler.query(date2.toSimpleString(), date2);
    }
}
