// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (library not served here):
// a bar value, optionally stacked (y is then the sum of the stack).
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {
    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public BarEntry(float x, float y, Drawable icon) {
        super(x, y, icon);
    }

    public BarEntry(float x, float[] vals) {
        // The library also computes the positive and negative sums and the stack ranges of a
        // stacked entry; this stub keeps only the total.
        super(x, sum(vals));
        mYVals = vals;
    }

    public BarEntry(float x, float[] vals, Object data) {
        super(x, sum(vals), data);
        mYVals = vals;
    }

    private static float sum(float[] vals) {
        float s = 0f;
        if (vals != null) {
            for (float v : vals) s += v;
        }
        return s;
    }

    public float[] getYVals() {
        return mYVals;
    }

    public void setVals(float[] vals) {
        setY(sum(vals));
        mYVals = vals;
    }

    public boolean isStacked() {
        return mYVals != null;
    }

    @Override
    public BarEntry copy() {
        BarEntry copied = mYVals != null ? new BarEntry(getX(), mYVals.clone(), getData())
                : new BarEntry(getX(), getY(), getData());
        return copied;
    }
}
