package com.zaltator.protocol.manager;

/**
 * A ring byte packs how the band vibrates: the vibration type (0..7) in bits 4-6 and the repeat
 * count (0..15) in bits 0-3. The default ring byte 33 (0x21) is type 2, repeated once.
 */
public class BHRingSet {

    public static final byte DEFAULT_RING_SET = 33;

    private static final int TYPE_SHIFT = 4;
    private static final int TYPE_MASK = 0x70;
    private static final int COUNT_MASK = 0x0F;

    private BHRingSet() {
    }

    public static byte getRingVibrateType(byte ringSet) {
        return (byte) ((ringSet & TYPE_MASK) >> TYPE_SHIFT);
    }

    public static byte getRingRepeatCount(byte ringSet) {
        return (byte) (ringSet & COUNT_MASK);
    }

    /**
     * ringSet with its type replaced; the repeat count is kept.
     */
    public static byte setRingVibrateType(byte ringSet, byte vibrateType) {
        return (byte) ((ringSet & ~TYPE_MASK) | ((vibrateType << TYPE_SHIFT) & TYPE_MASK));
    }

    /**
     * ringSet with its repeat count replaced; the type is kept.
     */
    public static byte setRingRepeatCount(byte ringSet, byte repeatCount) {
        return (byte) ((ringSet & ~COUNT_MASK) | (repeatCount & COUNT_MASK));
    }
}
