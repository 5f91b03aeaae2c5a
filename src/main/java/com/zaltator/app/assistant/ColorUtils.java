package com.zaltator.app.assistant;

import android.content.res.ColorStateList;

/**
 * Tint helpers.
 */
public class ColorUtils {

    /** A ColorStateList of the single colour value color (an ARGB int). */
    public static ColorStateList colors(int color) {
        return ColorStateList.valueOf(color);
    }
}
