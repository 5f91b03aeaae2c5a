/*
 * Uses the parent's build steps with a layout that adds a rating bar, then finds the bar once the
 * parent constructor has inflated it. The lookup cannot run earlier, because inflation happens
 * inside super.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.boAt.wearables.R;

/**
 * A SleepIntervalItem with a five-star sleep-quality rating under the title (item_sleep_rating).
 */
public class SleepRatingItem extends SleepIntervalItem {

    private RatingBar mRatingBar;

    public SleepRatingItem(Context context) {
        super(context);
        mRatingBar = findViewById(R.id.sleepRatingItem_ratingBar);
    }

    public SleepRatingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRatingBar = findViewById(R.id.sleepRatingItem_ratingBar);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sleep_rating;
    }

    /**
     * Stars 0..5, as SleepChartUtility.analysisSleepRating gives them.
     */
    public void setRating(int rating) {
        // Null when the layout has no bar with that id; the int becomes the bar's float star
        // count.
        if (mRatingBar != null) {
            mRatingBar.setRating(rating);
        }
    }
}
