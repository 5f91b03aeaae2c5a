/*
 * Saves heart-rate and blood-pressure rows with LitePal and reads them back through
 * BHInstantMeasureBloodInfo, checking the list order, the date text of the newest row and the
 * 300-row cap.
 */
package com.zaltator.protocol.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** Measurements saved with LitePal and read back through the query chain the detection screen uses. */
@RunWith(RobolectricTestRunner.class)
public class BHInstantMeasureBloodInfoTest {

    private static void saveHeart(int n, int minute) {
        HeartReatInfo info = new HeartReatInfo();
        // The rate is 60 + n % 50, so n = 1, 2, 3 give 61, 62, 63.
        info.month = 3; info.day = 7; info.hour = 9; info.minute = minute; info.heartRate = 60 + n % 50;
        assertTrue(info.save());
    }

    @Test
    public void latestMeasurementsReadBackInOrder() {
        BHInstantMeasureBloodInfo query = new BHInstantMeasureBloodInfo();
        // An empty table gives an empty list, not null.
        assertTrue(query.getHeartReats().isEmpty());
        for (int i = 1; i <= 3; i++) saveHeart(i, i + 2);
        BloodInfo blood = new BloodInfo();
        blood.month = 12; blood.day = 31; blood.hour = 23; blood.minute = 59; blood.bloodMax = 128; blood.bloodMin = 84;
        assertTrue(blood.save());

        List<HeartReatInfo> hearts = query.getHeartReats();
        assertEquals(3, hearts.size());
        assertEquals(61, hearts.get(0).heartRate);
        assertEquals(63, hearts.get(2).heartRate);
        assertTrue(hearts.get(0).id < hearts.get(2).id);
        // The text comes from the newest row, i = 3: month 3, day 7, hour 9 and minute 5. The
        // minute is padded to two digits, while month and day are not.
        assertEquals("3-7 9:05", query.getHeatRateDate());
        assertEquals(128, query.getBloods().get(0).bloodMax);
        assertEquals("12-31 23:59", query.getBloodDate());
    }

    @Test
    public void onlyTheNewest300AreRead() {
        // One transaction, so the 305 inserts commit together.
        LitePal.getDatabase().beginTransaction();
        for (int i = 1; i <= 305; i++) saveHeart(i, 0);
        LitePal.getDatabase().setTransactionSuccessful();
        LitePal.getDatabase().endTransaction();
        List<HeartReatInfo> hearts = new BHInstantMeasureBloodInfo().getHeartReats();
        assertEquals(300, hearts.size());
        // With ids 1 to 305 saved, the newest 300 are ids 6 to 305, still returned oldest first.
        assertEquals(6, hearts.get(0).id);
        assertEquals(305, hearts.get(299).id);
    }
}
