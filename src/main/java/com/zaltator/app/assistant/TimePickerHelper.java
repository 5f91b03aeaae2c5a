package com.zaltator.app.assistant;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Adjusts the header of a clock-style TimePicker through the framework's view ids. Views a
 * platform version does not have are left alone.
 */
public class TimePickerHelper {

    /** Hides the keyboard / clock toggle button. */
    public static void hideToggleButton(TimePicker timePicker) {
        View toggle = findFrameworkView(timePicker, "toggle_mode");
        if (toggle != null) {
            toggle.setVisibility(View.GONE);
        }
    }

    /** Sets the header's height in pixels. */
    public static void setHeaderHeight(TimePicker timePicker, int height) {
        View header = findFrameworkView(timePicker, "time_header");
        if (header != null) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                header.setLayoutParams(lp);
            }
        }
    }

    /** Sets the header's hour, separator, minute and am/pm text size in sp. */
    public static void setHeaderTextSize(TimePicker timePicker, int sp) {
        for (String name : new String[]{"hours", "separator", "minutes", "am_label", "pm_label"}) {
            View view = findFrameworkView(timePicker, name);
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        }
    }

    private static View findFrameworkView(TimePicker timePicker, String name) {
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        return id == 0 ? null : timePicker.findViewById(id);
    }
}
