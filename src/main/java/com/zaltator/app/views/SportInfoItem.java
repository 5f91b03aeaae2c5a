/*
 * A vertical tile that shows a name with an optional icon and a value, built from a layout file
 * and optionally from XML attributes. Every constructor runs init first to inflate and find the
 * text views, then initWithAttrs to apply the icon, unit and value attributes through the public
 * setters, which the host can also call later.
 */
package com.zaltator.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.boAt.wearables.R;

public class SportInfoItem extends LinearLayout {

    private TextView mNameTextView;
    private TextView mValueTextView;
    private TextView mUnitTextView;

    public SportInfoItem(Context context) {
        super(context);
        init();
        initWithAttrs(null, 0);
    }

    public SportInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initWithAttrs(attrs, 0);
    }

    public SportInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initWithAttrs(attrs, defStyleAttr);
    }

    public SportInfoItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        initWithAttrs(attrs, defStyleAttr);
    }

    /**
     * Inflates into this view itself, and the unit TextView is hidden from the start.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.item_sport_info, this);

        mNameTextView = findViewById(R.id.sportInfoItem_textView_name);
        mValueTextView = findViewById(R.id.sportInfoItem_textView_value);
        mUnitTextView = findViewById(R.id.sportInfoItem_textView_unit);

        mUnitTextView.setVisibility(View.GONE);
    }

    /**
     * Walks only the attributes actually present in the TypedArray. The case labels are positions
     * within R.styleable.SportInfoItem, so they must follow the attribute order declared for that
     * styleable. The array is recycled after the loop, and with a null attrs set nothing is read.
     */
    private void initWithAttrs(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // Passes 0 as the default style resource, so the defStyleRes given to the
            // four-argument constructor is not used here.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SportInfoItem, defStyleAttr, 0);
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = typedArray.getIndex(i);
                switch (index) {
                    case 0: // icon
                        Drawable drawable = typedArray.getDrawable(index);
                        if (drawable != null) {
                            setSportIcon(drawable);
                        }
                        break;
                    case 1: // unit
                        setSportUnit(typedArray.getText(index));
                        break;
                    case 2: // value
                        setSportValue(typedArray.getString(index));
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the drawable is sized to its intrinsic
     * width and height first. It is placed below the name text, and null removes any icon.
     */
    public void setSportIcon(Drawable drawable) {
        if (mNameTextView != null) {
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mNameTextView.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     * Resolves the resource through ContextCompat and then reuses the Drawable overload.
     */
    public void setSportIcon(@DrawableRes int resId) {
        setSportIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setSportName(CharSequence text) {
        if (mNameTextView != null) {
            mNameTextView.setText(text);
        }
    }

    public void setSportName(@StringRes int resId) {
        if (mNameTextView != null) {
            mNameTextView.setText(resId);
        }
    }

    public void setSportValue(String text) {
        if (mValueTextView != null) {
            mValueTextView.setText(text);
        }
    }

    /**
     * Formats the number with Integer.toString, e.g. 1250 shows as 1250 with no grouping or unit.
     */
    public void setSportValue(int value) {
        if (mValueTextView != null) {
            mValueTextView.setText(Integer.toString(value));
        }
    }

    public void setSportUnit(CharSequence text) {

    }

    public void setSportUnit(@StringRes int resId) {

    }

}
