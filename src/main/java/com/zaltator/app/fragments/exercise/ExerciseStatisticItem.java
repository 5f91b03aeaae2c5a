/*
 * A list row showing an exercise title, a progress bar and a count prefixed with "x". Every
 * constructor ends in initWithAttrs, which pads the row, inflates its child views into it and
 * applies any XML attributes; the setters then update those children.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltator.app.assistant.ColorUtils;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

public class ExerciseStatisticItem extends LinearLayout
{
    private String mTimesUnit;
    private TextView mTitleTextView;
    private ProgressBar mProgressBar;
    private TextView mCountTextView;

    public ExerciseStatisticItem(Context context) {
        super(context);
        initWithAttrs(context, null, 0);
    }

    public ExerciseStatisticItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs, 0);
    }

    public ExerciseStatisticItem(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initWithAttrs(context, attrs, defStyleAttr);
    }

    private void initWithAttrs(Context context, AttributeSet attrs, int defStyleAttr){
        mTimesUnit = "x";
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int paddingV = Dimens.dp2px(context, 6);
        int paddingH = Dimens.dp16(context);
        setPadding(paddingH, paddingV, paddingH, paddingV);

        // Inflates the row layout directly into this view, so the three lookups below find
        // children of this row.
        inflate(context, R.layout.view_sport_statistic_item, this);
        mTitleTextView = this.findViewById(R.id.sportStatisticItem_tv_title);
        mProgressBar = this.findViewById(R.id.sportStatisticItem_progressBar);
        mCountTextView = this.findViewById(R.id.sportStatisticItem_tv_count);

        if (attrs != null) {
            TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.ExerciseStatisticItem);
            // styleable indices: 0 title size, 1 title color, 2 progress, 3 title, 4 progress tint
            if (typed.hasValue(3)) {
                setTitle(typed.getText(3));
            }
            if (typed.hasValue(1)) {
                // A color that resolves to 0 is ignored by setTitleTextColor as transparent.
                setTitleTextColor(typed.getColor(1, 0));
            }
            if (typed.hasValue(0)) {
                int size = typed.getDimensionPixelSize(0, 0);
                // getDimensionPixelSize returns pixels, which setTitleTextSize applies as px. A
                // size of 0 is skipped, so the layout's own size stays.
                if (size != 0) {
                    setTitleTextSize(size);
                }
            }
            if (typed.hasValue(4)) {
                setProgressBarTint(typed.getColorStateList(4));
            }
            // Progress is set even when the attribute is absent, in which case it defaults to 0.
            setProgress(typed.getInt(2, 0));
            // A TypedArray must be recycled after use and must not be read after this.
            typed.recycle();
        }
    }

    public void setTitle(CharSequence title) {
        if (mTitleTextView != null) mTitleTextView.setText(title);
    }

    public void setTitleTextSize(int size) {
        if (mTitleTextView != null) mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleTextColor(int color) {
        // Color.TRANSPARENT is 0, so a fully transparent title color is never set and the current
        // color stays.
        if (mTitleTextView != null && color != Color.TRANSPARENT) {
            mTitleTextView.setTextColor(color);
        }
    }

    public void setCount(int count) {
        // With the "x" unit set in initWithAttrs, a count of 5 shows as x5.
        mCountTextView.setText(StringUtils.format("%s%d", mTimesUnit, count));
    }

    public void setProgress(int progress) {
        if (mProgressBar != null) mProgressBar.setProgress(progress);
    }

    public void setProgressBarTint(int color) {
        // Wraps the single color into a tint list through ColorUtils.colors. Unlike the
        // ColorStateList overload, it does not check for a missing progress bar.
        mProgressBar.setProgressTintList(ColorUtils.colors(color));
    }

    public void setProgressBarTint(ColorStateList tint) {
        if (mProgressBar != null && tint != null) {
            mProgressBar.setProgressTintList(tint);
        }
    }
}
