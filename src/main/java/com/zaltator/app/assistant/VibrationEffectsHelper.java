package com.zaltator.app.assistant;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Plays a preview of the band's vibration types 0 to 7 on the phone (0 is no vibration).
 */
public class VibrationEffectsHelper {

    /** Off / on timings in ms per type, starting with an off delay. */
    private static final long[][] PATTERNS = {
            null,                                   // 0 none
            {0, 60, 80, 60, 80, 60},                // 1 staccato
            {0, 400, 200, 400},                     // 2 wave
            {0, 100, 100, 200, 500, 100, 100, 200}, // 3 heartbeat
            {0, 150, 150, 300, 150, 450},           // 4 radiate
            {0, 500, 500, 500},                     // 5 lighthouse
            {0, 100, 100, 100, 100, 300, 200, 300}, // 6 symphony
            {0, 50, 50, 50},                        // 7 quick
    };

    public static void vibrateWithEffect(Vibrator vibrator, int effect) {
        if (vibrator == null || effect < 0 || effect >= PATTERNS.length) {
            return;
        }
        vibrator.cancel();
        long[] pattern = PATTERNS[effect];
        if (pattern == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
}
