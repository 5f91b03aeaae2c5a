/*
 * Connects to the K6 watch, stores what it reports and sends it the settings screens' values. init
 * registers one listener per report type with the SDK; each listener turns the watch's structs
 * into LitePal rows keyed by a "yyyy-MM-dd" date in the phone's time zone, merging into the row
 * already stored for that date. The query methods read those rows back by date. Setting commands
 * share a counter: each sent command is counted, each RCVD_SET_RESULT answer is subtracted, and
 * the registered onBack hears one success or failure once the count returns to zero. The instance
 * is a process-wide singleton, so init should run once, before any report arrives.
 */
package com.zaltator.protocol.s.data;

import android.content.Context;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.protocol.s.datamodel.SleepDetails;
import com.zaltator.protocol.s.datamodel.SportHourSteps;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.s.datamodel.SportStructToday;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.zaltator.protocol.s.setting.ReceiveSettingData;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import ce.com.cenewbluesdk.entity.k6.K6_AlarmStruct;
import ce.com.cenewbluesdk.entity.k6.K6_AppGpsSport;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_ExerciseStruct;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_MessageNotice;
import ce.com.cenewbluesdk.entity.k6.K6_MixInfoStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SleepStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SportDetailStruct;
import ce.com.cenewbluesdk.entity.k6.K6_SportTotalStruct;
import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.proxy.K6AnalysiDevManager;
import ce.com.cenewbluesdk.proxy.K6BleDataResult;
import ce.com.cenewbluesdk.proxy.K6SendHelper;

/**
 * The K6 (S-series) watch path: connects through the K6 SDK, stores what the watch reports with
 * LitePal (SportTotal, SportHourSteps, SportStruct, HeartDeatils, SleepDetails, ReceiveSettingData)
 * and sends the settings screens' values to the watch. Dates are "yyyy-MM-dd" strings. The watch's
 * reports arrive on the main thread; the queries may run on any thread.
 */
public class S_DataManager {

    /** Number of alarm slots the watch has (BHAlarmsFragment.S_MAX_ALARM_CLOCK). */
    public static final int ALARM_COUNT = 5;

    /** Result of a settings save on the watch. */
    public interface onBack {
        /**
         * Called when every counted setting command was answered with result 1.
         */
        void onSuccess();

        /**
         * Called when at least one counted command was answered with something other than 1, or
         * could not be sent at all.
         */
        void onFaile();
    }

    /** Today's totals changed; the object is the new SportTotal. */
    public interface onDataChangeInterface {
        /**
         * Only fired for a SportTotal whose date is today; totals for older days are saved without
         * a call.
         */
        void onDataChanage(Object object);
    }

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still share
     * one instance.
     */
    private static S_DataManager sInstance;

    private Context mContext;
    private onBack mOnBack;
    private onDataChangeInterface mOnDataChangeInterface;
    /** Setting commands sent and not yet answered by the watch. */
    private int mPendingSettings;
    /**
     * Set by any refused or unsent command in the current batch; finishSettings reads it and
     * clears it so the next batch starts clean.
     */
    private boolean mSettingsFailed;

    public static synchronized S_DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new S_DataManager();
        }
        return sInstance;
    }

    private S_DataManager() {
    }

    public void init(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to the activity that called init.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        K6AnalysiDevManager manager = getAnalysiDevRcvDataManager();
        // The settings the watch reports replace the stored ReceiveSettingData row field by field;
        // nothing is sent back to the watch.
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_MIX_INFO, new K6BleDataResult<K6_MixInfoStruct>() {
            @Override
            public boolean bleDataResult(K6_MixInfoStruct info) {
                saveMixInfo(info);
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_SPORT_TOTAL, new K6BleDataResult<K6_SportTotalStruct>() {
            @Override
            public boolean bleDataResult(K6_SportTotalStruct total) {
                SportTotal sportTotal = saveSportTotal(total);
                // Compares date strings, so a total the watch reports for yesterday during a sync
                // is stored but not shown as today's.
                if (mOnDataChangeInterface != null && formatDate(new Date()).equals(sportTotal.getDate())) {
                    mOnDataChangeInterface.onDataChanage(sportTotal);
                }
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_SPORT_DETAIL, new K6BleDataResult<List<K6_SportDetailStruct>>() {
            @Override
            public boolean bleDataResult(List<K6_SportDetailStruct> details) {
                saveSportDetails(details);
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_HEART, new K6BleDataResult<List<K6_HeartStruct>>() {
            @Override
            public boolean bleDataResult(List<K6_HeartStruct> hearts) {
                saveHearts(hearts);
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_SLEEP, new K6BleDataResult<List<K6_SleepStruct>>() {
            @Override
            public boolean bleDataResult(List<K6_SleepStruct> sleep) {
                saveSleep(sleep);
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_EXERCISE, new K6BleDataResult<List<K6_ExerciseStruct>>() {
            @Override
            public boolean bleDataResult(List<K6_ExerciseStruct> exercises) {
                saveExercises(exercises);
                return false;
            }
        });
        manager.addBleDataResultListner(K6AnalysiDevManager.RCVD_SET_RESULT, new K6BleDataResult<Integer>() {
            @Override
            public boolean bleDataResult(Integer result) {
                // Only a result of exactly 1 counts as success; a null result is treated as a
                // refusal.
                onSettingResult(result != null && result == 1);
                return false;
            }
        });
    }

    public void setOnBack(onBack back) {
        // Only one callback is held; a second screen that sets its own replaces the first, which
        // then hears nothing.
        mOnBack = back;
    }

    /** Clears the callback only if it is still back, not one set since by a newer activity. */
    public void removeOnBack(onBack back) {
        if (mOnBack == back) {
            mOnBack = null;
        }
    }

    public void setOnDataChanageInterface(onDataChangeInterface dataChangeInterface) {
        mOnDataChangeInterface = dataChangeInterface;
    }

    // ---- connection ----------------------------------------------------------------------------

    public void connectDev(String mac) {
        BleFactory.getInstance().getK6Proxy().connectDev(mac);
    }

    public void disConnect() {
        BleFactory.getInstance().getK6Proxy().disConnect();
    }

    public boolean connectOk() {
        return BleFactory.getInstance().getK6Proxy().isConnectOk();
    }

    public K6AnalysiDevManager getAnalysiDevRcvDataManager() {
        return BleFactory.getInstance().getK6Proxy().getK6AnalysiDevManager();
    }

    public K6SendHelper getSendDataManager() {
        return BleFactory.getInstance().getK6Proxy().getSendHelper();
    }

    // ---- settings ------------------------------------------------------------------------------

    /**
     * The stored settings; the first call stores the watch's factory values, so this is never null.
     */
    public synchronized ReceiveSettingData getRecSettingData() {
        // Only the first row is used; every save goes to that same row, so the table keeps one
        // settings record.
        ReceiveSettingData data = LitePal.findFirst(ReceiveSettingData.class);
        if (data == null) {
            data = new ReceiveSettingData();
            copyMixInfo(new K6_MixInfoStruct(), data);
            // Saving here means the next call finds this row instead of creating another; the
            // method is synchronized so two threads cannot both find none and each insert a row.
            data.save();
        }
        return data;
    }

    private synchronized void saveMixInfo(K6_MixInfoStruct info) {
        // Goes through getRecSettingData so a report arriving before any screen asked still has a
        // row to merge into.
        ReceiveSettingData data = getRecSettingData();
        copyMixInfo(info, data);
        data.save();
    }

    private static void copyMixInfo(K6_MixInfoStruct info, ReceiveSettingData data) {
        data.timeFormat = info.timeFormat;
        data.metricSystem = info.metricSystem;
        data.heartDetectionSwitch = info.heartDetectionSwitch;
        data.raiseWakeSwitch = info.raiseWakeSwitch;
        data.raiseWakeStartHour = info.raiseWakeStartHour;
        data.raiseWakeStartMinues = info.raiseWakeStartMinute;
        data.raiseWakeEndHour = info.raiseWakeEndHour;
        data.raiseWakeEndMinues = info.raiseWakeEndMinute;
        data.notDisturbSwitch = info.notDisturbSwitch;
        data.notDisturbStartHour = info.notDisturbStartHour;
        data.notDisturbStartMinues = info.notDisturbStartMinute;
        data.notDisturbEndHour = info.notDisturbEndHour;
        data.notDisturbEndMinues = info.notDisturbEndMinute;
        data.drinkSwitch = info.drinkSwitch;
        data.drinkStartHour = info.drinkStartHour;
        data.drinkStartMinues = info.drinkStartMinute;
        data.drinkEndHour = info.drinkEndHour;
        data.drinkEndMinues = info.drinkEndMinute;
        data.drinkInterval = info.drinkInterval;
        data.goalSteps = info.goalSteps;
        // The watch counts in cal, the screens in kcal.
        data.goalCalorie = info.goalCalorie / 1000;
        data.targetWarn = info.targetWarn;
        data.sedentarySwitch = info.sedentarySwitch;
        data.sedentaryAaronLi = info.sedentaryAaronLi;
        data.sedentaryStartHour = info.sedentaryStartHour;
        data.sedentaryStartMinues = info.sedentaryStartMinute;
        data.sedentaryEndHour = info.sedentaryEndHour;
        data.sedentaryEndMinues = info.sedentaryEndMinute;
    }

    /** Sends the phone's language (ISO 639 code) to the watch. */
    public void sendLanguageSetting() {
        if (connectOk()) {
            // Only the language part of the default locale is sent, so a regional variant reaches
            // the watch as the same code as its base language.
            getSendDataManager().sendLanguage(Locale.getDefault().getLanguage());
        }
    }

    /** Sends the phone's time with the 12 (0) / 24 (1) hour format. */
    public void sycTime(int timeFormat) {
        long now = System.currentTimeMillis();
        // The offset is taken at the current instant, so it includes daylight saving time if it
        // applies right now; the boolean the send helper returns feeds the settings counter.
        sendSetting(getSendDataManager().sendTime(
                new K6_CESyncTime(now, TimeZone.getDefault().getOffset(now), (byte) timeFormat)));
    }

    /** 1 metric, 2 imperial. */
    public void unitSetting(int metricSystem) {
        // Like the other setting methods below, the result of the send goes through sendSetting,
        // so the command joins the current batch that onBack reports on.
        sendSetting(getSendDataManager().sendUnit(metricSystem));
    }

    public void heartSwitchOffOn(int onOff) {
        sendSetting(getSendDataManager().sendHeartAutoSwitch(onOff));
    }

    public void raiseSetting(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        sendSetting(getSendDataManager().sendRaiseWake(onOff, startHour, startMinute, endHour, endMinute));
    }

    public void sendNoDisturb(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        sendSetting(getSendDataManager().sendNoDisturb(onOff, startHour, startMinute, endHour, endMinute));
    }

    /** interval in minutes. */
    public void drinkWarn(int onOff, int startHour, int startMinute, int endHour, int endMinute, int interval) {
        sendSetting(getSendDataManager().sendDrinkWarn(onOff, startHour, startMinute, endHour, endMinute, interval));
    }

    /** calories in cal (kcal * 1000). */
    public void sendGoal(int steps, int calories) {
        sendSetting(getSendDataManager().sendGoal(steps, calories));
    }

    /** week: weekday bits, 127 every day. */
    public void sedentarySetting(int onOff, int lunchBreak, int week, int startHour, int startMinute, int endHour, int endMinute) {
        sendSetting(getSendDataManager().sendSedentary(onOff, lunchBreak, week, startHour, startMinute, endHour, endMinute));
    }

    /**
     * Counts a sent setting; onBack hears once when the watch has answered all of them (onFaile
     * when one was refused or could not be sent).
     */
    private synchronized void sendSetting(boolean sent) {
        // A batch example: a screen sends three settings, the count goes 1, 2, 3; three answers
        // bring it back to 0 and onBack hears once.
        if (sent) {
            mPendingSettings++;
        } else {
            mSettingsFailed = true;
            // With answers still outstanding the failure is only recorded, and onFaile comes when
            // the last answer arrives; with none outstanding nothing else would ever finish the
            // batch, so it finishes now.
            if (mPendingSettings == 0) {
                finishSettings();
            }
        }
    }

    private synchronized void onSettingResult(boolean ok) {
        // Answers to commands not sent from a settings screen (the time sent on connect) are not counted.
        if (mPendingSettings == 0) {
            return;
        }
        if (!ok) {
            mSettingsFailed = true;
        }
        mPendingSettings--;
        if (mPendingSettings == 0) {
            finishSettings();
        }
    }

    private void finishSettings() {
        boolean failed = mSettingsFailed;
        mSettingsFailed = false;
        // The failure flag is cleared even without a listener, so an unreported failure does not
        // leak into the next batch.
        if (mOnBack == null) {
            return;
        }
        if (failed) {
            mOnBack.onFaile();
        } else {
            mOnBack.onSuccess();
        }
    }

    // ---- device --------------------------------------------------------------------------------

    public void findBand() {
        getSendDataManager().sendFindDevice();
    }

    public void sendRestoreFactory() {
        getSendDataManager().sendRestoreFactory();
    }

    /** type: 1 incoming call, 2..13 message sources (S_Tools.getS_notifiactionType). */
    public void sendMessage_notice(String title, String text, byte type) {
        // The type byte is passed through as given; callers map app types to it with
        // S_Tools.getS_notifiactionType.
        getSendDataManager().sendMessage(new K6_MessageNotice(title, text, type));
    }

    public void endWatchCall() {
        getSendDataManager().sendEndCall();
    }

    /** state: 1 started, 3 in progress, 0 finished; seconds and metres so far. */
    public void appGpsSport(int sportType, int state, int seconds, int metres) {
        getSendDataManager().sendAppGpsSport(new K6_AppGpsSport(sportType, state, seconds, metres));
    }

    // ---- alarms --------------------------------------------------------------------------------

    /** The ALARM_COUNT alarm slots in order; missing slots are stored first, as removed. */
    public synchronized List<AlarmSetting> getAlarmList() {
        // Slots are ordered by database id, so a slot's position in this list is its number on the
        // watch.
        List<AlarmSetting> list = LitePal.order("id").find(AlarmSetting.class);
        // Example: with three rows stored, two removed rows are created and saved, giving five
        // slots; the saved ids put them after the existing ones on the next read.
        for (int i = list.size(); i < ALARM_COUNT; i++) {
            AlarmSetting alarm = new AlarmSetting();
            alarm.removed = 1;
            alarm.save();
            list.add(alarm);
        }
        // Rows beyond ALARM_COUNT are left in the table but never returned; the returned list is a
        // view of the loaded list.
        return list.subList(0, ALARM_COUNT);
    }

    /** The first count slots hold alarms, the others are removed. */
    public synchronized void updateAlarm(int count) {
        List<AlarmSetting> list = getAlarmList();
        for (int i = 0; i < list.size(); i++) {
            AlarmSetting alarm = list.get(i);
            // Example: count 2 makes slots 0 and 1 active and slots 2 to 4 removed; each slot is
            // saved whether it changed or not.
            alarm.removed = i < count ? 0 : 1;
            alarm.save();
        }
    }

    /** Every slot is removed. */
    public synchronized void updateAllAlarm() {
        updateAlarm(0);
    }

    /** Sends the alarms of the slots not removed. */
    public void sendAlarm() {
        List<K6_AlarmStruct> alarms = new ArrayList<>();
        List<AlarmSetting> list = getAlarmList();
        // The loop index, not a running count, is sent as the alarm number, so slot numbers stay
        // the same when earlier slots are removed.
        for (int i = 0; i < list.size(); i++) {
            AlarmSetting alarm = list.get(i);
            if (alarm.isRemoved()) {
                continue;
            }
            // Only the first byte of the stored repeat array is sent; a null or empty array sends
            // 0.
            byte repeat = alarm.week_repeat != null && alarm.week_repeat.length > 0 ? alarm.week_repeat[0] : 0;
            alarms.add(new K6_AlarmStruct(i, alarm.hour, alarm.min, repeat, alarm.switchState));
        }
        // Sent as one command and counted like any other setting, so the alarms screen hears its
        // result through onBack.
        sendSetting(getSendDataManager().sendAlarms(alarms));
    }

    // ---- storing what the watch reports --------------------------------------------------------

    private synchronized SportTotal saveSportTotal(K6_SportTotalStruct total) {
        // The watch's times are in seconds since the epoch; multiplying by 1000 turns them into
        // milliseconds for the date string.
        String date = formatDate(total.dayStartTime * 1000);
        // An existing row for the date is updated in place, so resending a day's totals never adds
        // a second row.
        SportTotal sportTotal = getOldSportTotal(date);
        if (sportTotal == null) {
            sportTotal = new SportTotal();
            sportTotal.setDate(date);
        }
        sportTotal.setStarTime(total.dayStartTime);
        sportTotal.setWalkSteps(total.steps);
        sportTotal.setDistance(total.distance);
        sportTotal.setCalories(total.calories);
        sportTotal.save();
        return sportTotal;
    }

    private synchronized void saveSportDetails(List<K6_SportDetailStruct> details) {
        // Groups the reports by date so each day's row is loaded once and saved once, however many
        // hours it covers; LinkedHashMap keeps the days in the order first seen.
        Map<String, SportHourSteps> days = new LinkedHashMap<>();
        for (K6_SportDetailStruct detail : details) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(detail.time * 1000);
            String date = formatDate(calendar.getTime());
            SportHourSteps hourSteps = days.get(date);
            if (hourSteps == null) {
                hourSteps = getHourStepsArray(date);
                if (hourSteps == null) {
                    hourSteps = new SportHourSteps();
                    hourSteps.setDate(date);
                }
                days.put(date, hourSteps);
            }
            // The hour comes from the phone's local calendar, so an entry at 14:20 lands in hour
            // 14 of its day.
            hourSteps.setHourSteps(calendar.get(Calendar.HOUR_OF_DAY), detail.steps);
        }
        for (SportHourSteps hourSteps : days.values()) {
            hourSteps.save();
        }
    }

    private synchronized void saveHearts(List<K6_HeartStruct> hearts) {
        Map<String, HeartDeatils> days = new LinkedHashMap<>();
        for (K6_HeartStruct heart : hearts) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(heart.time * 1000);
            String date = formatDate(calendar.getTime());
            HeartDeatils details = days.get(date);
            if (details == null) {
                details = getHeartDeatils(date);
                if (details == null) {
                    details = new HeartDeatils();
                    details.date = date;
                }
                days.put(date, details);
            }
            // Minute of the day as the index: 13:45 gives 13 * 60 + 45 = 825.
            details.putHeart(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE), heart.heart);
        }
        for (HeartDeatils details : days.values()) {
            details.save();
        }
    }

    /** The night is stored under the day it ends on, minute by minute from 20:00 of the day before. */
    private synchronized void saveSleep(List<K6_SleepStruct> sleep) {
        if (sleep.isEmpty()) {
            return;
        }
        // The end of the last part decides the night's date, so the parts are expected in time
        // order.
        K6_SleepStruct last = sleep.get(sleep.size() - 1);
        long endSec = last.startTime + last.minutes * 60L;
        // A night that ends right at midnight still belongs to the day before it.
        String date = formatDate(endSec * 1000 - 1);
        // Local midnight of the night's date minus (24 - START_HOUR) hours, which is START_HOUR
        // o'clock of the day before; index 0 of the stored statuses is that moment.
        long windowStart = dayStartSeconds(endSec * 1000 - 1) - (24 - SleepDetails.START_HOUR) * 3600L;

        SleepDetails details = getSleepDetails(date);
        if (details == null) {
            details = new SleepDetails();
            details.date = date;
        }
        for (K6_SleepStruct part : sleep) {
            // Minutes since the window start: a part that begins 90 minutes after it fills
            // statuses 90, 91 and on, one per minute of the part.
            int first = (int) ((part.startTime - windowStart) / 60);
            for (int m = 0; m < part.minutes; m++) {
                details.setStatus(first + m, part.status);
            }
        }
        // The totals are worked out again from the whole minute array, so parts merged from an
        // earlier report of the same night are counted too.
        details.updateTotals();
        details.save();
    }

    private synchronized void saveExercises(List<K6_ExerciseStruct> exercises) {
        for (K6_ExerciseStruct exercise : exercises) {
            String date = formatDate(exercise.startTime * 1000);
            // A workout is matched by its date and start time, so one the watch sends again is
            // updated rather than stored twice.
            SportStruct struct = LitePal.where("date = ? and starttime = ?", date, String.valueOf(exercise.startTime))
                    .findFirst(SportStruct.class);
            if (struct == null) {
                struct = new SportStruct();
                struct.setDate(date);
                struct.setStartTime(exercise.startTime);
            }
            struct.setSport_type(exercise.type);
            struct.setDuration(exercise.seconds);
            struct.setSteps(exercise.steps);
            struct.setDistance(exercise.distance);
            struct.setCalories(exercise.calories);
            struct.setAverHeart(exercise.averHeart);
            struct.save();
        }
    }

    // ---- data queries --------------------------------------------------------------------------

    /** Today's totals, or null before the watch reported any. */
    public SportTotal getSportTotal() {
        return getOldSportTotal(formatDate(new Date()));
    }

    public SportTotal getOldSportTotal(String date) {
        return LitePal.where("date = ?", date).findFirst(SportTotal.class);
    }

    /** One entry per date, null where nothing is stored. */
    public List<SportTotal> queryWeekSportTotal(List<String> dates) {
        List<SportTotal> list = new ArrayList<>();
        for (String date : dates) {
            // Null entries are kept so the result stays index-aligned with the dates passed in.
            list.add(getOldSportTotal(date));
        }
        return list;
    }

    /** Today's latest heart rate, 0 when none. */
    public int lastHeart() {
        return lastOldHeart(formatDate(new Date()));
    }

    /** The day's latest heart rate, 0 when none. */
    public int lastOldHeart(String date) {
        if (date == null) {
            // A null date means today.
            return lastHeart();
        }
        HeartDeatils details = getHeartDeatils(date);
        // Missing data gives 0 rather than null, so callers can show the value directly.
        return details == null ? 0 : details.getLastHeart();
    }

    public HeartDeatils getHeartDeatils(String date) {
        return LitePal.where("date = ?", date).findFirst(HeartDeatils.class);
    }

    /** The night that ends on the date, or null. */
    public SleepDetails getSleepDetails(String date) {
        return LitePal.where("date = ?", date).findFirst(SleepDetails.class);
    }

    /** Minutes slept (deep + light) in the night that ends on the date. */
    public int getSleepMinutes(String date) {
        if (date == null) {
            date = formatDate(new Date());
        }
        SleepDetails details = getSleepDetails(date);
        // A missing night gives 0.
        return details == null ? 0 : details.totalSleepMinutes / 60;
    }

    /** Seconds of workouts on the date. */
    public int getExerciseTotalTime(String date) {
        if (date == null) {
            date = formatDate(new Date());
        }
        int seconds = 0;
        // Sums the stored duration of every workout of the date; with none stored the sum stays 0.
        for (SportStruct struct : LitePal.where("date = ?", date).find(SportStruct.class)) {
            seconds += struct.getDuration();
        }
        return seconds;
    }

    /** Asks the watch for today's totals, hourly steps and workouts again (they arrive later). */
    public void getSportDetails() {
        if (connectOk()) {
            // Nothing is sent while disconnected; the answers come back through the listeners
            // registered in init and are stored there.
            getSendDataManager().sendGetSportData();
        }
    }

    public SportHourSteps getHourStepsArray(String date) {
        return LitePal.where("date = ?", date).findFirst(SportHourSteps.class);
    }

    /** True when the watch has reported hourly activity for the date. */
    public boolean isFirstSportDetails(String date) {
        // Counts rows rather than loading them, so it only tells whether a row exists for the
        // date.
        return LitePal.where("date = ?", date).count(SportHourSteps.class) > 0;
    }

    /** The date's workouts in start order, or null when there are none. */
    public SportStructToday getListSportStruct(String date) {
        // Sorted by start time so callers can show the day's workouts in the order they began.
        List<SportStruct> list = LitePal.where("date = ?", date).order("starttime").find(SportStruct.class);
        if (list.isEmpty()) {
            return null;
        }
        return new SportStructToday(date, list);
    }

    /** One list per date (empty where there are none). */
    public List<List<SportStruct>> queryWeekSportStruct(List<String> dates) {
        List<List<SportStruct>> result = new ArrayList<>();
        for (String date : dates) {
            // Each date gets its own list, possibly empty, so the outer list stays index-aligned
            // with the dates.
            result.add(LitePal.where("date = ?", date).order("starttime").find(SportStruct.class));
        }
        return result;
    }

    /** Deletes the stored activity, heart and sleep data (settings and alarms stay). */
    public synchronized void deleteSDatabase() {
        // ReceiveSettingData and AlarmSetting are not touched; the next report from the watch
        // fills these tables again.
        LitePal.deleteAll(SportTotal.class);
        LitePal.deleteAll(SportHourSteps.class);
        LitePal.deleteAll(SportStruct.class);
        LitePal.deleteAll(HeartDeatils.class);
        LitePal.deleteAll(SleepDetails.class);
        Logger.d("S_DataManager: watch data deleted");
    }

    // ---- dates ---------------------------------------------------------------------------------

    private static String formatDate(Date date) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe and the queries
        // may run on any thread; Locale.ENGLISH keeps the digits ASCII so the strings match the
        // stored dates.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    private static String formatDate(long millis) {
        // Formats in the phone's default time zone, the same one the Calendar code above uses for
        // hours.
        return formatDate(new Date(millis));
    }

    private static long dayStartSeconds(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight of the given instant, returned in seconds to match the watch's
        // timestamps.
        return calendar.getTimeInMillis() / 1000;
    }
}
