/*
 * Week page of the multi-day sleep summary: it supplies SleepWeekPresenter, date bar mode 1, which
 * selects the week chart in the base, and no background; chart updates use the base behaviour
 * unchanged.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepWeekPresenter;

public class NewSleepWeekFragment extends NewSleepIntervalFragment {

    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepWeekPresenter(getContext(), this);
    }

    // Week mode of the date bar
    @Override
    protected int modeForDateBar() {
        return 1;
    }

    @Override
    protected int backgroundRes() {
        // 0 leaves the content view without a background.
        return 0;
    }

}
