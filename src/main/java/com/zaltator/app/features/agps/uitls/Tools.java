package com.zaltator.app.features.agps.uitls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small SharedPreferences store ("Tools") shared by the whole app.
 */
public class Tools {

    private static Tools sInstance;
    private final SharedPreferences mPreferences;

    private Tools(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences("Tools", Context.MODE_PRIVATE);
    }

    public static synchronized Tools getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Tools(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /** -1 when nothing is stored under key. */
    public int getInt(String key) {
        return mPreferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /** The home-page switch; reads what putBoolean stored under the same key. */
    public boolean getBooleanSwatch(String key) {
        return getBoolean(key);
    }
}
