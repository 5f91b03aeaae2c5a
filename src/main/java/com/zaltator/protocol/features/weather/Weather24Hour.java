package com.zaltator.protocol.features.weather;

import android.content.Context;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * The next hours' weather as sent to the band (0x12 / 0x01), starting at the current hour.
 * <p>
 * Layout, little-endian: year(2) month(1) day(1) hour(1) of the first row | count(1), then
 * count x {weatherId(2) temperature(1, signed °C)} (at most HOURS_MAX).
 */
public class Weather24Hour {

    public static final int HOURS_MAX = 24;

    private final Context mContext;

    public long startTime;
    public int[][] hours = new int[0][];

    public Weather24Hour(Context context) {
        mContext = context;
    }

    /**
     * Keeps the rows of data.hourly from the current hour on.
     */
    public void initDate(WeatherData data) {
        if (data == null || data.hourly == null)
            return;
        long now = System.currentTimeMillis() / 1000;
        int first = (int) Math.floor((now - data.hourly_ts) / 3600f);
        if (first < 0)
            first = 0;
        int count = Math.max(0, Math.min(HOURS_MAX, data.hourly.length - first));
        int[][] rows = new int[count][];
        for (int i = 0; i < count; i++) {
            int[] row = data.hourly[first + i];
            rows[i] = new int[]{row[0], row.length > 1 ? row[1] : 0};
        }
        hours = rows;
        startTime = (data.hourly_ts + first * 3600L) * 1000L;
    }

    public byte[] getDataBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(8 + 3 * HOURS_MAX);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        buffer.putShort((short) calendar.get(Calendar.YEAR));
        buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
        buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
        buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
        buffer.put((byte) hours.length);
        for (int[] hour : hours) {
            buffer.putShort((short) hour[0]);
            buffer.put((byte) hour[1]);
        }
        ((Buffer) buffer).flip();
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        return bytes;
    }
}
