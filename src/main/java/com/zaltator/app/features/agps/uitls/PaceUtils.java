package com.zaltator.app.features.agps.uitls;

import com.zaltator.protocol.util.StringUtils;

/**
 * Pace is seconds per kilometre (or per mile, when the speed is in miles per hour).
 */
public class PaceUtils {

    /**
     * Speed in km/h (or mph) to seconds per km (or mile); 0 for a standing speed. 12 km/h gives 300.
     */
    public static long convertToPace(double speed) {
        if (speed <= 0) {
            return 0;
        }
        return Math.round(3600 / speed);
    }

    /**
     * 300 gives 5'00"; 0 gives 0'00".
     */
    public static String formatPace(long paceSeconds) {
        if (paceSeconds < 0) {
            paceSeconds = 0;
        }
        return StringUtils.format("%d'%02d\"", paceSeconds / 60, paceSeconds % 60);
    }
}
