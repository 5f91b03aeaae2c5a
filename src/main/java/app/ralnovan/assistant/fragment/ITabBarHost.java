package app.ralnovan.assistant.fragment;

import android.view.animation.Animation;

import app.ralnovan.assistant.tabbar.TabBar;

/**
 * Owner of a TabBar that the fragments it hosts can show and hide.
 */
public interface ITabBarHost {
    TabBar getTabBar();

    int getTabBarHeight();

    void showTabBar(boolean shown, boolean animated);

    /**
     * animation may be null: the bar shows / hides at once.
     */
    void showTabBar(boolean shown, Animation animation);
}
