package com.zaltator.protocol.features.weather;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The current weather and the daily forecast as sent to the band (0x12 / 0x00).
 * <p>
 * Layout, little-endian: year(2) month(1) day(1) hour(1) minute(1) | weatherId(2)
 * temperature(1, signed °C) | dayCount(1), then dayCount x {weatherId(2) high(1) low(1)} (at most
 * DAYS_MAX) | cityLength(1) city(UTF-8, at most CITY_MAX bytes).
 */
public class WeatherInfo {

    public static final int DAYS_MAX = 7;
    public static final int CITY_MAX = 20;

    private final Context mContext;

    public String city = "";
    public long time;
    public int weatherId;
    public int temperature;
    public int[][] days = new int[0][];

    public WeatherInfo(Context context) {
        mContext = context;
    }

    /**
     * Takes the hour row diff of data.hourly as the current weather and the daily rows as the
     * forecast. Returns false (and changes nothing) when data has no usable row for diff.
     */
    public boolean initDate1(WeatherData data, String city, int diff) {
        if (data == null || data.hourly == null || diff < 0 || diff >= data.hourly.length)
            return false;
        int[] current = data.hourly[diff];
        if (current == null || current.length < 2)
            return false;

        this.city = city == null ? "" : city;
        this.time = System.currentTimeMillis();
        this.weatherId = current[0];
        this.temperature = current[1];

        int count = data.daily == null ? 0 : Math.min(data.daily.length, DAYS_MAX);
        int[][] rows = new int[count][];
        for (int i = 0; i < count; i++) {
            int[] row = data.daily[i];
            rows[i] = new int[]{row[0], row.length > 1 ? row[1] : 0, row.length > 2 ? row[2] : 0};
        }
        this.days = rows;
        return true;
    }

    public byte[] getDataBytes() {
        byte[] cityBytes = city.getBytes(StandardCharsets.UTF_8);
        int cityLength = Math.min(cityBytes.length, CITY_MAX);

        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        buffer.putShort((short) calendar.get(Calendar.YEAR));
        buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
        buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
        buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
        buffer.put((byte) calendar.get(Calendar.MINUTE));
        buffer.putShort((short) weatherId);
        buffer.put((byte) temperature);
        buffer.put((byte) days.length);
        for (int[] day : days) {
            buffer.putShort((short) day[0]);
            buffer.put((byte) day[1]);
            buffer.put((byte) day[2]);
        }
        buffer.put((byte) cityLength);
        buffer.put(cityBytes, 0, cityLength);

        ((Buffer) buffer).flip();
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }
}
