/*
 * Hosts a bottom tab bar over a paging view of fragment pages and keeps the selected tab and the
 * current page in step. Each addTab call pairs a bar item with a fragment in mTabFragments, which
 * the inner adapter reads for page count, items and positions. The adapter is built once by
 * commit, which runs on window attach and needs a FragmentManager. A tab tap jumps the pager
 * without animation; a page change selects the matching tab and, after the pager's scroll
 * duration, moves the user visible hint from the previous page to the new one.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.tabbar.TabBarItem;
import app.ralnovan.assistant.widget.ViewPagerExt;

import java.util.ArrayList;

public class TabViewController extends FrameLayout implements ITabBarHost, ViewPager.OnPageChangeListener, TabBar.OnTabSelectedListener {

    private static final String TAG = "TabViewController";

    public ViewPagerExt     mViewPagerExt;

    public TabBar           mTabBar;

    /**
     * Shared source of truth for the adapter: list index equals page index equals tab index, and
     * every entry must be an ASFragment because instantiateItem casts to it.
     */
    protected ArrayList<ASFragment>   mTabFragments = new ArrayList<>();


    protected TabFragmentAdapter  mFragmentAdapter;

    public FragmentManager        mFragmentManager;


    /**
     * Page that held the visible hint before the latest page change; starts at 0, the first page.
     */
    private int                   mLastSelectedItem = 0;

    public TabViewController(Context context) {
        super(context);
        init();
    }

    public TabViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TabViewController(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Only constructor that supplies the FragmentManager; with the others, setFragmentManager must
     * be called before attach or commit() does nothing.
     */
    public TabViewController(Context context, FragmentManager fragmentManager) {
        super(context);
        mFragmentManager = fragmentManager;
        init();
    }

    private void init() {
        onCreateSubview();
    }

    private void onCreateSubview() {
        mViewPagerExt = new ViewPagerExt(getContext());
        // The pager needs an id because FragmentStatePagerAdapter places page fragments into their
        // container by id.
        mViewPagerExt.setId(View.generateViewId());
        mViewPagerExt.setPagingEnabled(true);
        // The pager is added before the tab bar, so the bar is drawn over the pager's bottom edge.
        addView(mViewPagerExt);

        mTabBar = new TabBar(getContext());
        mTabBar.setId(View.generateViewId());
        mTabBar.setMode(5);
        mTabBar.setOnTabSelectedListener(this);

        // Match parent width, wrap content height, pinned to the bottom by the gravity below.
        LayoutParams params = new LayoutParams(-1, -2);
        params.gravity = Gravity.BOTTOM;
        addView(mTabBar, params);

    }


    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }


    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Committing on attach means tabs added before attach are all present when the adapter is
        // created.
        commit();
        if (mViewPagerExt != null) {
            // Registered here and removed on detach so a detach and reattach never adds this
            // listener twice.
            mViewPagerExt.addOnPageChangeListener(this);
        }
    }


    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mViewPagerExt != null) {
            mViewPagerExt.removeOnPageChangeListener(this);
        }
    }


    public void addTab(final TabBarItem item, final ASFragment fragment) {
        mTabBar.addItem(item);
        addTabFragment(fragment);
        // Before commit there is no adapter yet; it reads the list when it is created, so no
        // notification is needed.
        if (mFragmentAdapter != null) {
            mFragmentAdapter.notifyDataSetChanged();
        }
    }

    public void removeTab(final TabBarItem item, final ASFragment fragment) {
        mTabBar.removeItem(item);
        removeTabFragment(fragment);
        if (mFragmentAdapter != null) {
            mFragmentAdapter.notifyDataSetChanged();
        }
    }


    private void addTabFragment(ASFragment fragment) {
        if (!mTabFragments.contains(fragment)) {
            mTabFragments.add(fragment);
        }
    }

    private void removeTabFragment(ASFragment fragment) {
        if (mTabFragments.contains(fragment)) {
            mTabFragments.remove(fragment);
        }
    }


    public void commit() {
        // Runs at most once: after the adapter exists, later calls are no-ops, and without a
        // FragmentManager nothing happens until one is set.
        if (mFragmentAdapter == null && mFragmentManager != null) {
            mTabBar.initialise();

            mFragmentAdapter = new TabFragmentAdapter(mFragmentManager);
            // Keeps every page alive, e.g. 4 tabs gives a limit of 4; the limit is taken at commit
            // time, so tabs added later do not raise it.
            mViewPagerExt.setOffscreenPageLimit(mTabFragments.size());
            mViewPagerExt.setAdapter(mFragmentAdapter);
        }
    }


    /**
     * Empties the page list only; tab bar items are left as they are.
     */
    public void clear() {
        mTabFragments.clear();
        if (mFragmentAdapter != null) {
            mFragmentAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onTabSelected(int index) {
        // Passing false jumps straight to the page with no smooth scroll.
        mViewPagerExt.setCurrentItem(index, false);
    }

    @Override
    public void onTabUnselected(int index) {

    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        mTabBar.selectTab(position);
        // Read before mLastSelectedItem is overwritten, so the delayed update still knows which
        // page to hide.
        final int duration = mViewPagerExt.getScrollerDuration();
        updateFragmentVisibleHint(mLastSelectedItem, position, duration);
        mLastSelectedItem = position;
        Log.e(TAG, "onPageSelected: " + position + ", scrollerDuration = " + mViewPagerExt.getScrollerDuration());
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Switches the user visible hint once the page scroll has finished.
     */
    private void updateFragmentVisibleHint(int lastSelectedItem, int selectedItem, int delay) {
        // Indexes are looked up when the runnable runs; the old one is skipped if it is no longer
        // a valid position in mTabFragments then.
        mViewPagerExt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastSelectedItem < mTabFragments.size()) {
                    mTabFragments.get(lastSelectedItem).setUserVisibleHint(false);
                }
                mTabFragments.get(selectedItem).setUserVisibleHint(true);
            }
        }, delay);

    }


    private void updateUerVisibleHint(int selectedItem) {
        for (int i = 0; i < mTabFragments.size(); i++) {
            mTabFragments.get(i).setUserVisibleHint(selectedItem == i);
        }
    }


    @Override
    public TabBar getTabBar() {
        return mTabBar;
    }

    @Override
    public int getTabBarHeight() {
        // No tab bar means a height of 0.
        if (mTabBar == null) return 0;

        int height = mTabBar.getHeight();
        // Before the bar has been laid out getHeight returns 0, so the bar is measured on demand
        // and its measured height used instead.
        if (height == 0) {
            mTabBar.measure(-1, -2);
            height = mTabBar.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void showTabBar(boolean shown, boolean animated) {
        if (mTabBar != null) {
            if (shown) {
                mTabBar.show(animated);
            } else {
                mTabBar.hide(animated);
            }
        }
    }

    @Override
    public void showTabBar(boolean shown, Animation animation) {
        if (mTabBar != null) {
            if (shown) {
                mTabBar.show(animation);
            } else {
                mTabBar.hide(animation);
            }
        }
    }

    public boolean performOnBackPressed() {
        // Returns false with no tabs; otherwise the fragment on the current page decides, and true
        // means it handled the back press.
        return !mTabFragments.isEmpty() && mTabFragments.get(mViewPagerExt.getCurrentItem()).onBackPressed();
    }


    /**
     * Serves pages straight from mTabFragments, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    protected class TabFragmentAdapter extends FragmentStatePagerAdapter {

        private static final String TAG = "TabFragmentAdapter";


        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTabFragments.get(position);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports each fragment's current index so notifyDataSetChanged moves pages, e.g.
            // removing A from [A, B, C] gives B 0, C 1 and A POSITION_NONE, which destroys its
            // page.
            int index = mTabFragments.indexOf(object);
            return index >= 0 ? index : POSITION_NONE;
        }


        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment it already holds instead of calling getItem.
            ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
            // Gives each page fragment a way to reach this controller's tab bar methods.
            fragment.setupTabBarHost(TabViewController.this);
            // Only the pager's current page starts with a true visible hint; every other page
            // starts with false.
            if (position == mViewPagerExt.getCurrentItem()) {
                fragment.setUserVisibleHint(true);
            } else {
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }
}
