/*
 * Keeps one flag in the private "UserPreference" SharedPreferences file telling whether user info
 * still needs syncing; it reads true until false is stored.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("WeakerAccess")
public class BHUserPreference {

    private static final String
            BH_USERPREFERENCE = "UserPreference";

    private static final String KEY_BOOL_READUSERINFO = "KEY_BOOL_READUSERINFO";

    public static SharedPreferences getDefaultPreference(Context context) {
        return context.getSharedPreferences(BH_USERPREFERENCE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreference(Context context, String preferName) {
        return context.getSharedPreferences(preferName, Context.MODE_PRIVATE);
    }

    public static boolean isNeedSyncUserinfo(Context context) {
        // getPreference with the same name opens the same file that the setter writes, and apply()
        // updates the in-memory copy at once, so a following read sees the new value.
        return getPreference(context, BH_USERPREFERENCE).getBoolean(KEY_BOOL_READUSERINFO, true);
    }

    public static void setNeedSyncUserinfo(Context context, boolean bool) {
        getDefaultPreference(context).edit().putBoolean(KEY_BOOL_READUSERINFO, bool).apply();
    }

}
