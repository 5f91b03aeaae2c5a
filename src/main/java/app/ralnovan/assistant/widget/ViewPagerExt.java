/*
 * Wraps UIViewPager so touch paging can be switched off through one flag checked in both touch
 * hooks.
 */
package app.ralnovan.assistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.ralnovan.assistant.fragment.UIViewPager;

/**
 * ViewPager whose swiping can be switched off (setCurrentItem still works).
 */
public class ViewPagerExt extends UIViewPager {
    private boolean mPagingEnabled = true;

    public ViewPagerExt(Context context) {
        super(context);
    }

    public ViewPagerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, super is not called and false is returned, so the pager never starts a
        // swipe and touches go on to children or parents.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
