// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served
// here): the legend's settings; the chart draws one colour box and label per data set when enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private float mFormSize = 8f;

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
