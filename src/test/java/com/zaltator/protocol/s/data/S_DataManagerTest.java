/*
 * Connects the S_DataManager singleton to the StandInWatch reached through BleFactory's K6 proxy,
 * then sends the steps the app takes once connected. It then checks the day data the manager
 * stored and an alarm written back to the watch. connect() first drops any earlier connection,
 * because the singletons outlive each test's application. Results of the manager's calls arrive
 * through the onBack callback and are logged in backs.
 */
package com.zaltator.protocol.s.data;

import android.app.Application;
import android.os.Looper;

import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.AlarmSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.K6SendHelper;
import ce.com.cenewbluesdk.standin.StandInWatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The watch path: S_DataManager with the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class S_DataManagerTest {

    /**
     * Holds one entry per onBack call, in order, either "ok" or "fail"; each test instance starts
     * with a new list.
     */
    private final List<String> backs = new ArrayList<>();

    private S_DataManager connect() {
        Application app = RuntimeEnvironment.getApplication();
        S_DataManager dm = S_DataManager.getInstance();
        dm.init(app);
        dm.setOnBack(new S_DataManager.onBack() {
            public void onSuccess() { backs.add("ok"); }
            public void onFaile() { backs.add("fail"); }
        });
        // Clearing the device address and disconnecting lets connectDev start from no connection
        // even if an earlier test left one.
        BleFactory.getInstance().getK6Proxy().getDevice().setAddress(null);
        dm.disConnect();
        dm.connectDev("AA:BB:CC:DD:EE:01");
        // One second of main-looper time lets the connection finish before connectOk is checked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(dm.connectOk());
        // What the app does once connected (UartBinderHelper): pair, read settings, open the data stream.
        K6SendHelper send = BleFactory.getInstance().getK6Proxy().getSendHelper();
        send.sendDevicePairFinish((byte) 1);
        send.sendGetMixInfo();
        send.setEnableGsDataTrans(true);
        // Runs the work queued by the three sends, so the watch's replies are stored before the
        // tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return dm;
    }

    @Test
    public void storesTheReportedDayAndAnswersForIt() {
        S_DataManager dm = connect();
        // The manager's day queries take yyyy-MM-dd text, and the English locale keeps the digits
        // ASCII.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        SportTotal total = dm.getSportTotal();
        int hourly = 0;
        for (int steps : dm.getHourStepsArray(today).getHourStepsArray()) hourly += steps;
        // The day's walk total must equal the sum of today's hourly steps.
        assertEquals(hourly, total.getWalkSteps());
        HeartDeatils heart = dm.getHeartDeatils(today);
        assertTrue(heart.lowestHeart > 0 && heart.lowestHeart <= heart.averHeart && heart.averHeart <= heart.highestHeart);
        assertEquals(400, dm.getSleepMinutes(today));   // the watch's night: 400 min deep + light, 15 awake

        StandInWatch watch = BleFactory.getInstance().getK6Proxy().getDevice();
        watch.walk(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the 500 steps walked on the watch show up in the manager's total.
        assertEquals(total.getWalkSteps() + 500, dm.getSportTotal().getWalkSteps());
        // A day with no stored sleep gives 0 rather than an error.
        assertEquals(0, dm.getSleepMinutes("2000-01-01"));
    }

    @Test
    public void alarmUpdatedAndSent() {
        S_DataManager dm = connect();
        List<AlarmSetting> slots = dm.getAlarmList();
        AlarmSetting edit = new AlarmSetting();
        edit.week_repeat[0] = (byte) 0x9F; edit.hour = 7; edit.min = 15; edit.switchState = 1;
        // The edit is written against the first stored slot's id, then updateAlarm(1) and
        // sendAlarm pass it to the watch.
        edit.update(slots.get(0).id);
        dm.updateAlarm(1);
        dm.sendAlarm();
        shadowOf(Looper.getMainLooper()).idle();
        StandInWatch watch = BleFactory.getInstance().getK6Proxy().getDevice();
        // The watch ends with exactly one alarm: the first slot stays and the second is marked
        // removed.
        assertEquals(1, watch.getAlarms().size());
        assertEquals(7, watch.getAlarms().get(0).hour);
        assertEquals(15, watch.getAlarms().get(0).minute);
        assertEquals((byte) 0x9F, watch.getAlarms().get(0).weekRepeat);
        assertFalse(dm.getAlarmList().get(0).isRemoved());
        assertTrue(dm.getAlarmList().get(1).isRemoved());
        // The last callback after sending must be a success.
        assertEquals("ok", backs.get(backs.size() - 1));
    }
}
