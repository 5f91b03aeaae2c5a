package com.zaltator.protocol.features.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The "WeatherDefaults" preferences: the current weather id and temperature that BHWeatherTask
 * stores (PREF_WEATHER_ID, PREF_WEATHER_TEMP, PREF_WEATHER_TIME), the time of the last query, and
 * the address of the weather server.
 */
public class WeatherDefaults {

    private static final String SHP_NAME = "WeatherDefaults";

    public static final String PREF_WEATHER_ID = "PREF_WEATHER_ID";
    public static final String PREF_WEATHER_TEMP = "PREF_WEATHER_TEMP";
    public static final String PREF_WEATHER_TIME = "PREF_WEATHER_TIME";
    public static final String PREF_WEATHER_QUERY_TIME = "PREF_WEATHER_QUERY_TIME";
    public static final String PREF_WEATHER_SERVER = "PREF_WEATHER_SERVER";

    /**
     * System property that overrides the stored server address (e.g. -Dweather.server.url=...).
     */
    public static final String PROPERTY_WEATHER_SERVER = "weather.server.url";

    /**
     * The stand-in weather server listens on this machine's loopback.
     */
    public static final String DEFAULT_WEATHER_SERVER = "http://localhost:8765";

    public static SharedPreferences standard(Context context) {
        return context.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records when a weather query was started.
     */
    public static void weatherTime(Context context) {
        standard(context).edit().putLong(PREF_WEATHER_QUERY_TIME, System.currentTimeMillis()).apply();
    }

    public static long getQueryTime(Context context) {
        return standard(context).getLong(PREF_WEATHER_QUERY_TIME, 0);
    }

    /**
     * The current weather id, -1 while none is stored.
     */
    public static int getWeatherId(Context context) {
        return standard(context).getInt(PREF_WEATHER_ID, -1);
    }

    /**
     * The current temperature in °C; 100 (out of range) while none is stored.
     */
    public static int getTemperature(Context context) {
        return standard(context).getInt(PREF_WEATHER_TEMP, 100);
    }

    public static long getWeatherTime(Context context) {
        return standard(context).getLong(PREF_WEATHER_TIME, 0);
    }

    /**
     * The system property first, then the stored address, then the loopback default.
     */
    public static String getServerUrl(Context context) {
        String url = System.getProperty(PROPERTY_WEATHER_SERVER);
        if (TextUtils.isEmpty(url) && context != null)
            url = standard(context).getString(PREF_WEATHER_SERVER, null);
        if (TextUtils.isEmpty(url))
            url = DEFAULT_WEATHER_SERVER;
        return url;
    }

    public static void setServerUrl(Context context, String url) {
        standard(context).edit().putString(PREF_WEATHER_SERVER, url).apply();
    }
}
