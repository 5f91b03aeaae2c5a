/*
 * Compound row view that inflates a title label on the left and a detail label on the right. It
 * fills them from custom XML attributes or from its public setters. Every constructor routes
 * through initWithAttrs, which creates the two text views the setters depend on.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.boAt.wearables.R;

public class SleepDetailItem extends LinearLayout {

    private TextView mTitleTextView;

    private TextView mDetailTextView;

    public SleepDetailItem(Context context) {
        super(context);
        initWithAttrs(context, null, 0);
    }

    public SleepDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs, 0);
    }

    public SleepDetailItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttrs(context, attrs, defStyle);
    }

    public SleepDetailItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        initWithAttrs(context, attrs, defStyle);
    }

    private void initWithAttrs(Context context, AttributeSet attrs, int textViewStyle)
    {
        setOrientation(HORIZONTAL);
        // Inflating with this as root attaches the layout's children to the row, so the lookups
        // below find them.
        inflate(context, R.layout.item_sleep_details, this);
        mTitleTextView = findViewById(R.id.sleepDetailItem_textView_left);
        mDetailTextView = findViewById(R.id.sleepDetailItem_textView_right);

        // The title colour is forced to white here, replacing whatever the inflated layout set.
        mTitleTextView.setTextColor(getResources().getColor(R.color.white));

        // Views built from code have no attributes and keep the layout's text. Each attribute that
        // is present goes through the same setter code would call.
        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SleepDetailItem,
                    textViewStyle, 0);

            if (a.hasValue(R.styleable.SleepDetailItem_sliceItemDetail)) {
                CharSequence detailText = a.getText(R.styleable.SleepDetailItem_sliceItemDetail);
                setDetail(detailText);
            }

            if (a.hasValue(R.styleable.SleepDetailItem_sliceItemDetailDrawable)) {
                Drawable detailDrawable = a.getDrawable(R.styleable.SleepDetailItem_sliceItemDetailDrawable);
                setDetailDrawable(detailDrawable);
            }

            if (a.hasValue(R.styleable.SleepDetailItem_sliceItemTitle)) {
                CharSequence titleText = a.getText(R.styleable.SleepDetailItem_sliceItemTitle);
                setTitle(titleText);
            }

            if (a.hasValue(R.styleable.SleepDetailItem_sliceItemTitleDrawable)) {
                Drawable titleDrawable = a.getDrawable(R.styleable.SleepDetailItem_sliceItemTitleDrawable);
                setTitleDrawable(titleDrawable);
            }

            // The TypedArray must be recycled after reading because it is a pooled object.
            a.recycle();
        }
    }

    public void setTitle(CharSequence s)
    {
        // The null checks cover a layout that lacks the expected view ids.
        if (mTitleTextView != null)
        {
            mTitleTextView.setText(s);
        }
    }

    /**
     * Bounds are set to the intrinsic size because setCompoundDrawables draws with the drawable's
     * existing bounds; null removes the left drawable.
     */
    public void setTitleDrawable(Drawable d)
    {
        if (mTitleTextView != null)
        {
            if (d != null)
            {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            mTitleTextView.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * The cast requires the title's parent in item_sleep_details to be a FrameLayout. The params
     * are edited in place, so the margin shows on the next layout pass.
     */
    public void setTitleLeftMargin(int margin)
    {
        if (mTitleTextView != null)
        {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)mTitleTextView.getLayoutParams();
            params.leftMargin = margin;
        }
    }

    public void setDetail(CharSequence s)
    {
        if (mDetailTextView != null)
        {
            mDetailTextView.setText(s);
        }
    }

    public void setDetailDrawable(Drawable d)
    {
        if (mDetailTextView != null)
        {
            if (d != null)
            {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            mDetailTextView.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Same rules as setTitleLeftMargin, applied to the detail label's right margin.
     */
    public void setDetailRightMargin(int margin)
    {
        if (mDetailTextView != null)
        {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams)mDetailTextView.getLayoutParams();
            params.rightMargin = margin;
        }
    }

}
