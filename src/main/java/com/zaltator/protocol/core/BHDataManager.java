/*
 * Holds the band's settings and today's records in a process-wide singleton that init fills from
 * preferences and the database. On each connection onConnectDevice queues commands on
 * BHUartBinder: time, device info, settings written or read depending on pending flags, alarms,
 * and finally the record dates, whose reply queues five history reads per recorded day. Each reply
 * callback parses the bytes, saves them to preferences, BHSQLiteOpenHelper or LitePal, and then
 * publishes through postKVO or postNotification, which both hop to the main looper. Band pushes
 * arrive through mNotifyIndication the same way, and a midnight broadcast reloads today's records
 * from storage.
 */
package com.zaltator.protocol.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.interfaces.IBHNotifyIndication;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHGpsControlData;
import com.zaltator.protocol.data.BHGpsTypeData;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHInstantMeasureBloodInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHStepsInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.data.BloodInfo;
import com.zaltator.protocol.data.HeartReatInfo;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.extension.BHWaitingAction;
import com.zaltator.protocol.features.playcontrol.BHPlayControlData;
import com.zaltator.protocol.features.playcontrol.BHPlayControlHelper;
import com.zaltator.protocol.features.weather.BHWeatherTask;
import com.zaltator.protocol.features.weather.Weather24Hour;
import com.zaltator.protocol.features.weather.WeatherInfo;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.receiver.BHGpsReceiver;

import org.litepal.LitePal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

/**
 * The data side of the band protocol (S_Tools.is_S_OR_Z == true). It keeps the band's settings and
 * today's records in memory, syncs them when the band becomes ready, stores each day's raw records
 * through BHSQLiteOpenHelper and publishes changes through KVO keys and named notifications.
 * Observers are always called on the main thread.
 * <p>
 * Result codes of the request methods are BHCommandManager's: 0 ok, 1 not connected, 2 syncing,
 * 3 failed (no service).
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class BHDataManager extends JKVObservable {

    // ********************************* KVO keys and notifications *********************************

    public static final String KEY_TODAY_TOTAL_INFO = "BHDataManager:todayTotalInfo";
    // Each key is posted with the object just stored, or with null when today's record has been
    // cleared.
    public static final String KEY_TODAY_STEPS_INFO = "BHDataManager:todayStepsInfo";
    public static final String KEY_TODAY_EXERCISE_INFO = "ExerciseInfo";
    public static final String KEY_TODAY_SLEEP_INFO = "SleepAction";
    public static final String KEY_TODAY_HEART_INFO = "WalkHeart";
    public static final String KEY_INSTANT_MEASURE_INFO = "InstantMeasureInfo";
    public static final String KEY_DETECTION_END_HEART = "detectionEndHeartInfo";
    public static final String KEY_DETECTION_END_BLOOD = "detectionEndBloodInfo";
    public static final String KEY_USER_INFO = "UserInfo";
    public static final String KEY_DRINK_INFO = "DrinkInfo";
    public static final String KEY_ALARMS_INFO = "AlarmsInfo";
    public static final String KEY_DEVICE_INFO = "DeviceInfo";

    // Each operation name is posted bare once its request was queued, then with _SUCCESS or
    // _FAILED when the band answers; registerNotifications subscribes an observer to all three.
    public static final String SAVING_ALARMS = "SAVING_ALARMS";
    public static final String READING_ALARMS = "READING_ALARMS";
    public static final String SAVING_USERINFO = "SAVING_USERINFO";
    public static final String SAVING_DRINKINFO = "SAVING_DRINKINFO";
    public static final String REMOVING_DEVICE = "REMOVING_DEVICE";
    private static final String SUFFIX_SUCCESS = "_SUCCESS";
    private static final String SUFFIX_FAILED = "_FAILED";

    // ********************************* history record slots ***************************************

    /**
     * Slots of the 0x89 history: T0 (today) .. T7 (seven days back).
     */
    private static final byte[] RECORD_SLOTS = {
            BHCommands.EXT_CMD_SPORTINFO_T0, BHCommands.EXT_CMD_SPORTINFO_T1,
            BHCommands.EXT_CMD_SPORTINFO_T2, BHCommands.EXT_CMD_SPORTINFO_T3,
            BHCommands.EXT_CMD_SPORTINFO_T4, BHCommands.EXT_CMD_SPORTINFO_T5,
            BHCommands.EXT_CMD_SPORTINFO_T6, BHCommands.EXT_CMD_SPORTINFO_T7,
    };

    /**
     * Record-date reply (0x88): one {year(2) month(1) day(1)} little-endian per slot T0..T7; year 0
     * marks an empty slot.
     */
    private static final int RECORD_DATE_LENGTH = 4;

    // Preferences file for the pending flags: true means the band has not yet confirmed the last
    // settings written by the app.
    private static final String SHP_NAME = "BHDataManager";
    private static final String SHP_KEY_USERINFO_PENDING = "UserInfoPending";
    private static final String SHP_KEY_DRINKINFO_PENDING = "DrinkInfoPending";

    // ********************************* state ******************************************************

    private static BHDataManager ourInstance;

    /**
     * Set while a firmware upgrade runs; SearchFragment ignores connection changes meanwhile.
     */
    public static boolean isFirmwareUpgrade = false;

    // Application context set by init; every preference and database call uses it, so init must
    // run first.
    public Context mContext;

    public BHUserInfoExtension userInfoExtension;
    public BHDrinkInfoExtension drinkInfoExtension;
    public BHDeviceInfoExtension deviceInfoExtension;
    public BHAlarmsInfo alarmsInfo;
    // The latest GPS request pushed by the band; each push replaces it and the replyTo methods
    // mark it handled.
    public BHWaitingAction mWaitingAction;

    // Today's parsed records, null while nothing is stored for today; each update installs a new
    // object instead of changing the old one.
    public BHTotalSportInfo todayTotalInfo;
    public BHStepsInfo todayStepsInfo;
    public BHExerciseInfo todayExerciseInfo;
    public BHSleepInfo todaySleepInfo;
    public BHHeartInfo todayHeartRateInfo;
    public BHInstantMeasureBloodInfo instantMeasureBloodInfo;

    // Weather to send to the band; sendWeather skips whichever of the two is null.
    public WeatherInfo weatherInfo;
    public Weather24Hour weather24Hour;

    // Every KVO value, notification and music-control call is run through this handler on the main
    // thread.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BHPlayControlHelper mPlayControlHelper;

    // Lazily created; synchronized so two threads cannot create two instances.
    public static synchronized BHDataManager getInstance() {
        if (ourInstance == null)
            ourInstance = new BHDataManager();
        return ourInstance;
    }

    private BHDataManager() {
    }

    /**
     * Loads what is stored (settings, today's records) and starts the midnight date-change alarm.
     * Called once from MyApplication.onCreate.
     */
    public void init(Context context) {
        // The application context is kept, so no activity is held by the singleton.
        mContext = context.getApplicationContext();

        userInfoExtension = BHUserInfoExtension.newInstance(mContext);
        drinkInfoExtension = BHDrinkInfoExtension.newInstance(mContext);
        deviceInfoExtension = BHDeviceInfoExtension.newInstance(mContext);
        alarmsInfo = BHAlarmsInfo.resumeFromPreference(mContext);
        instantMeasureBloodInfo = BHInstantMeasureBloodInfo.resumeFromPreference(mContext);
        // Fills today's fields without posting KVO; screens created later read the fields
        // directly.
        loadTodayRecords();

        mPlayControlHelper = new BHPlayControlHelper(mContext);

        // Both receivers stay registered on the application context for the whole process.
        registerAppReceiver(mWeatherChangedReceiver, BHWeatherTask.getWeatherChangedFilter());
        registerAppReceiver(mDateChangedReceiver, BHAlarmTaskManager.getDateChangeIntentFilter());
        BHAlarmTaskManager.getInstance(mContext).start();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 a receiver can be registered as not exported, so only the app's own
        // broadcasts reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(receiver, filter);
    }

    // ********************************* main activity life cycle ***********************************

    public void onMainActivityCreated() {
    }

    // Called on each start of the main activity, so the listener is handed over again whenever the
    // activity returns.
    public void onMainActivityStart() {
        // The listener can only be handed over once the service is bound; onConnectDevice does it
        // again when the band becomes ready.
        BHUartBinder.getInstance().setNotifyListener(mNotifyIndication);
    }

    public void onMainActivityStop() {
    }

    public void onMainActivityDestroy() {
    }

    // ********************************* connection and sync ****************************************

    /**
     * The band answered the handshake: remember it and sync.
     */
    public void onConnectDevice(String deviceName, String deviceAddress) {
        Logger.d("onConnectDevice: %s %s", deviceName, deviceAddress);
        // A null address always counts as a new band, so the app's settings are written to it.
        boolean isNewDevice = deviceAddress == null
                || !deviceAddress.equals(deviceInfoExtension.getMacAddress());
        // Must run after the comparison above, since it stores the new address that the comparison
        // checks against.
        deviceInfoExtension.onDeviceConnected(mContext, deviceName, deviceAddress);

        BHUartBinder binder = BHUartBinder.getInstance();
        binder.setNotifyListener(mNotifyIndication);

        // The reply callback is null, so the outcome of the time write is not checked.
        binder.writeDeviceTime(createTimeBytes(), null);
        binder.readDeviceInfo(mDeviceInfoCallback);

        // A band seen for the first time, or settings changed while it was away, get the app's
        // settings; otherwise the band's settings are taken.
        if (isNewDevice || isPending(SHP_KEY_USERINFO_PENDING))
            binder.writeUserInfo(userInfoExtension.getUserInfo().getDataBytes(),
                    new UserInfoSaveCallback(userInfoExtension, false));
        else
            binder.readUserInfo(mUserInfoReadCallback);
        // Drink settings follow the same rule as the user settings: write on a new band or a
        // pending change, read otherwise.
        if (isNewDevice || isPending(SHP_KEY_DRINKINFO_PENDING))
            binder.writeDrikInfo(drinkInfoExtension.getDrinkInfo().getDataBytes(),
                    new DrinkInfoSaveCallback(drinkInfoExtension, false));
        else
            binder.readDrinkInfo(mDrinkInfoReadCallback);

        // Alarms are always read from the band. The record-date read is queued after every other
        // request; its callback is what starts the history sync.
        binder.readAlarmsInfo(mAlarmsReadCallback);
        binder.readFlashRecordDate(mRecordDateCallback);
    }

    /**
     * Time write (0x02) payload, little-endian: year(2) month(1) day(1) hour(1) minute(1)
     * second(1).
     */
    static byte[] createTimeBytes() {
        // Seven bytes: a 2-byte year, low byte first, then five single bytes; Calendar months
        // start at 0, hence the + 1.
        Calendar calendar = Calendar.getInstance();
        ByteBuffer buffer = ByteBuffer.allocate(7);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) calendar.get(Calendar.YEAR));
        buffer.put((byte) (calendar.get(Calendar.MONTH) + 1));
        buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
        buffer.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
        buffer.put((byte) calendar.get(Calendar.MINUTE));
        buffer.put((byte) calendar.get(Calendar.SECOND));
        return buffer.array();
    }

    // Reads the band's device info, stores it in preferences and publishes it under
    // KEY_DEVICE_INFO.
    private final ICommandCallback mDeviceInfoCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) return;
            // Name and address are saved before parsing and written back afterwards, so
            // parseWithBytes cannot replace them.
            String name = deviceInfoExtension.getDeviceName();
            String address = deviceInfoExtension.getMacAddress();
            deviceInfoExtension.getDeviceInfo().parseWithBytes(data);
            // The reply carries the band's versions; name and address are the link's.
            deviceInfoExtension.setDeviceName(name);
            deviceInfoExtension.setMacAddress(address);
            deviceInfoExtension.saveToPreference(mContext);
            postKVO(KEY_DEVICE_INFO, deviceInfoExtension);
        }
    };

    // Used when the app has nothing pending: the band's user settings replace the app's copy and
    // are saved.
    private final ICommandCallback mUserInfoReadCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) return;
            userInfoExtension.getUserInfo().parseWithBytes(data);
            userInfoExtension.saveToPreference(mContext);
            postKVO(KEY_USER_INFO, userInfoExtension);
        }
    };

    private final ICommandCallback mDrinkInfoReadCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) return;
            drinkInfoExtension.getDrinkInfo().parseWithBytes(data);
            drinkInfoExtension.saveToPreference(mContext);
            postKVO(KEY_DRINK_INFO, drinkInfoExtension);
        }
    };

    // Shared by the connection sync and readAlarmsData; a failed read posts only
    // READING_ALARMS_FAILED and keeps the old alarms.
    private final ICommandCallback mAlarmsReadCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) {
                postNotification(READING_ALARMS + SUFFIX_FAILED);
                return;
            }
            BHAlarmsInfo info = new BHAlarmsInfo();
            info.parseWithBytes(data);
            alarmsInfo = info;
            alarmsInfo.saveToPreference(mContext);
            postKVO(KEY_ALARMS_INFO, alarmsInfo);
            postNotification(READING_ALARMS + SUFFIX_SUCCESS);
        }
    };

    /**
     * Queues the five history reads of every recorded day. Today and yesterday are always read
     * (yesterday may have been stored before it ended); older days only when not stored yet.
     */
    private final ICommandCallback mRecordDateCallback = new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) return;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(mContext);
            BHUartBinder binder = BHUartBinder.getInstance();
            // Reads at most eight 4-byte slots and stops early on a short reply: a 20-byte reply
            // covers slots T0 to T4.
            for (int i = 0; i < RECORD_SLOTS.length && buffer.remaining() >= RECORD_DATE_LENGTH; i++) {
                // Masked to read the 2-byte year as unsigned.
                int year = buffer.getShort() & 0xFFFF;
                int month = buffer.get() & 0xFF;
                int day = buffer.get() & 0xFF;
                // A zero year, month or day skips the slot, but i still advances, so later dates
                // keep their slot numbers.
                if (year == 0 || month == 0 || day == 0) continue;

                Calendar calendar = Calendar.getInstance();
                // clear() zeroes the time fields, so the date string depends only on year, month
                // and day; set takes a 0-based month.
                calendar.clear();
                calendar.set(year, month - 1, day);
                String dateStr = BHSQLiteOpenHelper.formatDateStr(calendar.getTime());
                // Only the totals table is checked, so an older day with totals stored is skipped
                // even if its other tables are empty.
                if (i > 1 && helper.hasSportInfo(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL))
                    continue;

                byte slot = RECORD_SLOTS[i];
                // Each of the five reads gets its own callback carrying the day string and the
                // table its reply goes into.
                binder.readSportTotalInfo(slot, new HistoryCallback(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL));
                binder.readStepsInfo(slot, new HistoryCallback(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_WALK));
                binder.readHeartRateInfo(slot, new HistoryCallback(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_HEART));
                binder.readSleepInfo(slot, new HistoryCallback(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_SLEEP));
                binder.readExerciseInfo(slot, new HistoryCallback(dateStr, BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE));
                Logger.d("Syncing the records of %s", dateStr);
            }
            // Weather is sent at each sync, after the history reads have been requested.
            sendWeather();
        }
    };

    /**
     * Stores one 0x89 reply under its day and, for today, publishes it.
     */
    private class HistoryCallback implements ICommandCallback {
        private final String dateStr;
        private final String table;

        HistoryCallback(String dateStr, String table) {
            this.dateStr = dateStr;
            this.table = table;
        }

        @Override
        public void onCommandCallBack(BHMessage msg) {
            byte[] data = replyData(msg);
            if (data == null) return;
            BHSQLiteOpenHelper.getInstance(mContext).saveSportInfo(dateStr, table, data);
            // Compared with the date at reply time, so a reply for yesterday's slot that arrives
            // after midnight is stored but not published.
            if (dateStr.equals(todayStr()))
                publishToday(table, data);
        }
    }

    private static String todayStr() {
        return BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
    }

    // Parses a fresh object per reply, so observers holding the old one keep it unchanged; an
    // unknown table name does nothing.
    private void publishToday(String table, byte[] data) {
        switch (table) {
            case BHSQLiteOpenHelper.TABLE_SPORT_TOTAL: {
                BHTotalSportInfo info = new BHTotalSportInfo();
                info.parseWithBytes(data);
                todayTotalInfo = info;
                postKVO(KEY_TODAY_TOTAL_INFO, info);
                break;
            }
            case BHSQLiteOpenHelper.TABLE_SPORT_WALK: {
                BHStepsInfo info = new BHStepsInfo();
                info.parseWithBytes(data);
                todayStepsInfo = info;
                postKVO(KEY_TODAY_STEPS_INFO, info);
                break;
            }
            case BHSQLiteOpenHelper.TABLE_SPORT_HEART: {
                BHHeartInfo info = new BHHeartInfo();
                info.parseWithBytes(data);
                todayHeartRateInfo = info;
                postKVO(KEY_TODAY_HEART_INFO, info);
                break;
            }
            case BHSQLiteOpenHelper.TABLE_SPORT_SLEEP: {
                BHSleepInfo info = new BHSleepInfo();
                info.parseWithBytes(data);
                todaySleepInfo = info;
                postKVO(KEY_TODAY_SLEEP_INFO, info);
                break;
            }
            case BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE: {
                BHExerciseInfo info = new BHExerciseInfo();
                // Exercise records are parsed with parseWithData, unlike the other four types.
                info.parseWithData(data);
                todayExerciseInfo = info;
                postKVO(KEY_TODAY_EXERCISE_INFO, info);
                break;
            }
        }
    }

    /**
     * Today's records from the database, so the screens have data before the band syncs.
     */
    private void loadTodayRecords() {
        // A table with no row for today leaves its field as it was, which is null both at start-up
        // and after the date-change reset.
        String today = todayStr();
        BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(mContext);
        byte[] data;
        if ((data = helper.readSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL)) != null) {
            todayTotalInfo = new BHTotalSportInfo();
            todayTotalInfo.parseWithBytes(data);
        }
        if ((data = helper.readSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_WALK)) != null) {
            todayStepsInfo = new BHStepsInfo();
            todayStepsInfo.parseWithBytes(data);
        }
        if ((data = helper.readSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_HEART)) != null) {
            todayHeartRateInfo = new BHHeartInfo();
            todayHeartRateInfo.parseWithBytes(data);
        }
        if ((data = helper.readSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_SLEEP)) != null) {
            todaySleepInfo = new BHSleepInfo();
            todaySleepInfo.parseWithBytes(data);
        }
        if ((data = helper.readSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE)) != null) {
            todayExerciseInfo = new BHExerciseInfo();
            todayExerciseInfo.parseWithData(data);
        }
    }

    /**
     * At midnight (BHAlarmTaskManager's alarm) yesterday's records stop being today's; the alarm
     * is set again for the next midnight.
     */
    private final BroadcastReceiver mDateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared first so that a type with no stored row for the new day does not keep
            // yesterday's values.
            todayTotalInfo = null;
            todayStepsInfo = null;
            todayHeartRateInfo = null;
            todaySleepInfo = null;
            todayExerciseInfo = null;
            loadTodayRecords();
            // Posted even when null, so observers clear their displays.
            postKVO(KEY_TODAY_TOTAL_INFO, todayTotalInfo);
            postKVO(KEY_TODAY_STEPS_INFO, todayStepsInfo);
            postKVO(KEY_TODAY_HEART_INFO, todayHeartRateInfo);
            postKVO(KEY_TODAY_SLEEP_INFO, todaySleepInfo);
            postKVO(KEY_TODAY_EXERCISE_INFO, todayExerciseInfo);
            // Arms the alarm again for the following midnight.
            BHAlarmTaskManager.getInstance(mContext).start();
        }
    };

    // ********************************* today's records on demand **********************************

    /**
     * Refreshes today's totals; skipped while another command is in flight (HomeFragment polls it).
     */
    public void SportTotalInfo() {
        // Also called when the band pushes CMD_ID_NOTIFICATION_INDICATOR.
        BHUartBinder binder = BHUartBinder.getInstance();
        // Unlike the other today reads, this one checks the connection and the sync state, since
        // it may be called repeatedly.
        if (!binder.isConnected() || binder.isSyncingData()) return;
        binder.readSportTotalInfo(BHCommands.EXT_CMD_SPORTINFO_T0,
                new HistoryCallback(todayStr(), BHSQLiteOpenHelper.TABLE_SPORT_TOTAL));
    }

    // Goes straight to the binder; the request's result code is discarded.
    public void readTodayStepsInfo() {
        BHUartBinder.getInstance().readStepsInfo(BHCommands.EXT_CMD_SPORTINFO_T0,
                new HistoryCallback(todayStr(), BHSQLiteOpenHelper.TABLE_SPORT_WALK));
    }

    public void readTodayExerciseInfo() {
        BHUartBinder.getInstance().readExerciseInfo(BHCommands.EXT_CMD_SPORTINFO_T0,
                new HistoryCallback(todayStr(), BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE));
    }

    public void readTodaySleepInfo() {
        BHUartBinder.getInstance().readSleepInfo(BHCommands.EXT_CMD_SPORTINFO_T0,
                new HistoryCallback(todayStr(), BHSQLiteOpenHelper.TABLE_SPORT_SLEEP));
    }

    public void readTodayHeartRateInfo() {
        BHUartBinder.getInstance().readHeartRateInfo(BHCommands.EXT_CMD_SPORTINFO_T0,
                new HistoryCallback(todayStr(), BHSQLiteOpenHelper.TABLE_SPORT_HEART));
    }

    // Returns the binder's result code (0 means queued); the reply goes through the same callback
    // as in the connection sync.
    public int readDeviceInfo() {
        return BHUartBinder.getInstance().readDeviceInfo(mDeviceInfoCallback);
    }

    // ********************************* measurements ***********************************************

    /**
     * The band answers 0x91 with a push (the command itself completes without a reply).
     */
    public void readInstantMearsureInfo() {
        // The null callback means the direct reply is not handled; the values arrive in
        // handleNotify under CMD_ID_SPORT_INSTANT_MEASURE.
        BHUartBinder.getInstance().readInstantMeasureInfo(null);
    }

    /**
     * Starts a heart-rate measurement; the band pushes the result (0x11 / 0x01) when done.
     */
    public void readHeartTestInfo() {
        // The pushed result is handled by handleMeasureResult.
        BHUartBinder.getInstance().readHeartInfo(null);
    }

    /**
     * Starts a blood-pressure measurement; the band pushes the result (0x11 / 0x02) when done.
     */
    public void readBloodTestInfo() {
        BHUartBinder.getInstance().readBlootIndo(null);
    }

    // ********************************* settings ***************************************************

    /**
     * Keeps the settings at once and sends them to the band; if that fails they are sent on the
     * next connection.
     */
    public int saveUserInfo(BHUserInfoExtension userInfo) {
        // The settings are stored and flagged pending before the write, so if the band never
        // confirms, onConnectDevice writes them again.
        applyUserInfo(userInfo, true);
        int result = BHUartBinder.getInstance().writeUserInfo(userInfo.getUserInfo().getDataBytes(),
                new UserInfoSaveCallback(userInfo, true));
        // The bare notification goes out only when the request was queued; otherwise the caller
        // gets the result code and no notification is posted.
        if (result == BHCommandManager.REQUESTRESULT_SUCCESS)
            postNotification(SAVING_USERINFO);
        return result;
    }

    private void applyUserInfo(BHUserInfoExtension userInfo, boolean pending) {
        userInfoExtension = userInfo;
        userInfoExtension.saveToPreference(mContext);
        setPending(SHP_KEY_USERINFO_PENDING, pending);
        postKVO(KEY_USER_INFO, userInfoExtension);
    }

    // notify is false for writes made during the connection sync, so no saving notifications reach
    // the screens then.
    private class UserInfoSaveCallback implements ICommandCallback {
        private final BHUserInfoExtension userInfo;
        private final boolean notify;

        UserInfoSaveCallback(BHUserInfoExtension userInfo, boolean notify) {
            this.userInfo = userInfo;
            this.notify = notify;
        }

        @Override
        public void onCommandCallBack(BHMessage msg) {
            boolean success = msg.arg3 == BHCommands.CMD_RESULT_SUCCESS;
            // The flag is cleared only if these settings are still current: save A, then B, then
            // A's success leaves B pending until its own reply.
            if (success && userInfo == userInfoExtension)
                setPending(SHP_KEY_USERINFO_PENDING, false);
            if (notify)
                postNotification(SAVING_USERINFO + (success ? SUFFIX_SUCCESS : SUFFIX_FAILED));
        }
    }

    // Same flow as saveUserInfo: keep and flag the settings at once, then write them to the band.
    public int saveDrinkInfo(BHDrinkInfoExtension drinkInfo) {
        drinkInfoExtension = drinkInfo;
        drinkInfoExtension.saveToPreference(mContext);
        setPending(SHP_KEY_DRINKINFO_PENDING, true);
        postKVO(KEY_DRINK_INFO, drinkInfoExtension);
        int result = BHUartBinder.getInstance().writeDrikInfo(drinkInfo.getDrinkInfo().getDataBytes(),
                new DrinkInfoSaveCallback(drinkInfo, true));
        if (result == BHCommandManager.REQUESTRESULT_SUCCESS)
            postNotification(SAVING_DRINKINFO);
        return result;
    }

    private class DrinkInfoSaveCallback implements ICommandCallback {
        private final BHDrinkInfoExtension drinkInfo;
        private final boolean notify;

        DrinkInfoSaveCallback(BHDrinkInfoExtension drinkInfo, boolean notify) {
            this.drinkInfo = drinkInfo;
            this.notify = notify;
        }

        @Override
        public void onCommandCallBack(BHMessage msg) {
            boolean success = msg.arg3 == BHCommands.CMD_RESULT_SUCCESS;
            // Same identity rule as the user settings: a newer save keeps the flag set.
            if (success && drinkInfo == drinkInfoExtension)
                setPending(SHP_KEY_DRINKINFO_PENDING, false);
            if (notify)
                postNotification(SAVING_DRINKINFO + (success ? SUFFIX_SUCCESS : SUFFIX_FAILED));
        }
    }

    // Uses the read variant that checks for a running sync; READING_ALARMS is posted only when the
    // read was queued.
    public int readAlarmsData() {
        int result = BHUartBinder.getInstance().readAlarmsInfoWithSyncingCheck(mAlarmsReadCallback);
        if (result == BHCommandManager.REQUESTRESULT_SUCCESS)
            postNotification(READING_ALARMS);
        return result;
    }

    // Unlike the user and drink settings, the alarms are kept only after the band confirms, and no
    // pending flag is set.
    public int saveAlarmsData(final BHAlarmsInfo alarms) {
        int result = BHUartBinder.getInstance().writeAlarmsInfo(alarms.getDataBytes(), new ICommandCallback() {
            @Override
            public void onCommandCallBack(BHMessage msg) {
                if (msg.arg3 == BHCommands.CMD_RESULT_SUCCESS) {
                    alarmsInfo = alarms;
                    alarmsInfo.saveToPreference(mContext);
                    postKVO(KEY_ALARMS_INFO, alarmsInfo);
                    postNotification(SAVING_ALARMS + SUFFIX_SUCCESS);
                } else {
                    postNotification(SAVING_ALARMS + SUFFIX_FAILED);
                }
            }
        });
        if (result == BHCommandManager.REQUESTRESULT_SUCCESS)
            postNotification(SAVING_ALARMS);
        return result;
    }

    /**
     * Sends the phone's language to the band as part of the user info.
     */
    public void syncingLanguage() {
        // Null until init has run; the call is then ignored.
        if (userInfoExtension == null) return;
        // Works on a copy, so the comparison below is against the unchanged current settings.
        BHUserInfoExtension userInfo = userInfoExtension.clone();
        userInfo.setDisplayLanguage(mContext);
        // Written only when the copy differs by equals, so an unchanged language causes no write.
        if (!userInfo.equals(userInfoExtension))
            saveUserInfo(userInfo);
    }

    // ********************************* device *****************************************************

    /**
     * Unbinds the band (0x06 with the unbind bytes), forgets it and disconnects.
     */
    public void removeDevice() {
        int result = BHUartBinder.getInstance().unbondDevice(new ICommandCallback() {
            @Override
            public void onCommandCallBack(BHMessage msg) {
                if (msg.arg3 == BHCommands.CMD_RESULT_SUCCESS) {
                    // The band is forgotten locally before the link is closed.
                    deviceInfoExtension.onDeviceRemoved(mContext);
                    BHUartBinder.getInstance().disconnect();
                    postNotification(REMOVING_DEVICE + SUFFIX_SUCCESS);
                } else {
                    postNotification(REMOVING_DEVICE + SUFFIX_FAILED);
                }
            }
        });
        // When the request could not be queued, the failure is posted at once; this method returns
        // no result code.
        if (result == BHCommandManager.REQUESTRESULT_SUCCESS)
            postNotification(REMOVING_DEVICE);
        else
            postNotification(REMOVING_DEVICE + SUFFIX_FAILED);
    }

    // ********************************* A-GPS ******************************************************

    public int writeAgpsOpen(byte sportType) {
        // The reply callback is null; the caller gets only the queueing result.
        return BHUartBinder.getInstance().writeDeviceAgpsInto(sportType, null);
    }

    public int writeAgpsClose() {
        return BHUartBinder.getInstance().writeDeviceAgpsClose(null);
    }

    /**
     * Confirms the band's request to start a run.
     */
    public int replyToOpenGps() {
        // The waiting action is marked handled before the reply is sent.
        markWaitingActionHandled();
        return BHUartBinder.getInstance().openGps();
    }

    /**
     * Confirms the band's request to stop the run.
     */
    public int replyToStopGps() {
        markWaitingActionHandled();
        return BHUartBinder.getInstance().stopGps();
    }

    private void markWaitingActionHandled() {
        if (mWaitingAction != null)
            mWaitingAction.setHandled(true);
    }

    // Receivers are registered with the local broadcast manager using BHGpsReceiver's own filter.
    public static void registerGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, BHGpsReceiver.getIntentFilter());
    }

    public static void unregisterGpsReceiver(Context context, BHGpsReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    // ********************************* weather ****************************************************

    private final BroadcastReceiver mWeatherChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendWeather();
        }
    };

    // Called from the weather broadcast and after each record-date reply; each part is written
    // only when set, and results are ignored.
    private void sendWeather() {
        BHUartBinder binder = BHUartBinder.getInstance();
        if (weatherInfo != null)
            binder.writeDeviceWeather(weatherInfo.getDataBytes(), null);
        if (weather24Hour != null)
            binder.writeDevice24HourWeather(weather24Hour.getDataBytes(), null);
    }

    // ********************************* user data **************************************************

    /**
     * Removes every stored record and measurement.
     */
    public void deleteAllUserData() {
        // Clears the record database, both LitePal measurement tables and the stored instant
        // measurement.
        BHSQLiteOpenHelper.getInstance(mContext).deleteAll();
        LitePal.deleteAll(HeartReatInfo.class);
        LitePal.deleteAll(BloodInfo.class);
        instantMeasureBloodInfo.removeFromPreference(mContext);
        // An empty instance replaces the removed one, so instantMeasureBloodInfo is never null
        // afterwards.
        instantMeasureBloodInfo = new BHInstantMeasureBloodInfo();

        todayTotalInfo = null;
        todayStepsInfo = null;
        todayHeartRateInfo = null;
        todaySleepInfo = null;
        todayExerciseInfo = null;
        // Today's keys are posted with null, while the instant-measure key below gets the empty
        // instance instead.
        postKVO(KEY_TODAY_TOTAL_INFO, null);
        postKVO(KEY_TODAY_STEPS_INFO, null);
        postKVO(KEY_TODAY_HEART_INFO, null);
        postKVO(KEY_TODAY_SLEEP_INFO, null);
        postKVO(KEY_TODAY_EXERCISE_INFO, null);
        postKVO(KEY_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
    }

    /**
     * The watch path (is_S_OR_Z false) keeps its records in S_DataManager; this clears what this
     * manager holds as well.
     */
    public void deleteSUserData() {
        deleteAllUserData();
    }

    // ********************************* band pushes ************************************************

    /**
     * BHCommandManager keeps the listener weakly; this field is the strong reference.
     */
    private final IBHNotifyIndication mNotifyIndication = new IBHNotifyIndication() {
        @Override
        public void onNotifyDataReceived(BHMessage msg) {
            handleNotify(msg);
        }
    };

    // Pushes without a byte-array payload are dropped.
    private void handleNotify(BHMessage msg) {
        if (!(msg.obj instanceof byte[])) return;
        byte[] data = (byte[]) msg.obj;
        switch (msg.cmd) {
            case BHCommands.CMD_ID_CONTROL_WRITE:
                if (msg.ext_cmd == BHCommands.EXT_CMD_CONTROL_GPS) {
                    // An empty GPS payload is ignored.
                    if (data.length > 0) handleGpsRequest(data);
                } else if (msg.ext_cmd == BHCommands.EXT_CMD_CONTROL_PLAY) {
                    // The payload is parsed here, but the music control itself runs on the main
                    // thread.
                    final BHPlayControlData control = BHPlayControlData.create(data);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPlayControlHelper.onMusicControl(control.getControlStatus());
                        }
                    });
                }
                break;
            // The push replaces the stored measurement, saves it to preferences and publishes it.
            case BHCommands.CMD_ID_SPORT_INSTANT_MEASURE: {
                BHInstantMeasureBloodInfo info = new BHInstantMeasureBloodInfo();
                info.parseWithBytes(data);
                instantMeasureBloodInfo = info;
                info.saveToPreference(mContext);
                postKVO(KEY_INSTANT_MEASURE_INFO, info);
                break;
            }
            case BHCommands.CMD_ID_HAND_TEST_HEART:
                handleMeasureResult(msg.ext_cmd, data);
                break;
            case BHCommands.CMD_ID_NOTIFICATION_INDICATOR:
                // The band says its records changed.
                SportTotalInfo();
                break;
        }
    }

    /**
     * GPS request push (0x0C / 0x00): [flag 0 open, 1 stop, 2 cancel, sportType].
     */
    private void handleGpsRequest(byte[] data) {
        // Maps the band's flag to action ids 1 open, 2 stop and 3 cancel; any other flag returns
        // without touching mWaitingAction.
        BHGpsControlData control = new BHGpsControlData();
        control.parseData(data);
        int actionId;
        if (control.isOpenGps()) actionId = 1;
        else if (control.isStopGps()) actionId = 2;
        else if (control.isCancel()) actionId = 3;
        else return;
        // The sport type is kept in a static field of BHGpsTypeData.
        BHGpsTypeData.mSportType = control.getSportType();
        // Replaces any earlier request, handled or not.
        mWaitingAction = new BHWaitingAction(actionId);
        BHGpsReceiver.sendGpsRequest(mContext, actionId, control.getSportType());
    }

    /**
     * Measurement result push (0x11): ext 0x01 heart, 8 bytes as BHInstantMeasureBloodInfo's
     * HeartItem (year(2) month day hour minute heartRate bloodS0); ext 0x02 blood pressure, as its
     * BloodItem (year(2) month day hour minute bloodMax bloodMin). A zero value means the
     * measurement ended without a result.
     */
    private void handleMeasureResult(byte ext, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (ext == BHCommands.CMD_EXIT_HEART_RATE) {
            // A payload shorter than 8 bytes is not parsed, yet the end key below is still posted.
            if (data.length >= 8) {
                BHInstantMeasureBloodInfo.HeartItem item = instantMeasureBloodInfo.new HeartItem();
                item.parseWithBuffer(buffer);
                if (item.heartRate != 0) {
                    HeartReatInfo row = new HeartReatInfo();
                    row.month = item.month;
                    row.day = item.day;
                    row.hour = item.hour;
                    row.minute = item.minute;
                    // Masked to read the byte as unsigned: a raw 0xB4 becomes 180.
                    row.heartRate = item.heartRate & 0xFF;
                    // Stored in LitePal with month, day, hour and minute; the year is not copied
                    // into the row.
                    row.save();
                    postKVO(KEY_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
                }
            }
            // Posted for every heart result push, with or without a value, so waiting screens can
            // stop.
            postKVO(KEY_DETECTION_END_HEART, instantMeasureBloodInfo);
        } else if (ext == BHCommands.CMD_EXIT_BLOOD) {
            if (data.length >= 8) {
                BHInstantMeasureBloodInfo.BloodItem item = instantMeasureBloodInfo.new BloodItem();
                item.parseWithBuffer(buffer);
                // A zero systolic value means no result, so no row is saved.
                if (item.bloodMax != 0) {
                    BloodInfo row = new BloodInfo();
                    row.month = item.month;
                    row.day = item.day;
                    row.hour = item.hour;
                    row.minute = item.minute;
                    row.bloodMax = item.bloodMax & 0xFF;
                    row.bloodMin = item.bloodMin & 0xFF;
                    row.save();
                    postKVO(KEY_INSTANT_MEASURE_INFO, instantMeasureBloodInfo);
                }
            }
            // Posted for every blood-pressure result push, mirroring the heart case.
            postKVO(KEY_DETECTION_END_BLOOD, instantMeasureBloodInfo);
        }
    }

    // ********************************* observer helpers *******************************************

    public void addTodayStepsObserver(JKVObserver observer) {
        // Observers receive the value posted under this key on the main thread.
        addObserverForKey(observer, KEY_TODAY_STEPS_INFO);
    }

    public void removeTodayStepsObserver(JKVObserver observer) {
        removeObserver(observer, KEY_TODAY_STEPS_INFO);
    }

    public void addObserverForTodayExerciseInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_TODAY_EXERCISE_INFO);
    }

    public void removeObserverForTodayExerciseInfo(JKVObserver observer) {
        removeObserver(observer, KEY_TODAY_EXERCISE_INFO);
    }

    public void addObserverForTodaySleepInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_TODAY_SLEEP_INFO);
    }

    public void removeObserverForTodaySleepInfo(JKVObserver observer) {
        removeObserver(observer, KEY_TODAY_SLEEP_INFO);
    }

    public void addObserverForTodayHRInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_TODAY_HEART_INFO);
    }

    public void removeObserverForTodayHRInfo(JKVObserver observer) {
        removeObserver(observer, KEY_TODAY_HEART_INFO);
    }

    public void addObserForDetectionBloodInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_INSTANT_MEASURE_INFO);
    }

    public void removeObserverForDetectionBloodInfo(JKVObserver observer) {
        removeObserver(observer, KEY_INSTANT_MEASURE_INFO);
    }

    public void addObserForDetectionEndInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_DETECTION_END_HEART);
    }

    public void removeObserverForDetectionEndInfo(JKVObserver observer) {
        removeObserver(observer, KEY_DETECTION_END_HEART);
    }

    public void addObserForDetectionBloodEndInfo(JKVObserver observer) {
        addObserverForKey(observer, KEY_DETECTION_END_BLOOD);
    }

    public void removeObserForDetectionBloodEndInfo(JKVObserver observer) {
        removeObserver(observer, KEY_DETECTION_END_BLOOD);
    }

    public void registerNotificationForSavingAlarms(JKVObserver observer) {
        registerNotifications(observer, SAVING_ALARMS);
    }

    public void unregisterNotificationForSavingAlarms(JKVObserver observer) {
        unregisterNotifications(observer, SAVING_ALARMS);
    }

    public void registerNotificationForReadingAlarms(JKVObserver observer) {
        registerNotifications(observer, READING_ALARMS);
    }

    public void unregisterNotificationForReadingAlarms(JKVObserver observer) {
        unregisterNotifications(observer, READING_ALARMS);
    }

    public void registerNotificationForSavingUserInfo(JKVObserver observer) {
        registerNotifications(observer, SAVING_USERINFO);
    }

    public void unregisterNotificationForSavingUserInfo(JKVObserver observer) {
        unregisterNotifications(observer, SAVING_USERINFO);
    }

    public void registerNotificationForSavingDrinkInfo(JKVObserver observer) {
        registerNotifications(observer, SAVING_DRINKINFO);
    }

    public void unregisterNotificationForSavingDrinkInfo(JKVObserver observer) {
        unregisterNotifications(observer, SAVING_DRINKINFO);
    }

    public void registerNotificationForRemovingDevice(JKVObserver observer) {
        registerNotifications(observer, REMOVING_DEVICE);
    }

    public void unregisterNotificationForRemovingDevice(JKVObserver observer) {
        unregisterNotifications(observer, REMOVING_DEVICE);
    }

    // Subscribes to the bare name and to both of its result names, matching how the operations
    // post them.
    private void registerNotifications(JKVObserver observer, String name) {
        registerNotificationWithName(observer, name);
        registerNotificationWithName(observer, name + SUFFIX_SUCCESS);
        registerNotificationWithName(observer, name + SUFFIX_FAILED);
    }

    private void unregisterNotifications(JKVObserver observer, String name) {
        unregisterNotificationWithName(observer, name);
        unregisterNotificationWithName(observer, name + SUFFIX_SUCCESS);
        unregisterNotificationWithName(observer, name + SUFFIX_FAILED);
    }

    // ********************************* helpers ****************************************************

    /**
     * The reply bytes of a successful read, else null.
     */
    private static byte[] replyData(BHMessage msg) {
        // A failed result code or a non-byte payload gives null.
        if (msg.arg3 != BHCommands.CMD_RESULT_SUCCESS || !(msg.obj instanceof byte[]))
            return null;
        byte[] data = (byte[]) msg.obj;
        // An empty reply is treated like a failure, so callers only ever parse non-empty data.
        return data.length > 0 ? data : null;
    }

    // Always posted, even from the main thread, so observers run on a later loop turn in the order
    // the values were posted.
    private void postKVO(final String key, final Object value) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                didSetKVO(key, value);
            }
        });
    }

    // The manager itself is passed as the notification's sender.
    private void postNotification(final String name) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                postNotificationWithName(name, BHDataManager.this);
            }
        });
    }

    private boolean isPending(String key) {
        // Defaults to false, so a key never written counts as not pending.
        return mContext.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private void setPending(String key, boolean pending) {
        // apply writes asynchronously, but later reads through the same preferences object already
        // see the new value.
        mContext.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, pending).apply();
    }
}
