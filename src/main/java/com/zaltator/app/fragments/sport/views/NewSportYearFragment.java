/*
 * Yearly version of the interval page: it uses date-bar and chart mode 3, background resource 0,
 * and a SportYearPresenter, and it shows averages per month instead of per day.
 */
package com.zaltator.app.fragments.sport.views;

import android.os.Bundle;

import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportYearPresenter;
import com.boAt.wearables.R;

public class NewSportYearFragment extends NewSportIntervalFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which sets mUnitPer to the day unit; assigning it
        // afterwards makes the average lines end in the month unit.
        mUnitPer = getText(R.string.unit_month);
    }

    @Override
    protected int modeForDateBar() {
        return 3;
    }

    @Override
    protected int backgroundRes() {
        return 0;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportYearPresenter(this.getContext(), this);
    }
}
