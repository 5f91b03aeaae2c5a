package app.ralnovan.ancs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission check and the stored notification filter mask (OR of the AncsAppPlatform flags of the
 * apps whose notifications go to the band; every app on by default).
 */
public class AncsHelper {

    public static boolean sDebug = false;

    static final String PREFS_NAME = "app.ralnovan.ancs";
    static final String KEY_ANCS_MASK = "ancs_mask";

    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getAncsMask(Context context) {
        return preferences(context).getInt(KEY_ANCS_MASK, AncsAppPlatform.ALL_FLAGS);
    }

    public static void setAncsMask(Context context, int mask) {
        preferences(context).edit().putInt(KEY_ANCS_MASK, mask).apply();
    }
}
