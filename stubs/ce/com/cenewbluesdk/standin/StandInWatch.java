// Stand-in for a K6 watch (the device the ce.com.cenewbluesdk SDK talks to; no watch or Bluetooth
// here), "the stand-in watch": it connects to the MAC it is given, reports its connection state
// under RCVD_BLUE_CONNECT_STATE_CHANGE, keeps the settings and alarms it is sent, and reports a day
// of steps, heart rate, sleep and workouts that it generates whole from the date on its clock (as
// the stand-in band does, so that what it reports does not hang on the time of day), under the
// keys of K6AnalysiDevManager. Everything it reports reaches the app on the main thread.
package ce.com.cenewbluesdk.standin;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import ce.com.cenewbluesdk.entity.k6.K6_AlarmStruct;
import ce.com.cenewbluesdk.entity.k6.K6_AppGpsSport;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_DevInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_ExerciseStruct;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_MessageNotice;
import ce.com.cenewbluesdk.entity.k6.K6_MixInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SleepStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SportDetailStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SportTotalStruct;
import ce.com.cenewbluesdk.proxy.K6AnalysiDevManager;

public class StandInWatch {

    public static final String SOFTWARE_VER = "K6_S1.0.7";
    public static final int CODE_ID = 107;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;

    /** Time between "connecting" and "connected". */
    public static final long CONNECT_DELAY_MS = 300;

    /** Metres a step and cal a step the watch counts with. */
    static final int STRIDE_CM = 70;
    static final int CAL_PER_STEP = 40;

    /** Typical steps in each hour of the day, before the day's variation. */
    private static final int[] STEP_PROFILE = {
            0, 0, 0, 0, 0, 0, 150, 3000, 900, 400, 350, 500,
            800, 400, 350, 450, 500, 700, 4800, 600, 400, 250, 100, 0};

    /** Last night's sleep from 22:30 of the day before: {status, minutes}. */
    private static final int[][] SLEEP_PATTERN = {
            {K6_SleepStruct.SLEEP_LIGHT, 40}, {K6_SleepStruct.SLEEP_DEEP, 70},
            {K6_SleepStruct.SLEEP_LIGHT, 60}, {K6_SleepStruct.SLEEP_WAKE, 5},
            {K6_SleepStruct.SLEEP_LIGHT, 45}, {K6_SleepStruct.SLEEP_DEEP, 60},
            {K6_SleepStruct.SLEEP_LIGHT, 80}, {K6_SleepStruct.SLEEP_WAKE, 10},
            {K6_SleepStruct.SLEEP_LIGHT, 45}};
    private static final int SLEEP_START_MINUTE_BEFORE_MIDNIGHT = 90;

    /** Today's workouts: {type, start minute of the day, minutes}. */
    private static final int[][] EXERCISES = {{0x07, 7 * 60 + 30, 30}, {0x05, 18 * 60, 30}};

    private final K6AnalysiDevManager mOut;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mState = STATE_DISCONNECTED;
    private String mMac;
    private String mConnectingMac;
    /** The watch's own address; null: it answers whatever valid address it is given. */
    private String mAddress;
    private final Runnable mConnected = new Runnable() {
        @Override
        public void run() {
            synchronized (StandInWatch.this) {
                if (mAddress != null && !mAddress.equalsIgnoreCase(mConnectingMac)) {
                    // No watch at that address: the attempt fails.
                    setState(STATE_DISCONNECTED);
                    return;
                }
                mMac = mConnectingMac;
                setState(STATE_CONNECTED);
            }
        }
    };

    private K6_MixInfoStruct mSettings = new K6_MixInfoStruct();
    private List<K6_AlarmStruct> mAlarms = new ArrayList<>();
    private final List<K6_MessageNotice> mMessages = new ArrayList<>();
    private K6_AppGpsSport mAppGpsSport;
    private boolean mPaired;
    private boolean mDataTrans;
    private boolean mCallShown;
    private int mFindCount;
    private int mRestoreCount;
    /** The watch's clock is the phone's clock plus this. */
    private long mClockOffsetMs;
    /** Steps added through walk(), in the hour they were walked. */
    private long mWalkedDayStart;
    private final int[] mWalkedSteps = new int[24];

    public StandInWatch(K6AnalysiDevManager out) {
        mOut = out;
    }

    // ---- link ----------------------------------------------------------------------------------

    /**
     * Gives the watch its own address: from then on only a connect to that address succeeds
     * (others report 2, then 0). null (the start value) makes it answer any valid address.
     */
    public synchronized void setAddress(String mac) {
        mAddress = mac;
    }

    public synchronized String getAddress() {
        return mAddress;
    }

    public synchronized void connect(String mac) {
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            mHandler.removeCallbacks(mConnected);
            setState(STATE_DISCONNECTED);
            return;
        }
        if (mState == STATE_CONNECTED && mac.equalsIgnoreCase(mMac)) {
            report(K6AnalysiDevManager.RCVD_BLUE_CONNECT_STATE_CHANGE, STATE_CONNECTED);
            return;
        }
        mHandler.removeCallbacks(mConnected);
        mConnectingMac = mac.toUpperCase();
        mMac = null;
        setState(STATE_CONNECTING);
        // No radio link is made here: the connected state comes from a timer after
        // CONNECT_DELAY_MS, or disconnected when mAddress names another address, whereas a real
        // Bluetooth connection is up only once the device itself answers.
        mHandler.postDelayed(mConnected, CONNECT_DELAY_MS);
    }

    public synchronized void disconnect() {
        mHandler.removeCallbacks(mConnected);
        if (mState != STATE_DISCONNECTED) {
            mMac = null;
            mPaired = false;
            mDataTrans = false;
            setState(STATE_DISCONNECTED);
        }
    }

    public synchronized boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    public synchronized int getState() {
        return mState;
    }

    /** The MAC it is connected to, or null. */
    public synchronized String getConnectedMac() {
        return mMac;
    }

    private void setState(int state) {
        mState = state;
        report(K6AnalysiDevManager.RCVD_BLUE_CONNECT_STATE_CHANGE, state);
    }

    private void report(String key, Object data) {
        mOut.onDataResult(key, data);
    }

    private void ack() {
        report(K6AnalysiDevManager.RCVD_SET_RESULT, 1);
    }

    // ---- commands (from K6SendHelper, only while connected) -------------------------------------

    public synchronized boolean onPairFinish(byte finish) {
        mPaired = finish == 1;
        return true;
    }

    public synchronized boolean onGetMixInfo() {
        report(K6AnalysiDevManager.RCVD_DEV_INFO, new K6_DevInfoStruct(SOFTWARE_VER, CODE_ID, mMac));
        report(K6AnalysiDevManager.RCVD_MIX_INFO, mSettings.clone());
        return true;
    }

    public synchronized boolean onEnableDataTrans(boolean enable) {
        mDataTrans = enable;
        if (enable) {
            reportDay(true);
        }
        return true;
    }

    public synchronized boolean onGetSportData() {
        reportDay(false);
        return true;
    }

    public synchronized boolean onTime(K6_CESyncTime time) {
        mClockOffsetMs = time.getTimeMillis() - System.currentTimeMillis();
        mSettings.timeFormat = time.getTimeFormat();
        ack();
        return true;
    }

    public synchronized boolean onLanguage(String language) {
        mSettings.language = language;
        return true;
    }

    public synchronized boolean onUnit(int metricSystem) {
        mSettings.metricSystem = metricSystem;
        ack();
        return true;
    }

    public synchronized boolean onHeartAutoSwitch(int onOff) {
        mSettings.heartDetectionSwitch = onOff;
        ack();
        return true;
    }

    public synchronized boolean onRaiseWake(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        if (!validPeriod(startHour, startMinute, endHour, endMinute)) {
            report(K6AnalysiDevManager.RCVD_SET_RESULT, 0);
            return true;
        }
        mSettings.raiseWakeSwitch = onOff;
        mSettings.raiseWakeStartHour = startHour;
        mSettings.raiseWakeStartMinute = startMinute;
        mSettings.raiseWakeEndHour = endHour;
        mSettings.raiseWakeEndMinute = endMinute;
        ack();
        return true;
    }

    public synchronized boolean onNoDisturb(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        if (!validPeriod(startHour, startMinute, endHour, endMinute)) {
            report(K6AnalysiDevManager.RCVD_SET_RESULT, 0);
            return true;
        }
        mSettings.notDisturbSwitch = onOff;
        mSettings.notDisturbStartHour = startHour;
        mSettings.notDisturbStartMinute = startMinute;
        mSettings.notDisturbEndHour = endHour;
        mSettings.notDisturbEndMinute = endMinute;
        ack();
        return true;
    }

    public synchronized boolean onDrinkWarn(int onOff, int startHour, int startMinute, int endHour, int endMinute, int interval) {
        if (!validPeriod(startHour, startMinute, endHour, endMinute) || interval < 0) {
            report(K6AnalysiDevManager.RCVD_SET_RESULT, 0);
            return true;
        }
        mSettings.drinkSwitch = onOff;
        mSettings.drinkStartHour = startHour;
        mSettings.drinkStartMinute = startMinute;
        mSettings.drinkEndHour = endHour;
        mSettings.drinkEndMinute = endMinute;
        mSettings.drinkInterval = interval;
        ack();
        return true;
    }

    public synchronized boolean onGoal(int steps, int calories) {
        mSettings.goalSteps = steps;
        mSettings.goalCalorie = calories;
        ack();
        return true;
    }

    public synchronized boolean onSedentary(int onOff, int lunchBreak, int week, int startHour, int startMinute, int endHour, int endMinute) {
        if (!validPeriod(startHour, startMinute, endHour, endMinute)) {
            report(K6AnalysiDevManager.RCVD_SET_RESULT, 0);
            return true;
        }
        mSettings.sedentarySwitch = onOff;
        mSettings.sedentaryAaronLi = lunchBreak;
        mSettings.sedentaryWeek = week;
        mSettings.sedentaryStartHour = startHour;
        mSettings.sedentaryStartMinute = startMinute;
        mSettings.sedentaryEndHour = endHour;
        mSettings.sedentaryEndMinute = endMinute;
        ack();
        return true;
    }

    public synchronized boolean onAlarms(List<K6_AlarmStruct> alarms) {
        for (K6_AlarmStruct alarm : alarms) {
            if (!validPeriod(alarm.hour, alarm.minute, 0, 0)) {
                report(K6AnalysiDevManager.RCVD_SET_RESULT, 0);
                return true;
            }
        }
        mAlarms = new ArrayList<>(alarms);
        ack();
        return true;
    }

    public synchronized boolean onMessage(K6_MessageNotice notice) {
        mMessages.add(notice);
        if (notice.type == K6_MessageNotice.TYPE_CALL) {
            mCallShown = true;
        }
        return true;
    }

    public synchronized boolean onEndCall() {
        mCallShown = false;
        return true;
    }

    public synchronized boolean onFindDevice() {
        mFindCount++;
        return true;
    }

    public synchronized boolean onRestoreFactory() {
        mRestoreCount++;
        mSettings = new K6_MixInfoStruct();
        mAlarms = new ArrayList<>();
        mMessages.clear();
        report(K6AnalysiDevManager.RCVD_MIX_INFO, mSettings.clone());
        return true;
    }

    public synchronized boolean onAppGpsSport(K6_AppGpsSport sport) {
        mAppGpsSport = sport;
        return true;
    }

    private static boolean validPeriod(int startHour, int startMinute, int endHour, int endMinute) {
        return startHour >= 0 && startHour < 24 && endHour >= 0 && endHour < 24
                && startMinute >= 0 && startMinute < 60 && endMinute >= 0 && endMinute < 60;
    }

    // ---- what it keeps (for tests) -------------------------------------------------------------

    public synchronized K6_MixInfoStruct getSettings() {
        return mSettings.clone();
    }

    public synchronized List<K6_AlarmStruct> getAlarms() {
        return new ArrayList<>(mAlarms);
    }

    public synchronized List<K6_MessageNotice> getMessages() {
        return new ArrayList<>(mMessages);
    }

    public synchronized boolean isCallShown() {
        return mCallShown;
    }

    public synchronized int getFindCount() {
        return mFindCount;
    }

    public synchronized int getRestoreCount() {
        return mRestoreCount;
    }

    public synchronized K6_AppGpsSport getAppGpsSport() {
        return mAppGpsSport;
    }

    public synchronized boolean isPaired() {
        return mPaired;
    }

    public synchronized boolean isDataTransEnabled() {
        return mDataTrans;
    }

    /** The watch's clock, in ms since the epoch. */
    public synchronized long now() {
        return System.currentTimeMillis() + mClockOffsetMs;
    }

    // ---- the day it records --------------------------------------------------------------------

    /** Adds steps in the current hour, as if the wearer walked, and reports the new totals when connected. */
    public synchronized void walk(int steps) {
        long now = now();
        long dayStart = dayStartMs(now);
        if (dayStart != mWalkedDayStart) {
            mWalkedDayStart = dayStart;
            java.util.Arrays.fill(mWalkedSteps, 0);
        }
        mWalkedSteps[(int) ((now - dayStart) / 3600000L)] += steps;
        if (mState == STATE_CONNECTED) {
            int[] hourly = hourlySteps(now);
            report(K6AnalysiDevManager.RCVD_SPORT_TOTAL, total(dayStart, hourly));
            report(K6AnalysiDevManager.RCVD_SPORT_DETAIL, details(dayStart, hourly));
        }
    }

    private void reportDay(boolean all) {
        long now = now();
        long dayStart = dayStartMs(now);
        int[] hourly = hourlySteps(now);
        report(K6AnalysiDevManager.RCVD_SPORT_TOTAL, total(dayStart, hourly));
        report(K6AnalysiDevManager.RCVD_SPORT_DETAIL, details(dayStart, hourly));
        report(K6AnalysiDevManager.RCVD_EXERCISE, exercises(dayStart));
        if (all) {
            report(K6AnalysiDevManager.RCVD_HEART, hearts(dayStart));
            report(K6AnalysiDevManager.RCVD_SLEEP, sleep(dayStart));
        }
    }

    static long dayStartMs(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The steps of each hour of today: the day's profile (varied by date) plus walk(). */
    private int[] hourlySteps(long now) {
        long dayStart = dayStartMs(now);
        // The hourly steps are generated rather than measured: seeding Random with the day's start
        // gives the same profile each time the same date is reported, unlike a real watch, whose
        // counts come from its motion sensor as the wearer moves.
        Random random = new Random(dayStart);
        int[] hourly = new int[24];
        for (int h = 0; h < 24; h++) {
            hourly[h] = STEP_PROFILE[h] * (80 + random.nextInt(41)) / 100;
        }
        if (mWalkedDayStart == dayStart) {
            for (int h = 0; h < 24; h++) {
                hourly[h] += mWalkedSteps[h];
            }
        }
        return hourly;
    }

    private static K6_SportTotalStruct total(long dayStart, int[] hourly) {
        int steps = 0;
        for (int s : hourly) {
            steps += s;
        }
        return new K6_SportTotalStruct(dayStart / 1000, steps, steps * STRIDE_CM / 100, steps * CAL_PER_STEP);
    }

    private static ArrayList<K6_SportDetailStruct> details(long dayStart, int[] hourly) {
        ArrayList<K6_SportDetailStruct> list = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            list.add(new K6_SportDetailStruct(dayStart / 1000 + h * 3600L, hourly[h],
                    hourly[h] * STRIDE_CM / 100, hourly[h] * CAL_PER_STEP));
        }
        return list;
    }

    /** A sample every ten minutes of today: resting at night, higher by day, high in the evening run. */
    private static ArrayList<K6_HeartStruct> hearts(long dayStart) {
        ArrayList<K6_HeartStruct> list = new ArrayList<>();
        // Heart rates are generated from a seed as well, one sample per ten minutes for the whole
        // day including hours still to come, while a real watch can only report samples it has
        // already measured.
        Random random = new Random(dayStart + 1);
        for (int slot = 0; slot < 144; slot++) {
            int minute = slot * 10;
            int heart;
            if (minute < 7 * 60 || minute >= 23 * 60) {
                heart = 55 + random.nextInt(9);
            } else {
                heart = 68 + random.nextInt(21);
            }
            for (int[] exercise : EXERCISES) {
                if (minute >= exercise[1] && minute < exercise[1] + exercise[2]) {
                    heart = (exercise[0] == 0x05 ? 125 : 95) + random.nextInt(16);
                }
            }
            list.add(new K6_HeartStruct(dayStart / 1000 + minute * 60L, heart));
        }
        return list;
    }

    /** Last night, from 22:30 of the day before. */
    private static ArrayList<K6_SleepStruct> sleep(long dayStart) {
        ArrayList<K6_SleepStruct> list = new ArrayList<>();
        // The night's sleep is the same fixed pattern every day, shifted only by date, rather than
        // stages a real watch would detect from the wearer's movement and pulse.
        long start = dayStart / 1000 - SLEEP_START_MINUTE_BEFORE_MIDNIGHT * 60L;
        for (int[] part : SLEEP_PATTERN) {
            list.add(new K6_SleepStruct(start, part[1], part[0]));
            start += part[1] * 60L;
        }
        return list;
    }

    private ArrayList<K6_ExerciseStruct> exercises(long dayStart) {
        ArrayList<K6_ExerciseStruct> list = new ArrayList<>();
        for (int[] exercise : EXERCISES) {
            int steps = exercise[0] == 0x05 ? 3600 : 2000;
            // A running stride is taken as 1 m.
            int distance = exercise[0] == 0x05 ? steps : steps * STRIDE_CM / 100;
            list.add(new K6_ExerciseStruct(exercise[0], dayStart / 1000 + exercise[1] * 60L,
                    exercise[2] * 60, steps, distance, steps * CAL_PER_STEP,
                    exercise[0] == 0x05 ? 132 : 102));
        }
        return list;
    }
}
