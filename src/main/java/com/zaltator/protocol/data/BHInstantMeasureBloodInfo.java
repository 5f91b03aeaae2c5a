/*
 * Holds 7 instant heart readings and 7 blood readings of 8 bytes each, serialized little-endian as
 * 112 bytes with all heart items first. parseWithBytes and getDataBytes mirror that layout. equals
 * compares the serialized bytes, and the preference methods store and restore the same bytes as
 * Base64. The remaining methods query the LitePal tables for HeartReatInfo and BloodInfo, covering
 * up to 300 rows or the newest row.
 */
package com.zaltator.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltator.protocol.ProtocolUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BHInstantMeasureBloodInfo extends BaseSportInfo{

    /**
     * Sets the serialized size: 7×8 heart bytes plus 7×8 blood bytes is 112.
     */
    public static final int BLOOD_COUNT_MAX = 7;
    private static final String SHP_NAME_INSTANT_MEASURINFO = "BHInstantMeasureBloodInfo";
    private static final String SHP_KEY_INSTANTMEASURE_BYTES = "measureBytes";

    /**
     * Eight bytes per item, as a two-byte year and six single bytes. The class is an inner class,
     * so each instance belongs to an enclosing info object.
     */
    public class HeartItem
    {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte heartRate;
        public byte bloodS0;

        /**
         * Reads in exactly the order getBytes writes, using whatever byte order the buffer has.
         */
        public void parseWithBuffer(ByteBuffer buffer)
        {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            hour = buffer.get();
            minute = buffer.get();
            heartRate = buffer.get();
            bloodS0 = buffer.get();
        }

        public void getBytes(ByteBuffer buffer)
        {
            buffer.putShort(year);
            buffer.put(month);
            buffer.put(day);
            buffer.put(hour);
            buffer.put(minute);
            buffer.put(heartRate);
            buffer.put(bloodS0);
        }
    }

    public class BloodItem
    {
        public short year;
        public byte month;
        public byte day;
        public byte hour;
        public byte minute;
        public byte bloodMax;
        public byte bloodMin;

        public void parseWithBuffer(ByteBuffer buffer)
        {
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            hour = buffer.get();
            minute = buffer.get();
            bloodMax = buffer.get();
            bloodMin = buffer.get();
        }

        public void getBytes(ByteBuffer buffer)
        {
            buffer.putShort(year);
            buffer.put(month);
            buffer.put(day);
            buffer.put(hour);
            buffer.put(minute);
            buffer.put(bloodMax);
            buffer.put(bloodMin);
        }
    }

    /**
     * The constructor prefills both lists, and parsing then overwrites these items in place rather
     * than adding new ones.
     */
    public ArrayList<HeartItem> heartItems = new ArrayList<>();
    public ArrayList<BloodItem> bloodItems = new ArrayList<>();

    public BHInstantMeasureBloodInfo()
    {
        for (int i = 0; i < BLOOD_COUNT_MAX; i++)
        {
            heartItems.add(new HeartItem());
            bloodItems.add(new BloodItem());
        }
    }

    @Override
    public void parseWithBytes(byte[] bytes)
    {
        // A null array leaves every item unchanged.
        if (bytes == null)
        {
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try
        {
            int heartItemsSize = heartItems.size();
            // If the data runs short, items already read keep their values, the item being read is
            // partly updated, and later items stay as they were.
            for (int i = 0; i < heartItemsSize; i++)
            {
                heartItems.get(i).parseWithBuffer(buffer);
            }

            int bloodItemsSize = bloodItems.size();
            for (int i = 0; i < bloodItemsSize; i++)
            {
                bloodItems.get(i).parseWithBuffer(buffer);
            }
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }

        ((Buffer) buffer).clear();
    }

    public byte[] getDataBytes()
    {
        // 128 bytes holds up to 16 items of 8 bytes. The default 14 items use 112 of them.
        ByteBuffer buffer = ByteBuffer.allocate(128);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        int heartItemsSize = heartItems.size();
        for (int i = 0; i < heartItemsSize; i++)
        {
            heartItems.get(i).getBytes(buffer);
        }

        int bloodItemsSize = bloodItems.size();
        for (int i = 0; i < bloodItemsSize; i++)
        {
            bloodItems.get(i).getBytes(buffer);
        }

        ((Buffer) buffer).flip();

        // After flip the limit equals the number of bytes written, so the result is exactly 112
        // bytes for the default lists.
        byte[] arrayB = new byte[buffer.limit()];

        buffer.get(arrayB);
        ((Buffer) buffer).clear();

        return arrayB;
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }

        if (!(object instanceof BHInstantMeasureBloodInfo))
        {
            return false;
        }

        BHInstantMeasureBloodInfo another = (BHInstantMeasureBloodInfo) object;

        // Two objects are equal when their items serialize to identical bytes.
        return ProtocolUtils.equals(this.getDataBytes(), another.getDataBytes());

    }

    public void saveToPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // The same Base64 flag is used when decoding in resumeFromPreference, which keeps the
        // round trip symmetric.
        editor.putString(SHP_KEY_INSTANTMEASURE_BYTES, Base64.encodeToString(getDataBytes(), Base64.DEFAULT));
        editor.apply();
    }

    public static BHInstantMeasureBloodInfo resumeFromPreference(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO,
                Context.MODE_PRIVATE);
        BHInstantMeasureBloodInfo info = new BHInstantMeasureBloodInfo();
        String base = preferences.getString(SHP_KEY_INSTANTMEASURE_BYTES, null);
        // A missing key yields null, so the returned object keeps the zeroed items built by its
        // constructor.
        if (!TextUtils.isEmpty(base))
        {
            info.parseWithBytes(Base64.decode(base, Base64.DEFAULT));
        }
        return info;
    }

    public void removeFromPreference(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(SHP_NAME_INSTANT_MEASURINFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(SHP_KEY_INSTANTMEASURE_BYTES);
        editor.apply();
    }


    /**
     * When the newest id exceeds 300, the first last.id − 300 rows in ascending id order are
     * skipped. For example, a newest id of 350 skips 50 rows and returns the last 300, which are
     * ids 51 to 350 when ids run gap-free from 1. Otherwise the first 300 rows are returned.
     */
    public List<HeartReatInfo> getHeartReats()
    {
        HeartReatInfo last = LitePal.order("id desc").findFirst(HeartReatInfo.class);

        if (last != null && last.id > 300)
        {
            return LitePal.order("id asc").limit(300).offset(last.id - 300)
                    .find(HeartReatInfo.class);
        }
        return LitePal.order("id asc").limit(300).find(HeartReatInfo.class);
    }

    /**
     * Uses the same windowing as getHeartReats, over the BloodInfo table.
     */
    public List<BloodInfo> getBloods()
    {
        BloodInfo last = LitePal.order("id desc").findFirst(BloodInfo.class);
        if (last != null && last.id > 300)
        {
            return LitePal.order("id asc").limit(300).offset(last.id - 300).find(BloodInfo.class);
        }
        return LitePal.order("id asc").limit(300).find(BloodInfo.class);
    }

    public String getHeatRateDate()
    {
        // Needs at least one stored row. With none, findFirst returns null and reading its fields
        // throws NullPointerException.
        HeartReatInfo info = LitePal.order("id desc").findFirst(HeartReatInfo.class);
        // Only the minute is zero-padded: month 3, day 7, hour 9 and minute 5 give "3-7 9:05".
        String minute = info.minute < 10 ? "0" + info.minute : "" +info.minute;
        return info.month + "-" + info.day + " " + info.hour  + ":" + minute;
    }

    public String getBloodDate()
    {
        // Same format and same one-row precondition as getHeatRateDate, applied to the newest
        // BloodInfo row.
        BloodInfo info = LitePal.order("id desc").findFirst(BloodInfo.class);
        String minute = info.minute < 10 ? "0" + info.minute : "" +info.minute;
        return info.month + "-" + info.day + " " + info.hour  + ":" + minute;
    }
}
