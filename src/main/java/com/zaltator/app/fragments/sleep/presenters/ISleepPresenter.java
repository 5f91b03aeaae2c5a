package com.zaltator.app.fragments.sleep.presenters;

import com.zaltator.app.widgets.DateBar;

/**
 * Lifecycle and date-selection contract shared by the sleep day, week, month and year presenters.
 */
public interface ISleepPresenter {

    void onStart();

    void onStop();

    void onDateChanged(DateBar dateBar);
}
