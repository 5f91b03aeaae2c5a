/*
 * Stand-in for the fitness band's payload encoder (part of the stand-in band, StandInBand): builds
 * the little-endian payloads the band answers, in the layouts the app's parsers read
 * (BHDeviceInfo, BHTotalSportInfo, BHStepsInfo, BHHeartInfo, BHSleepInfo, BHExerciseInfo,
 * BHInstantMeasureBloodInfo).
 */
package com.zaltator.stubs.band;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class BandLayouts {

    public static final int FIRMWARE_VERSION = 100;
    /** Every capability bit set: dev_version_high "11111111". */
    public static final int CAPABILITIES = 0xFF;
    /** Model code; its 5th character is the hardware version. */
    public static final String MODEL = "Z12C1";

    private static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * 0x86: version(2) capabilities(1) reserved(1) model(8, zero-padded).
     */
    static byte[] deviceInfo(String name) {
        ByteBuffer b = allocate(12);
        b.putShort((short) FIRMWARE_VERSION);
        b.put((byte) CAPABILITIES);
        b.put((byte) 0);
        byte[] model = MODEL.getBytes(StandardCharsets.US_ASCII);
        b.put(model, 0, Math.min(8, model.length));
        return b.array();
    }

    private static void putDate(ByteBuffer b, BandDay d) {
        b.putShort((short) d.year);
        b.put((byte) d.month);
        b.put((byte) d.day);
    }

    /**
     * 0x89 / T|0: year(2) month day distance m(2) kcal(2) steps(2) exercise min(2) sleep min(2)
     * latest heart(1) reserved(1).
     */
    static byte[] totalInfo(BandDay d) {
        ByteBuffer b = allocate(16);
        putDate(b, d);
        b.putShort((short) d.distanceMeters());
        b.putShort((short) d.calories());
        b.putShort((short) d.totalSteps());
        b.putShort((short) d.exerciseMinutes());
        b.putShort((short) d.totalSleepMinutes());
        b.put((byte) d.latestHeart());
        b.put((byte) 0);
        return b.array();
    }

    /**
     * 0x89 / T|1: year(2) month day, steps of hour 0..23 (2 each).
     */
    static byte[] stepsInfo(BandDay d) {
        ByteBuffer b = allocate(4 + 48);
        putDate(b, d);
        for (int steps : d.hourlySteps) {
            b.putShort((short) steps);
        }
        return b.array();
    }

    /**
     * 0x89 / T|2: year(2) month day blank highest lowest average, 144 ten-minute samples.
     */
    static byte[] heartInfo(BandDay d) {
        ByteBuffer b = allocate(8 + 144);
        putDate(b, d);
        b.put((byte) 0);
        b.put((byte) d.highestHeart());
        b.put((byte) d.lowestHeart());
        b.put((byte) d.averHeart());
        for (int h : d.heart) {
            b.put((byte) h);
        }
        return b.array();
    }

    /**
     * 0x89 / T|3: year(2) month day total(2) deep(2) light(2) wake(2) startHour startMinute
     * endHour endMinute, then 240 bytes of 2-bit stages, four minutes a byte (low bits first),
     * from 20:00.
     */
    static byte[] sleepInfo(BandDay d) {
        ByteBuffer b = allocate(16 + 240);
        putDate(b, d);
        b.putShort((short) d.totalSleepMinutes());
        b.putShort((short) d.sleepMinutes(1));
        b.putShort((short) d.sleepMinutes(2));
        b.putShort((short) d.sleepMinutes(3));
        int start = d.sleepStart(), end = d.sleepEnd();
        if (start < 0) {
            b.putInt(0);
        } else {
            int startOfDay = (20 * 60 + start) % (24 * 60);
            int endOfDay = (20 * 60 + end) % (24 * 60);
            b.put((byte) (startOfDay / 60));
            b.put((byte) (startOfDay % 60));
            b.put((byte) (endOfDay / 60));
            b.put((byte) (endOfDay % 60));
        }
        for (int i = 0; i < 240; i++) {
            int value = 0;
            for (int j = 0; j < 4; j++) {
                value |= (d.sleep[i * 4 + j] & 0x03) << (j * 2);
            }
            b.put((byte) value);
        }
        return b.array();
    }

    /**
     * 0x89 / T|4: year(2) month day count(4), ten 20-byte items (mode(2) minutes(2) start h m,
     * end h m, steps(4) distance(2) calories(2) maxSPM averSPM maxHeart averHeart), then one heart
     * byte a minute for each of the first count items.
     */
    static byte[] exerciseInfo(BandDay d) {
        int count = Math.min(10, d.exercises.size());
        int heartBytes = 0;
        for (int i = 0; i < count; i++) heartBytes += d.exercises.get(i).minutes;
        ByteBuffer b = allocate(8 + 200 + heartBytes);
        putDate(b, d);
        b.putInt(count);
        for (int i = 0; i < 10; i++) {
            if (i >= count) {
                b.put(new byte[20]);
                continue;
            }
            BandDay.Exercise e = d.exercises.get(i);
            b.putShort((short) e.mode);
            b.putShort((short) e.minutes);
            b.put((byte) e.startHour);
            b.put((byte) e.startMinute);
            b.put((byte) e.endHour());
            b.put((byte) e.endMinute());
            b.putInt(e.steps);
            b.putShort((short) e.distanceMeters);
            b.putShort((short) e.calories);
            b.put((byte) e.maxSpm);
            b.put((byte) e.averSpm);
            b.put((byte) e.maxHeart());
            b.put((byte) e.averHeart());
        }
        for (int i = 0; i < count; i++) {
            for (int h : d.exercises.get(i).hearts) {
                b.put((byte) h);
            }
        }
        return b.array();
    }

    /**
     * A measurement record (BHInstantMeasureBloodInfo's HeartItem / BloodItem, and the 0x11
     * result push): year(2) month day hour minute value1 value2; stamp = {y, m, d, h, min}.
     */
    static byte[] measureItem(int[] stamp, int value1, int value2) {
        ByteBuffer b = allocate(8);
        b.putShort((short) stamp[0]);
        b.put((byte) stamp[1]);
        b.put((byte) stamp[2]);
        b.put((byte) stamp[3]);
        b.put((byte) stamp[4]);
        b.put((byte) value1);
        b.put((byte) value2);
        return b.array();
    }
}
