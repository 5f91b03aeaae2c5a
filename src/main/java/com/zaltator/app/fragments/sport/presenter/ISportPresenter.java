/*
 * Contract the sport presenters implement: start, stop, and react to date-bar changes.
 */
package com.zaltator.app.fragments.sport.presenter;

import com.zaltator.app.widgets.DateBar;

public interface ISportPresenter {

    void onStart();

    void onStop();

    void onDateChanged(DateBar dateBar);
}
