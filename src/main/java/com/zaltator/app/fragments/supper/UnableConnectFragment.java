/*
 * Shows a fixed help layout for when the device cannot connect, under a navigation bar titled with
 * supper_connect that fills the status bar area.
 */
package com.zaltator.app.fragments.supper;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.boAt.wearables.R;

/*
 * 无法连接设备
 * */

public class UnableConnectFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unable_connect;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar actionBar) {
        super.onNavigationBarCreated(actionBar);
        actionBar.setTitle(R.string.supper_connect);
        actionBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
