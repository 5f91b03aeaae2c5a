package com.zaltator.app.assets;

import android.content.Context;

import com.boAt.wearables.R;

/**
 * Units shown by the A-GPS screens.
 */
public class Units {

    /** Celsius to Fahrenheit, rounded: 20 gives "68". */
    public static String tempturnFahren(int celsius) {
        return Integer.toString(Math.round(celsius * 9f / 5f + 32f));
    }

    public static String fahrenheit() {
        return "\u2109";
    }

    public static String temperature() {
        return "\u2103";
    }

    public static class Distance {
        /** Miles instead of kilometres; set from the user info when the A-GPS screen opens. */
        public static boolean isImperial = false;
    }

    public static class Time {
        /** The label under the hours:minutes:seconds timer. */
        public static CharSequence h_m_s(Context context) {
            return context.getText(R.string.unit_h_m_s);
        }
    }
}
