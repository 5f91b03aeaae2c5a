package com.zaltator.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Works around spinner TimePickers that show blank wheels until first touched.
 */
public class TimePickerUtils {

    /**
     * Re-sets the current time so the wheels redraw with their values, and keeps the wheels'
     * text fields from taking focus (which hides the value and opens the keyboard).
     */
    public static void fixNotDisplayBug(TimePicker timePicker) {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        blockDescendantFocus(timePicker);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.invalidate();
    }

    private static void blockDescendantFocus(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                ((NumberPicker) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            } else if (child instanceof ViewGroup) {
                blockDescendantFocus((ViewGroup) child);
            }
        }
    }
}
