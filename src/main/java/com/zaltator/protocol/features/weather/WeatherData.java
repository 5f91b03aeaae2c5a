package com.zaltator.protocol.features.weather;

import java.io.Serializable;

/**
 * One weather answer for a position, as the weather server sends it (JSON, read with Gson) and as
 * it is cached in UserDefaults (Java serialization).
 * <p>
 * hourly: one row a hour from hourly_ts on, each row {weatherId, temperature in °C};
 * daily: one row a day from today on, each row {weatherId, highest °C, lowest °C}.
 * Weather ids are OpenWeatherMap condition codes (800 clear, 801-804 clouds, 5xx rain ...).
 */
public class WeatherData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Time of hourly[0], in seconds since the epoch.
     */
    public long hourly_ts;

    /**
     * How many hours the answer stays usable before it is fetched again.
     */
    public int next;

    public int[][] hourly;

    public int[][] daily;
}
