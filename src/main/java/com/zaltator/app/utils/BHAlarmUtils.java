package com.zaltator.app.utils;

import android.content.Context;

import com.zaltator.protocol.manager.BHRingSet;
import com.boAt.wearables.R;

/**
 * Names of the band's vibration types (0 to 7) for the ring-setting pickers.
 */
public class BHAlarmUtils {

    private static final int[] VIBRATION_NAMES = {
            R.string.vibration_non,
            R.string.vibration_Staccato,
            R.string.vibration_Wave,
            R.string.vibration_Heartbeat,
            R.string.vibration_Radiate,
            R.string.vibration_Lighthouse,
            R.string.vibration_Symphony,
            R.string.vibration_Quick,
    };

    /** One title per type, in the order of types. */
    public static String[] getVibrationTypeOptions(Context context, int[] types) {
        String[] options = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            options[i] = vibrationTypeName(context, types[i]).toString();
        }
        return options;
    }

    /** The name of the vibration type packed in ringSet. */
    public static CharSequence parseVibrationTypeName(Context context, byte ringSet) {
        return vibrationTypeName(context, BHRingSet.getRingVibrateType(ringSet));
    }

    private static CharSequence vibrationTypeName(Context context, int type) {
        if (type < 0 || type >= VIBRATION_NAMES.length) {
            type = 0;
        }
        return context.getText(VIBRATION_NAMES[type]);
    }
}
