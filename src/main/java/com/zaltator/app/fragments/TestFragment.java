/*
 * Shows two circular sliders and logs every change. The first starts at 12 and logs its single
 * value, and the second uses style 2 with a start of 7 and an end of 22 and logs both.
 */
package com.zaltator.app.fragments;

import android.util.Log;

import com.zaltator.app.widgets.CircleSlider;
import com.boAt.wearables.R;

public class TestFragment extends BaseFragment {

    private static final String TAG = "TestFragment";

    @Override
    protected int getLayoutId() {
        return R.layout.test_circle_picker;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        CircleSlider circleSlider = findViewById(R.id.circleSlider);
        circleSlider.setSelectedValue(12);
        circleSlider.setOnValueChangedListener(new CircleSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(CircleSlider slider, int value) {
                Log.d(TAG, "onValueChanged: " + slider.getSelectedValue());
            }
        });

        CircleSlider circleSlider2 = findViewById(R.id.circleSlider2);
        // Only this slider, with style 2, gets an end value; the first keeps its default style and
        // a single value.
        circleSlider2.setStyle(2);
        circleSlider2.setSelectedValue(7);
        circleSlider2.setEndSelectedValue(22);
        circleSlider2.setOnValueChangedListener(new CircleSlider.OnValueChangedListener() {
            @Override
            public void onValueChanged(CircleSlider slider, int value) {
                Log.d(TAG, "onValueChanged: onStart = " + slider.getSelectedValue() + ", end = " + slider.getEndSelectedValue());
            }
        });
    }
}
