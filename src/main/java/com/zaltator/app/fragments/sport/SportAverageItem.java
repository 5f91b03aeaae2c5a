/*
 * Compound view that shows a title image, a value text and a total text stacked vertically. It
 * inflates its own child layout, and when built from XML it seeds all three parts from custom
 * attributes. Callers then update the value and total through the setters or hide the total.
 */
package com.zaltator.app.fragments.sport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.boAt.wearables.R;

public class SportAverageItem extends LinearLayout {
    private TextView mValueTextView;
    private TextView mTotalTextView;
    private ImageView mTitleTextView;

    public SportAverageItem(Context context) {
        super(context);
        initWithAttrs(context,null);
    }

    public SportAverageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(context,attrs);
    }

    private void initWithAttrs(Context context, AttributeSet attrs){

        setOrientation(VERTICAL);

        // Inflates the layout straight into this LinearLayout, so the three lookups below find
        // their views among its children.
        inflate(context, R.layout.item_sport_average,this);

        mTitleTextView  = findViewById(R.id.sportAverageItem_textView_title);
        mValueTextView = findViewById(R.id.sportAverageItem_textView_average);
        mTotalTextView = findViewById(R.id.sportAverageItem_textView_total);

        // 设置文字
        if(attrs != null)
        {
            // Only reached when the view comes from XML; the one-argument constructor passes null
            // and leaves the texts as the layout defines them.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SportAverageItem);

            final Drawable maxT = a.getDrawable(R.styleable.SportAverageItem_siai_title);
            final String  max = a.getString(R.styleable.SportAverageItem_siai_value);
            final String  min = a.getString(R.styleable.SportAverageItem_siai_total);

            setTitleDrawable(maxT);
            setValue(max);
            setTotal(min);
            // The TypedArray is recycled only after all three values have been read and applied.
            a.recycle();
        }

    }

    public void setTitle(CharSequence title){
    }

    public void setTitleDrawable(Drawable d) {
        // The title is an ImageView, so the drawable is set as its background; a null drawable,
        // for example a missing XML attribute, clears it.
        mTitleTextView.setBackground(d);
    }

    public void setValue(String value){

        // Skips the update when the layout has no view with that id.
        if(mValueTextView!=null)
            mValueTextView.setText(value);
    }

    public void hideTotalTV(){
        if (mTotalTextView!=null)
            mTotalTextView.setVisibility(GONE);
    }

    public void setTotal(String total){
        if(mTotalTextView!=null)
            mTotalTextView.setText(total);
    }


}
