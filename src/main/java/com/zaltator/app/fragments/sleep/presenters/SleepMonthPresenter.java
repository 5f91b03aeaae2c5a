/*
 * Month variant of the interval presenter: it builds a SleepMonthQueryHandler whose results flow
 * into the shared handleQueryResult and onResult, forwards onStart and onStop to that handler, and
 * queries the selected month only while the date bar is in month mode.
 */
package com.zaltator.app.fragments.sleep.presenters;

import android.content.Context;

import com.zaltator.app.fragments.sleep.models.SleepMonthQueryHandler;
import com.zaltator.app.fragments.sleep.views.ISleepIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.Date;

public class SleepMonthPresenter extends SleepIntervalPresenter {
    private SleepMonthQueryHandler mQueryHandler;

    public SleepMonthPresenter(Context context, ISleepIntervalView sleepIntervalView) {
        super(context, sleepIntervalView);
    }

    /**
     * Called from the base constructor, so mQueryHandler is already set before onStart or
     * onDateChanged can run.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        mQueryHandler = new SleepMonthQueryHandler(context, new QueryCallback() {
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
        // mode 2: month
        if (dateBar.getMode() == 2) {
            Date month = dateBar.getSelectedMonth();
            // The month's Date.toString serves as the query key; date changes in other modes issue
            // no query.
            mQueryHandler.query(month.toString(), month);
        }
    }
}
