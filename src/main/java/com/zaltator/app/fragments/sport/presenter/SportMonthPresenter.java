/*
 * Month variant of the interval presenter. It owns a SportMonthQueryHandler whose results go
 * through the shared handleQueryResult. On a date change in month mode, it queries both that
 * handler and the exercise statistics for the selected month.
 */
package com.zaltator.app.fragments.sport.presenter;

import android.content.Context;

import com.zaltator.app.fragments.sport.models.SportMonthQueryHandler;
import com.zaltator.app.fragments.sport.views.ISportIntervalView;
import com.zaltator.app.models.QueryCallback;
import com.zaltator.app.models.QueryResult;
import com.zaltator.app.widgets.DateBar;

import java.util.Date;

public class SportMonthPresenter extends SportIntervalPresenter {

    private SportMonthQueryHandler mQueryHandler;

    public SportMonthPresenter(Context context, ISportIntervalView view) {
        super(context, view);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Created after super.init, which builds mExerciseQueryHelper, so onDateChanged can use
        // both.
        mQueryHandler = new SportMonthQueryHandler(context, new QueryCallback() {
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
        // 月模式
        if (mode == 2) {
            // Only mode 2 gets here; for other modes neither query runs, and the view keeps its
            // previous data.
            Date date = dateBar.getSelectedMonth();
            mQueryHandler.query(date.toString(), date);
            mExerciseQueryHelper.queryStatisticByMonth(date);
        }
    }
}
