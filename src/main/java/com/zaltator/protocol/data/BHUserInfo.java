package com.zaltator.protocol.data;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// User info, read with 0x85 / 0x00 and written with 0x05 / 0x00 (36 bytes, little-endian):
//  0: gender (1, 0 male, 1 female)    |  1: used hand (1, 0 left, 1 right)
//  2: height in cm (1)                |  3: weight in kg (1)
//  4: walk stride in cm (1)           |  5: run stride in cm (1)
//  6: steps goal (2)                  |  8: calories goal in kcal (2)
// 10: distance goal in 100 m (2)      | 12: steps goal ring (1)
// 13: calories goal ring (1)          | 14: distance goal ring (1)
// 15: high heart alarm in bpm (1)     | 16: low heart alarm in bpm (1)
// 17: heart alarm ring (1)            | 18: sedentary start hour (1)
// 19: sedentary end hour (1)          | 20: sedentary ring (1)
// 21: call remind start hour (1)      | 22: call remind end hour (1)
// 23: call remind ring (1)            | 24: message remind start hour (1)
// 25: message remind end hour (1)     | 26: message remind ring (1)
// 27: resting heart start hour (1)    | 28: resting heart end hour (1)
// 29: raise-to-wake start hour (1)    | 30: raise-to-wake end hour (1)
// 31: display language (1, BHLanguageHelper index)
// 32: function switches (2), bit set = on: 0 imperial units, 1 Fahrenheit, 2 12-hour clock,
//     3 call remind, 4 message remind, 5 resting heart monitor, 6 raise to wake,
//     7 sedentary remind, 8 high heart alarm, 9 low heart alarm
// 34: blood pressure high in mmHg (1) | 35: blood pressure low in mmHg (1)
// A ring byte packs vibration type and repeat count (BHRingSet).

@SuppressWarnings("WeakerAccess")
public class BHUserInfo extends BaseSportInfo
{
    public static final int DATA_LENGTH = 36;

    public static final int SWITCH_IMPERIAL = 0x0001;
    public static final int SWITCH_FAHRENHEIT = 0x0002;
    public static final int SWITCH_12_HOUR = 0x0004;
    public static final int SWITCH_CALL_REMIND = 0x0008;
    public static final int SWITCH_MESSAGE_REMIND = 0x0010;
    public static final int SWITCH_RESTING_HEART = 0x0020;
    public static final int SWITCH_ROLL_TO_LIGHT = 0x0040;
    public static final int SWITCH_SEDENTARY_REMIND = 0x0080;
    public static final int SWITCH_HIGH_HEART_REMIND = 0x0100;
    public static final int SWITCH_LOW_HEART_REMIND = 0x0200;

    /**
     * Set for bands that want weather even on the branch that does not ask for it by default.
     */
    public static boolean isAbyx = false;

    public byte gender = 0;
    public byte usedHand = 1;
    public int height = 170;
    public int weight = 65;
    public int walkStride = 70;
    public int runStride = 90;
    public int stepsGoal = 8000;
    public int caloriesGoal = 300;
    public int distanceGoal = 50;
    public byte stepsReachRing = 33;
    public byte caloriesReachRing = 33;
    public byte distanceReachRing = 33;
    public int highHeartAlarm = 160;
    public int lowHeartAlarm = 50;
    public byte heartRemindRing = 33;
    public byte sedentaryRemindStartHour = 9;
    public byte sedentaryRemindEndHour = 18;
    public byte sedentaryRemindRing = 33;
    public byte callRemindStartHour = 0;
    public byte callRemindEndHour = 23;
    public byte callRemindRing = 33;
    public byte messageRemindStartHour = 0;
    public byte messageRemindEndHour = 23;
    public byte messageRemindRing = 33;
    public byte restingHeartStartHour = 0;
    public byte restingHeartEndHour = 23;
    public byte rollToLightStartHour = 8;
    public byte rollToLightEndHour = 22;
    public byte displayLanguage = 0;
    public int functionSwitch = SWITCH_CALL_REMIND | SWITCH_MESSAGE_REMIND | SWITCH_ROLL_TO_LIGHT;
    public int bloodMax = 120;
    public int bloodMin = 80;

    /**
     * On a short payload the fields read before the underflow keep their new values.
     */
    @Override
    public void parseWithBytes(byte[] bytes)
    {
        ByteBuffer buffer = createByteBuffer(bytes);
        try
        {
            gender = buffer.get();
            usedHand = buffer.get();
            height = UInt8.toInt(buffer.get());
            weight = UInt8.toInt(buffer.get());
            walkStride = UInt8.toInt(buffer.get());
            runStride = UInt8.toInt(buffer.get());
            stepsGoal = UInt16.toInt(buffer.getShort());
            caloriesGoal = UInt16.toInt(buffer.getShort());
            distanceGoal = UInt16.toInt(buffer.getShort());
            stepsReachRing = buffer.get();
            caloriesReachRing = buffer.get();
            distanceReachRing = buffer.get();
            highHeartAlarm = UInt8.toInt(buffer.get());
            lowHeartAlarm = UInt8.toInt(buffer.get());
            heartRemindRing = buffer.get();
            sedentaryRemindStartHour = buffer.get();
            sedentaryRemindEndHour = buffer.get();
            sedentaryRemindRing = buffer.get();
            callRemindStartHour = buffer.get();
            callRemindEndHour = buffer.get();
            callRemindRing = buffer.get();
            messageRemindStartHour = buffer.get();
            messageRemindEndHour = buffer.get();
            messageRemindRing = buffer.get();
            restingHeartStartHour = buffer.get();
            restingHeartEndHour = buffer.get();
            rollToLightStartHour = buffer.get();
            rollToLightEndHour = buffer.get();
            displayLanguage = buffer.get();
            functionSwitch = UInt16.toInt(buffer.getShort());
            bloodMax = UInt8.toInt(buffer.get());
            bloodMin = UInt8.toInt(buffer.get());
        }
        catch (BufferUnderflowException e)
        {
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    /**
     * The 36-byte payload in the layout above.
     */
    public byte[] getDataBytes()
    {
        ByteBuffer buffer = ByteBuffer.allocate(DATA_LENGTH);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(gender);
        buffer.put(usedHand);
        buffer.put((byte) height);
        buffer.put((byte) weight);
        buffer.put((byte) walkStride);
        buffer.put((byte) runStride);
        buffer.putShort((short) stepsGoal);
        buffer.putShort((short) caloriesGoal);
        buffer.putShort((short) distanceGoal);
        buffer.put(stepsReachRing);
        buffer.put(caloriesReachRing);
        buffer.put(distanceReachRing);
        buffer.put((byte) highHeartAlarm);
        buffer.put((byte) lowHeartAlarm);
        buffer.put(heartRemindRing);
        buffer.put(sedentaryRemindStartHour);
        buffer.put(sedentaryRemindEndHour);
        buffer.put(sedentaryRemindRing);
        buffer.put(callRemindStartHour);
        buffer.put(callRemindEndHour);
        buffer.put(callRemindRing);
        buffer.put(messageRemindStartHour);
        buffer.put(messageRemindEndHour);
        buffer.put(messageRemindRing);
        buffer.put(restingHeartStartHour);
        buffer.put(restingHeartEndHour);
        buffer.put(rollToLightStartHour);
        buffer.put(rollToLightEndHour);
        buffer.put(displayLanguage);
        buffer.putShort((short) functionSwitch);
        buffer.put((byte) bloodMax);
        buffer.put((byte) bloodMin);
        return buffer.array();
    }
}
