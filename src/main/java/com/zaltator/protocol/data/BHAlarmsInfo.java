/*
 * Holds four alarm clocks and four schedule reminders and converts them to and from a fixed
 * little-endian byte layout. Each clock takes 20 bytes (five single bytes plus a 15-byte content
 * buffer), and each schedule takes 40 bytes (a two-byte year, seven single bytes, a 30-byte
 * content buffer and one trailing byte). getDataBytes writes all clocks and then all schedules,
 * the same order parseWithBytes reads them. The same bytes decide equality and are stored
 * Base64-encoded in SharedPreferences.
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
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class BHAlarmsInfo extends BaseSportInfo {

    /**
     * The constructor pre-fills both lists with ALARM_COUNT_MAX entries; parsing and serializing
     * walk the current list sizes, so the byte length follows those sizes.
     */
    public ArrayList<BHAlarmClockModel> alarmClocksArray = new ArrayList<>();
    public ArrayList<BHAlarmScheduleModel> alarmSchedulesArray = new ArrayList<>();

    public static final byte SCHEDULE_DISABLE = 0;
    public static final byte SCHEDULE_ENABLE = 1;

    /**
     * Four slots of each kind give 4 × 20 + 4 × 40 = 240 bytes.
     */
    public static final int ALARM_COUNT_MAX = 4;

    public BHAlarmsInfo() {
        for (int i = 0; i < ALARM_COUNT_MAX; i++) {
            alarmClocksArray.add(new BHAlarmClockModel());
            alarmSchedulesArray.add(new BHAlarmScheduleModel());
        }
    }

    @Override
    public void parseWithBytes(byte[] bytes) {
        // A null array leaves every entry unchanged. On short input the entries read before the
        // underflow keep their new values, the entry being read keeps the fields read so far, and
        // the rest keep their old values.
        if (bytes == null) return;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (int i = 0, size = alarmClocksArray.size(); i < size; i++) {
                alarmClocksArray.get(i).parseWithBuffer(buffer);
            }
            for (int i = 0, size = alarmSchedulesArray.size(); i < size; i++) {
                alarmSchedulesArray.get(i).parseWithBuffer(buffer);
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public byte[] getDataBytes() {
        // The 256-byte capacity holds the 240 bytes of four clocks and four schedules; lists that
        // serialize past 256 bytes throw BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocate(0x100);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0, size = alarmClocksArray.size(); i < size; i++) {
            alarmClocksArray.get(i).getBytes(buffer);
        }
        for (int i = 0, size = alarmSchedulesArray.size(); i < size; i++) {
            alarmSchedulesArray.get(i).getBytes(buffer);
        }
        ((Buffer) buffer).flip();
        // After flip the limit equals the bytes written, so the array holds exactly 240 bytes with
        // the default list sizes.
        byte[] bytes = new byte[buffer.limit()];
        buffer.get(bytes);
        ((Buffer) buffer).clear();
        return bytes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BHAlarmsInfo)) {
            return false;
        }

        // Equality compares the serialized form, so content bytes beyond each length field and the
        // schedules' trailing byte count too.
        return ProtocolUtils.equals(getDataBytes(), ((BHAlarmsInfo) obj).getDataBytes());
    }

    //******************************************* 本地存储相关 ***********************************************

    private static final String SHP_KEY_ALARM_BYTES = "AlarmBytes";
    private static final String SHP_NAME_ALARMSINFO = "AlarmsInfo";

    public void saveToPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE).edit();
        // Base64.DEFAULT may insert line breaks; decoding with the same flag accepts them.
        editor.putString(SHP_KEY_ALARM_BYTES, Base64.encodeToString(getDataBytes(), Base64.DEFAULT));
        editor.apply();
    }

    /**
     * With nothing stored this returns the default all-zero entries; stored bytes are parsed only
     * as far as they reach.
     */
    public static BHAlarmsInfo resumeFromPreference(Context context) {
        SharedPreferences shp = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE);
        BHAlarmsInfo alarmsInfo = new BHAlarmsInfo();
        String alarmInfoString = shp.getString(SHP_KEY_ALARM_BYTES, null);
        // isEmpty covers both a missing key (null) and an empty string.
        if (!TextUtils.isEmpty(alarmInfoString)) {
            alarmsInfo.parseWithBytes(Base64.decode(alarmInfoString, Base64.DEFAULT));
        }
        return alarmsInfo;
    }

    public void removeFromPreference(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHP_NAME_ALARMSINFO, Context.MODE_PRIVATE).edit();
        editor.remove(SHP_KEY_ALARM_BYTES);
        editor.apply();
    }

    //******************************************* 闹钟管理 ***********************************************

    /**
     * 实际上是一个 1byte（boolean），2个1byte（unsigned int）的数据组合
     */
    @Deprecated
    public class BHAlarmInfoItem {
        public byte alarmset = 0;
        public byte alarmhour = 0;
        public byte alarmminute = 0;

        BHAlarmInfoItem() {
        }

        public void setAlarm(byte set, byte hour, byte minute) {
            alarmset = set;
            alarmhour = hour;
            alarmminute = minute;
        }
    }

    /**
     * One alarm clock: set flag, hour, minute, ring and content length, then 15 content bytes, in
     * that wire order.
     */
    public class BHAlarmClockModel {
        public byte alarmSet;           // 是否开启
        public byte alarmHour;          // 时
        public byte alarmMinute;        // 分
        public byte alarmRing;          // 铃声
        public byte alarmContentLen;    // 闹钟内容长度
        public byte[] alarmContents = new byte[15];    // 闹钟内容

        /**
         * Consumes 20 bytes; the content array is filled in place and needs 15 bytes left, or
         * BufferUnderflowException is thrown.
         */
        public void parseWithBuffer(ByteBuffer buffer) {
            alarmSet = buffer.get();
            alarmHour = buffer.get();
            alarmMinute = buffer.get();
            alarmRing = buffer.get();
            alarmContentLen = buffer.get();
            buffer.get(alarmContents);
        }

        public void getBytes(ByteBuffer buffer) {
            buffer.put(alarmSet);
            buffer.put(alarmHour);
            buffer.put(alarmMinute);
            buffer.put(alarmRing);
            buffer.put(alarmContentLen);
            buffer.put(alarmContents);
        }

        /**
         * Decodes with the platform default charset; a parsed length outside 0 to 15, such as a
         * byte above 127 read as negative, makes the String constructor throw.
         */
        public String getAlarmContentString() {
            if (alarmContentLen == 0) return null;
            return new String(alarmContents, 0, alarmContentLen);
        }

        @SuppressWarnings("unused")
        public void setAlarmContents(String alarmContentString) {
            // Clearing first stops bytes from a longer earlier text from staying in the buffer,
            // since all 15 bytes are serialized whatever the length.
            clearContents();
            if (TextUtils.isEmpty(alarmContentString)) {
                alarmContentLen = 0;
            } else {
                // Encodes with the default charset and keeps at most 15 bytes, which can split a
                // multi-byte character; a 20-byte text stores its first 15 bytes with length 15.
                byte[] contents = alarmContentString.getBytes();
                alarmContentLen = (byte) Math.min(contents.length, alarmContents.length);
                System.arraycopy(contents, 0, alarmContents, 0, alarmContentLen);
            }
        }

        private void clearContents() {
            for (int i = 0; i < alarmContents.length; i++) {
                alarmContents[i] = 0;
            }
        }

        /**
         * A slot counts as removed when all five header fields are zero; the content bytes are not
         * checked.
         */
        public boolean isRemoved() {
            return alarmSet == 0 && alarmRing == 0 && alarmHour == 0 && alarmMinute == 0 && alarmContentLen == 0;
        }
    }

    /**
     * 日程提醒
     */
    public class BHAlarmScheduleModel {
        public short scheduleYear;      // 年
        public byte scheduleSet;        // 是否开启
        public byte scheduleMonth;      // 月
        public byte scheduleDay;        // 日
        public byte scheduleHour;       // 时
        public byte scheduleMinute;     // 分
        public byte scheduleRing;       // 铃声
        public byte scheduleContentLen; // 内容长度
        public byte[] scheduleContents = new byte[30];
        public byte nc;

        /**
         * A schedule counts as removed when its set flag, year, month and day are zero; time, ring
         * and content are ignored.
         */
        public boolean isRemoved() {
            return scheduleSet == 0 && scheduleYear == 0 && scheduleMonth == 0 && scheduleDay == 0;
        }

        /**
         * Consumes 40 bytes in wire order, with the year read first as a little-endian short.
         */
        public void parseWithBuffer(ByteBuffer buffer) {
            scheduleYear = buffer.getShort();
            scheduleSet = buffer.get();
            scheduleMonth = buffer.get();
            scheduleDay = buffer.get();
            scheduleHour = buffer.get();
            scheduleMinute = buffer.get();
            scheduleRing = buffer.get();
            scheduleContentLen = buffer.get();
            buffer.get(scheduleContents);
            // The trailing byte is kept so that writing back reproduces the bytes that were read.
            nc = buffer.get();
        }

        public void getBytes(ByteBuffer buffer) {
            buffer.putShort(scheduleYear);
            buffer.put(scheduleSet);
            buffer.put(scheduleMonth);
            buffer.put(scheduleDay);
            buffer.put(scheduleHour);
            buffer.put(scheduleMinute);
            buffer.put(scheduleRing);
            buffer.put(scheduleContentLen);
            buffer.put(scheduleContents);
            buffer.put(nc);
        }

        /**
         * Starts from the current instant, so seconds and milliseconds come from now; the stored
         * month runs 1 to 12 and is shifted to Calendar's 0-based month.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, scheduleYear);
            calendar.set(Calendar.MONTH, scheduleMonth - 1);
            calendar.set(Calendar.DAY_OF_MONTH, scheduleDay);
            calendar.set(Calendar.HOUR_OF_DAY, scheduleHour);
            calendar.set(Calendar.MINUTE, scheduleMinute);
            return calendar.getTime();
        }

        public void setDate(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The masks keep the low 16 or 8 bits; the month is stored 1-based, so January becomes
            // 1.
            scheduleYear = (short) ((calendar.get(Calendar.YEAR)) & 0xFFFF);
            scheduleMonth = (byte) (((calendar.get(Calendar.MONTH) + 1)) & 0xFF);
            scheduleDay = (byte) ((calendar.get(Calendar.DATE)) & 0xFF);
            scheduleHour = (byte) ((calendar.get(Calendar.HOUR_OF_DAY)) & 0xFF);
            scheduleMinute = (byte) ((calendar.get(Calendar.MINUTE)) & 0xFF);
        }

        public String getScheduleContentString() {
            if (scheduleContentLen == 0) return null;
            // Clamps to the 30-byte buffer, but a parsed length above 127 becomes negative and
            // makes the String constructor throw.
            int length = Math.min(scheduleContentLen, scheduleContents.length);
            return new String(scheduleContents, 0, length);
        }

        public void setScheduleContentString(String contentString) {
            clearContents();
            if (TextUtils.isEmpty(contentString)) {
                scheduleContentLen = 0;
            } else {
                byte[] contents = contentString.getBytes();
                // At most 30 bytes of the default-charset encoding are kept, and the length byte
                // records how many.
                scheduleContentLen = (byte) (Math.min(contents.length, scheduleContents.length) & 0xFF);
                System.arraycopy(contents, 0, scheduleContents, 0, scheduleContentLen);
            }
        }

        private void clearContents() {
            for (int i = 0; i < scheduleContents.length; i++) {
                scheduleContents[i] = 0;
            }
        }


    }
}
