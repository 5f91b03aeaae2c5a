/*
 * Extends the framework pager so that fragment pages get user visible hints switched when the
 * selected page changes. A listener added from both constructors records each selection and posts
 * the switch after the running scroll's duration, so the hint changes once the page has settled.
 * Hint updates work only when the adapter is a UIViewPager.Adapter, which also sets each page's
 * first hint when it is instantiated.
 */
package app.ralnovan.assistant.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class UIViewPager extends ViewPager {

    /**
     * Null when the adapter is of any other type, which turns off delayed hint updates.
     */
    private Adapter  mFragmentAdapter;

    private int      mLastSelectedItem = 0;

    private SimpleOnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Read before mLastSelectedItem changes so the delayed update can hide the page that
            // was selected before.
            final int duration = getScrollerDuration();
            updateFragmentVisibleHint(mLastSelectedItem, position, duration);
            mLastSelectedItem = position;
        }
    };

    public UIViewPager(Context context) {
        super(context);
        init();
    }

    public UIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        mFragmentAdapter = adapter instanceof Adapter ? (Adapter) adapter : null;
    }

    // Reads ViewPager's private scroller to get the duration of the running scroll.
    public int getScrollerDuration() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Scroller scroller = (Scroller) mScroller.get(this);
            // A finished Scroller still reports its last duration, so 0 is returned to switch
            // hints at once; reflection failures also give 0 after printing the trace.
            if (scroller.isFinished()) {
                return 0;
            }
            return scroller.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void updateFragmentVisibleHint(int lastSelectedItem, int selectedItem, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The adapter is read when the runnable runs, so hints are skipped if it was
                // replaced by another type in the meantime.
                if (mFragmentAdapter == null) return;
                mFragmentAdapter.getItem(lastSelectedItem).setUserVisibleHint(false);
                mFragmentAdapter.getItem(selectedItem).setUserVisibleHint(true);
            }
        }, delay);
    }


    private void updateUerVisibleHint(int selectedItem) {
        if (mFragmentAdapter == null) return;
        for (int i = 0; i < mFragmentAdapter.getCount(); i++) {
            mFragmentAdapter.getItem(i).setUserVisibleHint(selectedItem == i);
        }
    }




    /**
     * Subclasses supply getItem and getCount; every item must be an ASFragment because
     * instantiateItem casts to it.
     */
    public static abstract class Adapter extends FragmentStatePagerAdapter {

        private ViewPager mViewPager;

        public Adapter(FragmentManager fm, ViewPager viewPager) {
            super(fm);
            mViewPager = viewPager;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ASFragment fragment = (ASFragment) super.instantiateItem(container, position);
            // Compares with the pager passed to the constructor, so only the page it currently
            // shows starts visible.
            if (position == mViewPager.getCurrentItem()) {
                fragment.setUserVisibleHint(true);
            } else {
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

    }
}
