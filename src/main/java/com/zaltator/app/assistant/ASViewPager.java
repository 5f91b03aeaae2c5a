/*
 * setNeedsWrapContent stores the flag and asks for a new layout. On the next pass, onMeasure
 * measures the page on screen with unbounded height, found by currentPage. It adds the vertical
 * padding and hands the ViewPager an exact height.
 */
package com.zaltator.app.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can take its height from the page on screen (setNeedsWrapContent), where a
 * plain ViewPager fills its parent.
 */
public class ASViewPager extends ViewPager {

    private boolean mNeedsWrapContent;

    public ASViewPager(Context context) {
        super(context);
    }

    public ASViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedsWrapContent(boolean needsWrapContent) {
        // A new layout is requested only on a real change, so setting the same value again costs
        // no pass.
        if (mNeedsWrapContent != needsWrapContent) {
            mNeedsWrapContent = needsWrapContent;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent, such as match_parent or a fixed dp value, is kept as
        // given.
        if (mNeedsWrapContent && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View page = currentPage();
            if (page != null) {
                // UNSPECIFIED lets the page report its full natural height. Example: a 300 px page
                // with 8 px top and bottom padding gives an exact spec of 316.
                page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = page.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The child laid out at the current scroll position; the first child before any layout. */
    private View currentPage() {
        View first = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isDecor) continue;
            if (first == null) first = child;
            // The page shown on screen is the one whose left edge, less the padding, equals the
            // scroll offset; decor views are skipped.
            if (child.getLeft() - getPaddingLeft() == getScrollX()) {
                return child;
            }
        }
        return first;
    }
}
