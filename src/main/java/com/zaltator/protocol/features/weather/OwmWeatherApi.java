package com.zaltator.protocol.features.weather;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltator.protocol.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the weather server for the weather at a position:
 * GET {server}/weather?lat=..&lon=.. answering a WeatherData as JSON. The server address comes
 * from WeatherDefaults.getServerUrl. Blocking: call it off the main thread.
 */
public class OwmWeatherApi {

    private static final int TIMEOUT = 10000;

    /**
     * Returns null when the server cannot be reached or answers something unreadable.
     */
    public static WeatherData queryWeather1(double lat, double lon, Context context) {
        String base = WeatherDefaults.getServerUrl(context);
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        String address = String.format(Locale.US, "%s/weather?lat=%.4f&lon=%.4f", base, lat, lon);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("Weather query failed: %d", connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new Gson().fromJson(out.toString("UTF-8"), WeatherData.class);
        } catch (Exception e) {
            Logger.e("Weather query failed: %s", e.toString());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
