/*
 * Each public method turns a sport code into one of four kinds, through kind for the band family
 * or S_kind for the watch family. It then uses that kind as an index into the parallel ICONS and
 * NAMES arrays. The icon comes from ContextCompat.getDrawable and the name from Context.getText.
 * Both kind and S_kind return only 0 to 3, so an index is always in range.
 */
package com.zaltator.app.annotations;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.boAt.wearables.R;

/**
 * Icon and name of an A-GPS sport code. The band family (S_Tools.is_S_OR_Z) codes are 7 running,
 * 0x77 walking, 0x88 biking, 9 climbing; the watch family (S_ methods) codes are 5 running,
 * 7 walking, 2 biking, 0x0F climbing. Unknown codes show as running.
 */
public class SportTypeExtension {

    /**
     * These values are the indexes into ICONS and NAMES, so both arrays must keep the order
     * running, walking, biking, climbing.
     */
    private static final int RUNNING = 0, WALKING = 1, BIKING = 2, CLIMBING = 3;

    private static final int[] ICONS = {
            R.drawable.agps_ic_sport_running,
            R.drawable.agps_ic_sport_walking,
            R.drawable.agps_ic_sport_biking,
            R.drawable.agps_ic_sport_climbing,
    };

    private static final int[] NAMES = {
            R.string.exercise_running,
            R.string.exercise_walking,
            R.string.exercise_biking,
            R.string.exercise_climbing,
    };

    /**
     * Example: 0x88 gives BIKING, index 2, which selects agps_ic_sport_biking and exercise_biking.
     * Any code not listed, such as the watch family's 5, falls through to RUNNING.
     */
    private static int kind(int sportType) {
        switch (sportType) {
            case 0x77:
                return WALKING;
            case 0x88:
                return BIKING;
            case 0x09:
                return CLIMBING;
            case 0x07:
            default:
                return RUNNING;
        }
    }

    /**
     * The same code can mean different sports here: 0x07 is walking in this table but running in
     * kind. Calling the wrong family's method therefore shows the wrong sport.
     */
    private static int S_kind(int sportType) {
        switch (sportType) {
            case 0x07:
                return WALKING;
            case 0x02:
                return BIKING;
            case 0x0F:
                return CLIMBING;
            case 0x05:
            default:
                return RUNNING;
        }
    }

    /**
     * Use for band-family codes; an unknown code never fails and shows the running icon.
     */
    public static Drawable getAgpsSportIcon(int sportType, Context context) {
        return ContextCompat.getDrawable(context, ICONS[kind(sportType)]);
    }

    public static CharSequence getAgpsSportName(int sportType, Context context) {
        return context.getText(NAMES[kind(sportType)]);
    }

    /**
     * Use for watch-family codes; the lookup goes through S_kind.
     */
    public static Drawable S_getAgpsSportIcon(int sportType, Context context) {
        return ContextCompat.getDrawable(context, ICONS[S_kind(sportType)]);
    }

    public static CharSequence S_getAgpsSportName(int sportType, Context context) {
        return context.getText(NAMES[S_kind(sportType)]);
    }
}
