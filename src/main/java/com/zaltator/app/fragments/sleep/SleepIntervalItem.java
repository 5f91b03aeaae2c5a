/*
 * Builds a vertical item by inflating into itself the layout returned by the overridable
 * getItemLayoutId. It then looks up three text views and applies an optional title from XML
 * attributes. Subclasses swap the layout, and each setter writes only to a view that layout
 * actually has.
 */
package com.zaltator.app.fragments.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.boAt.wearables.R;

/**
 * Vertical item inflated from item_sleep_interval: a title above a value (the period's total) and
 * a detail (the daily average). The title can be preset with the sleepItemTitle attribute.
 */
public class SleepIntervalItem extends LinearLayout {

    /**
     * Found once, right after inflation; a view is null when the inflated layout lacks its id,
     * which is why every setter checks first.
     */
    private TextView mTitleTextView;
    private TextView mValueTextView;
    private TextView mDetailTextView;

    public SleepIntervalItem(Context context) {
        super(context);
        initWithAttrs(context, null);
    }

    public SleepIntervalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context, attrs);
    }

    private void initWithAttrs(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Passing this as root attaches the layout's views as children of the item.
        // getItemLayoutId runs inside the constructor, before any subclass field is set, so an
        // override must not read instance state.
        inflate(context, getItemLayoutId(), this);
        mTitleTextView = findViewById(R.id.sleepIntervalItem_textView_title);
        mValueTextView = findViewById(R.id.sleepIntervalItem_textView_value);
        mDetailTextView = findViewById(R.id.sleepIntervalItem_textView_detail);

        // attrs is null only on the one-argument constructor, used when the item is built in code.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SleepIntervalItem);
            if (a.hasValue(R.styleable.SleepIntervalItem_sleepItemTitle)) {
                setTitle(a.getText(R.styleable.SleepIntervalItem_sleepItemTitle));
            }
            // Recycling must come after the last read from the array.
            a.recycle();
        }
    }

    protected int getItemLayoutId() {
        return R.layout.item_sleep_interval;
    }

    public void setTitle(CharSequence s) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(s);
        }
    }

    public void setValue(CharSequence s) {
        if (mValueTextView != null) {
            mValueTextView.setText(s);
        }
    }

    public void setDetail(CharSequence s) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(s);
        }
    }
}
