/*
 * Plugs the year range into the shared sleep interval screen: a SleepYearPresenter bound to this
 * fragment, date bar mode 3 and background resource 0.
 */
package com.zaltator.app.fragments.sleep.views;

import com.zaltator.app.fragments.sleep.presenters.ISleepPresenter;
import com.zaltator.app.fragments.sleep.presenters.SleepYearPresenter;

public class NewSleepYearFragment extends NewSleepIntervalFragment {
    @Override
    protected ISleepPresenter onCreatePresenter() {
        return new SleepYearPresenter(getContext(), this);
    }

    @Override
    protected int modeForDateBar() {
        // year mode
        return 3;
    }

    @Override
    protected int backgroundRes() {
        return 0;
    }
}
