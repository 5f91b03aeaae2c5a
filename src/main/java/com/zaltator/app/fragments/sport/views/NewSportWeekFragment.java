/*
 * Weekly version of the interval page: it uses date-bar and chart mode 1, background resource 0,
 * and a SportWeekPresenter that receives this fragment as its view.
 */
package com.zaltator.app.fragments.sport.views;

import com.zaltator.app.fragments.sport.presenter.ISportPresenter;
import com.zaltator.app.fragments.sport.presenter.SportWeekPresenter;

public class NewSportWeekFragment extends NewSportIntervalFragment {

    @Override
    protected int modeForDateBar() {
        return 1;
    }

    @Override
    protected int backgroundRes() {
        return 0;
    }

    @Override
    protected ISportPresenter onCreatePresenter() {
        return new SportWeekPresenter(this.getContext(), this);
    }
}
