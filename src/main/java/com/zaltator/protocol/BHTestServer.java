/*
 * Produces fixed sample byte payloads: a 16-byte little-endian daily summary stamped with today's
 * date, a 256-byte block built by joining the bodies of sixteen fixed 20-byte packets, and a
 * literal 328-byte exercise array. The methods are static, share no state and return a new array
 * on every call.
 */
package com.zaltator.protocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

@SuppressWarnings("unused")
public class BHTestServer {

    /**
     * Writes the date and fixed totals as one little-endian record: a 2-byte year, 1-byte month
     * and day, five 2-byte totals, then two single bytes.
     */
    public static byte[] createTodayTotalInfo() {
        // Uses the default time zone, so the date is the device-local day at the moment of the
        // call.
        Calendar calendar = Calendar.getInstance();
        short year = (short) calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 yields 1 to 12.
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        // 4567 is below 32767, so the short cast keeps the value; a larger value would turn
        // negative as a short yet still read back correctly as unsigned 16-bit.
        short totalDistance = (short) (4567);//ushort
        short totalKcal = (short) (167);
        short totalSteps = (short) (244);
        short totalSeconds = (short) (135);
        short totalTemperature = (short) (530);
        byte totalCardio = (byte) 1;
        // 0xBD is above 127, so the cast keeps the bit pattern while Java sees -67; reading it
        // with & 0xFF gives back 189.
        byte cardio_recovery = (byte) 0xBD;
        // Capacity only has to cover the 16 bytes written; flip later trims the readable part to
        // what was put.
        ByteBuffer buffer = ByteBuffer.allocate(100);
        // Low byte goes first, so distance 4567 (0x11D7) is stored as D7 then 11.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The order of these puts fixes each field's offset in the record; reordering them changes
        // what sits where.
        buffer.putShort(year);
        buffer.put(month);
        buffer.put(day);
        buffer.putShort(totalDistance);
        buffer.putShort(totalKcal);
        buffer.putShort(totalSteps);
        buffer.putShort(totalSeconds);
        buffer.putShort(totalTemperature);
        // The last two single bytes close the record at offset 16.
        buffer.put(totalCardio);
        buffer.put(cardio_recovery);

        ((Buffer) buffer).flip();

        // The record totals 2+1+1+5×2+1+1 = 16 bytes, so after flip the limit is 16 and this array
        // is filled exactly; fewer bytes written would throw BufferUnderflowException here and
        // more would silently drop trailing fields.
        byte[] temp = new byte[16];
        // The flip and clear calls go through a Buffer cast so they bind to Buffer's methods,
        // which avoids NoSuchMethodError when built with a newer JDK and run on an older runtime
        // lacking ByteBuffer's covariant overrides.
        buffer.get(temp);
        ((Buffer) buffer).clear();
        // get copied the bytes out, so the returned array does not depend on the buffer.
        return temp;
    }

    /**
     * Joins bytes 4 to 19 of each of the sixteen packets below, in packet order, into one array.
     */
    public static byte[] getVirtualSleepInfo() {
        // Each literal is 20 bytes and only offsets 4 to 19 are copied, so the first four bytes of
        // every packet never reach the result.
        byte[] p0 = {-119, 3, 1, 16, -31, 7, 5, 15, -123, 1, 93, 1, 36, 0, 4, 0, 0, 7, 6, 36};
        byte[] p1 = {-119, 3, 2, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p2 = {-119, 3, 3, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p3 = {-119, 3, 4, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p4 = {-119, 3, 5, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 64, 110, 105};
        byte[] p5 = {-119, 3, 6, 16, -107, 86, 85, 85, -107, 90, 85, 85, 85, 85, 85, 85, 85, 85, -90, 85};
        byte[] p6 = {-119, 3, 7, 16, 85, 85, 85, -107, 85, 85, 85, 85, 85, 85, 85, 85, 85, -107, 85, 85};
        byte[] p7 = {-119, 3, 8, 16, 85, 86, -107, -107, 85, 85, 85, 85, 85, 85, 85, 85, 85, 85, -107, 85};
        byte[] p8 = {-119, 3, 9, 16, 85, 85, 86, 85, 85, 85, 101, 85, 85, 85, 85, 89, 86, -102, -43, -101};
        byte[] p9 = {-119, 3, 10, 16, -107, 85, 85, 85, 85, 85, 85, 101, 86, 85, 85, 85, 85, 85, 85, 89};
        byte[] p10 = {-119, 3, 11, 16, 85, 85, 85, 101, 85, 85, 86, 85, 85, 85, 85, 85, 85, 89, -71, 0};
        byte[] p11 = {-119, 3, 12, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p12 = {-119, 3, 13, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p13 = {-119, 3, 14, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p14 = {-119, 3, 15, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] p15 = {-119, 3, -112, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // 512 bytes holds the 16×16 = 256 copied with room to spare; the little-endian setting has
        // no effect because only byte arrays are put.
        ByteBuffer buffer = ByteBuffer.allocate(512);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // 每包跳过4字节包头，只取16字节数据
        buffer.put(p0, 4, 16);
        // The result is a plain concatenation, so p1's body lands at result bytes 16 to 31 and
        // p15's at 240 to 255; the puts must stay in this order.
        buffer.put(p1, 4, 16);
        buffer.put(p2, 4, 16);
        buffer.put(p3, 4, 16);
        buffer.put(p4, 4, 16);
        buffer.put(p5, 4, 16);
        buffer.put(p6, 4, 16);
        buffer.put(p7, 4, 16);
        buffer.put(p8, 4, 16);
        buffer.put(p9, 4, 16);
        buffer.put(p10, 4, 16);
        buffer.put(p11, 4, 16);
        buffer.put(p12, 4, 16);
        buffer.put(p13, 4, 16);
        buffer.put(p14, 4, 16);
        buffer.put(p15, 4, 16);

        ((Buffer) buffer).flip();

        // After flip the limit equals the 256 bytes written, so this array is sized to the data
        // rather than to a fixed length as in createTodayTotalInfo.
        byte[] temp = new byte[buffer.limit()];
        buffer.get(temp);
        ((Buffer) buffer).clear();
        return temp;
    }

    /**
     * Returns a literal of 328 bytes; the array expression builds a new array on each call, so a
     * caller may change it without affecting later calls.
     */
    public static byte[] getExerciseData() {
        return new byte[]{
                (byte) -31,
                7,
                8,
                20,
                5,
                0,
                0,
                0,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                7,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                (byte) -120,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                (byte) -127,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                (byte) -126,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                1,
                0,
                24,
                0,
                13,
                13,
                13,
                37,
                117,
                0,
                0,
                0,
                10,
                0,
                36,
                0,
                89,
                80,
                105,
                80,
                86,
                98,
                91,
                91,
                89,
                90,
                98,
                106,
                113,
                112,
                108,
                101,
                102,
                107,
                117,
                108,
                121,
                116,
                123,
                124,
                121,
                120,
                118,
                111,
                86,
                98,
                91,
                91,
                89,
                90,
                98,
                106,
                113,
                112,
                108,
                101,
                102,
                107,
                117,
                108,
                121,
                116,
                123,
                124,
                121,
                120,
                118,
                111,
                86,
                98,
                91,
                91,
                89,
                90,
                98,
                106,
                113,
                112,
                108,
                101,
                102,
                107,
                117,
                108,
                121,
                116,
                123,
                124,
                121,
                120,
                118,
                111,
                86,
                98,
                91,
                91,
                89,
                90,
                98,
                106,
                113,
                112,
                108,
                101,
                102,
                107,
                117,
                108,
                121,
                116,
                123,
                124,
                121,
                120,
                118,
                111,
                86,
                98,
                91,
                91,
                89,
                90,
                98,
                106,
                113,
                112,
                108,
                101,
                102,
                107,
                117,
                108,
                121,
                116,
                123,
                124,
                121,
                120,
                118,
                111
        };
    }
}
