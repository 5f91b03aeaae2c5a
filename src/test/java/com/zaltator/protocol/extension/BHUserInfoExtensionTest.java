/*
 * Checks that user info parsed from the band's bytes survives a save to preferences and a fresh
 * newInstance, and that the bytes rebuilt from it match those parsed. It also checks that a clone
 * can be edited apart from its source. The second test packs and unpacks a ring byte with
 * BHRingSet.
 */
package com.zaltator.protocol.extension;

import android.content.Context;

import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.manager.BHRingSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** User info as the band reports it (0x85), kept by the extension, and the ring byte inside it. */
@RunWith(RobolectricTestRunner.class)
public class BHUserInfoExtensionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userInfoRoundTripBytesExtensionBytes() {
        // Starting from a default BHUserInfo's bytes means only the offsets set below differ.
        byte[] reported = new BHUserInfo().getDataBytes();
        reported[2] = (byte) 200;                          // height 200 cm, unsigned
        reported[6] = (byte) 0xE0; reported[7] = 0x2E;     // steps goal 12000, little-endian
        reported[17] = 0x35;                               // heart alarm ring: type 3, twice
        reported[32] = (byte) 0x01; reported[33] = 0x01;   // imperial + high heart alarm
        BHUserInfoExtension received = BHUserInfoExtension.newInstance(context);
        received.getUserInfo().parseWithBytes(reported);   // as BHDataManager does with the reply
        received.saveToPreference(context);

        BHUserInfoExtension stored = BHUserInfoExtension.newInstance(context);
        // The byte 200 is -56 as a signed Java byte, so this checks that it is read unsigned.
        assertEquals(200, stored.getUserInfo().height);
        // Read low byte first: 0x2E * 256 + 0xE0 = 11776 + 224 = 12000.
        assertEquals(12000, stored.getUserInfo().stepsGoal);
        assertTrue(stored.isImperial());
        assertTrue(stored.isHighHeartRemindEnabled());
        assertFalse(stored.isLowHeartRemindEnabled());
        assertFalse(stored.isCallRemindEnabled());
        assertArrayEquals(reported, stored.getUserInfo().getDataBytes());
        // Two separately built instances compare equal, so equals goes by content.
        assertEquals(received, stored);

        // An edited clone differs and leaves the original untouched (UserInfoDelegate skips equal saves).
        BHUserInfoExtension edited = stored.clone();
        assertEquals(stored, edited);
        edited.setHeartRemindEnabled(false, true);
        edited.setCallRemindEnabled(true);
        assertNotEquals(stored, edited);
        byte[] sent = edited.getUserInfo().getDataBytes();
        // Byte 32 keeps the 0x01 set above and gains 0x08 with the call reminder, and byte 33
        // moves from 0x01 to 0x02 with the heart alarm change.
        assertEquals(0x09, sent[32]);
        assertEquals(0x02, sent[33]);
        // The source still has its high alarm on, so editing the clone did not change the source's
        // user info.
        assertTrue(stored.isHighHeartRemindEnabled());
    }

    @Test
    public void ringBytePackedAndUnpacked() {
        byte ring = BHUserInfoExtension.newInstance(context).getUserInfo().heartRemindRing;
        assertEquals(BHRingSet.DEFAULT_RING_SET, ring);
        assertEquals(2, BHRingSet.getRingVibrateType(ring));
        assertEquals(1, BHRingSet.getRingRepeatCount(ring));
        ring = BHRingSet.setRingVibrateType(ring, (byte) 5);
        ring = BHRingSet.setRingRepeatCount(ring, (byte) 9);
        // Type 5 in the high nibble and count 9 in the low nibble give 0x59.
        assertEquals(0x59, ring);
        assertEquals(5, BHRingSet.getRingVibrateType(ring));
        assertEquals(9, BHRingSet.getRingRepeatCount(ring));
        // Setting the type to 0 leaves the count nibble at 9.
        assertEquals(9, BHRingSet.getRingRepeatCount(BHRingSet.setRingVibrateType(ring, (byte) 0)));
    }
}
