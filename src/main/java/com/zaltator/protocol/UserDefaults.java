/*
 * Wraps the "UserDefaults" SharedPreferences file with named flags, typed put/get helpers,
 * version-change detection and storage of Serializable objects as Base64 text. Each write uses
 * apply(). isFirstLaunch compares the stored version code with the current one and stores the new
 * one, so it returns true once per change.
 */
package com.zaltator.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class UserDefaults {

    private final static String PREF_APP_VERSION = "PREF_APP_VERSION",
            PREF_PRIVACY_STATE = "PREF_PRIVACY_STATE",
            PREF_SOUND_EFFECT_ENABLE = "PREF_SOUND_EFFECT_ENABLE",
            PREF_US_TEMPERATURE = "PREF_US_TEMPERATURE",
            PREF_GOOGLE_FIT_ENABLE = "PREF_GOOGLE_FIT_ENABLE";

    public static SharedPreferences standard(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("UserDefaults", 0);
    }

    public static boolean isFirstLaunch(Context context) {
        int version = ProtocolUtils.getAppVersionCode(context);
        // Has a side effect: with nothing stored (0) and current version 12 it stores 12 and
        // returns true, and the next call returns false, so a second call in the same launch
        // already sees false. If the version lookup failed and returned 0, this returns false.
        if (lastAppVersion(context) != version) {
            setAppVersion(version, context);
            return true;
        }
        return false;
    }

    public static boolean isGoogleFit(Context context) {
        // False until setGoogleFit stores true.
        return standard(context).getBoolean(PREF_GOOGLE_FIT_ENABLE, false);
    }

    public static void setGoogleFit(Context context, boolean connected) {
        standard(context).edit().putBoolean(PREF_GOOGLE_FIT_ENABLE, connected).apply();
    }

    private static int lastAppVersion(Context context) {
        return standard(context).getInt(PREF_APP_VERSION, 0);
    }

    private static void setAppVersion(int version, Context context) {
        put(PREF_APP_VERSION, version, context);
    }

    public static boolean isFirstUS_T(Context context){
        // True until false is stored.
        return standard(context).getBoolean(PREF_US_TEMPERATURE, true);
    }

    public static void setFirstUS_T(Context context, boolean val){
        standard(context).edit().putBoolean(PREF_US_TEMPERATURE, val).apply();
    }

    public static boolean isPrivacyAgreed(Context context) {
        return standard(context).getBoolean(PREF_PRIVACY_STATE, false);
    }

    public static void setPrivacyAgreed(boolean state, Context context) {
        put(PREF_PRIVACY_STATE, state, context);
    }

    public static boolean isSoundEffectEnable(Context context) {
        // Sound effects count as enabled until false is stored.
        return standard(context).getBoolean(PREF_SOUND_EFFECT_ENABLE, true);
    }

    public static void setPrefSoundEffectEnable(Context context, boolean enable) {
        standard(context).edit().putBoolean(PREF_SOUND_EFFECT_ENABLE, enable).apply();
    }

    public static String getExternalRootPath(Context context) {
        // Only builds the path string; nothing here creates the directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName();
    }

    // These helpers share one key space with the named flags; reading a key as a different type
    // than it was written makes SharedPreferences throw ClassCastException.
    public static void put(String key, int value, Context context) {
        standard(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, float value, Context context) {
        standard(context).edit().putFloat(key, value).apply();
    }

    public static void put(String key, long value, Context context) {
        standard(context).edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        standard(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value, Context context) {
        standard(context).edit().putString(key, value).apply();
    }

    public static boolean get(String key, boolean reserved, Context context) {
        return standard(context).getBoolean(key, reserved);
    }

    public static int get(String key, int reserved, Context context) {
        return standard(context).getInt(key, reserved);
    }

    // Returns a boxed Float, unboxed from the primitive read.
    public static Float get(String key, float reserved, Context context) {
        return standard(context).getFloat(key, reserved);
    }

    public static long get(String key, long reserved, Context context) {
        return standard(context).getLong(key, reserved);
    }

    public static String get(String key, String reserved, Context context) {
        return standard(context).getString(key, reserved);
    }

    public static void putBean(Context context, String key, Object obj) {

        // null is not an instance of anything, so a null obj also throws IllegalArgumentException
        // below.
        if (obj instanceof Serializable) {// obj must implement Serializble
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(obj);
                // Base64.DEFAULT adds line breaks and padding to the stored text.
                String strBase64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
                standard(context).edit().putString(key, strBase64).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }
    }

    /**
     * Bean
     * @param context context
     * @return null when no data exists.
     */
    public static Object getBean(Context context, String key) {
        Object bean = null;
        try {
            // The empty default makes a missing key and a stored empty string both return null.
            String str = standard(context).getString(key, "");
            if (str.equals("")) {
                return null;
            }

            // Android's decoder skips line breaks, so the wrapped text written by putBean decodes
            // whole.
            byte[] decode = Base64.decode(str.getBytes(), Base64.NO_PADDING);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decode);

            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            bean = objectInputStream.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
