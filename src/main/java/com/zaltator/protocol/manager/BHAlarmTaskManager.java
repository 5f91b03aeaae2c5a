/*
 * Arms a one-shot broadcast for the next local midnight through AlarmManager. getInstance creates
 * the single instance with the application context. init builds the AlarmManager handle and one
 * PendingIntent, which start arms and stop cancels. Receivers listen with
 * getDateChangeIntentFilter, whose action matches that broadcast.
 */
package com.zaltator.protocol.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

public class BHAlarmTaskManager {

    private static final Object mInstanceSync = new Object();
    private static BHAlarmTaskManager ourInstance;

    /**
     * Locking on mInstanceSync makes creation and init run once, even when several threads call at
     * the same time.
     */
    public static BHAlarmTaskManager getInstance(Context context) {
        synchronized (mInstanceSync) {
            if (null == ourInstance) {
                ourInstance = new BHAlarmTaskManager();
                ourInstance.init(context.getApplicationContext());
            }
            return ourInstance;
        }
    }

    private static final int ACTION_DATE_CHANGED_CODE = 0x10;
    public static final String ACTION_ALARM_DATE_CHANGED = "com.zaltator." + "ACTION_NOTIFY_DATE_CHANGED";
    public static IntentFilter getDateChangeIntentFilter() {
        IntentFilter result = new IntentFilter(ACTION_ALARM_DATE_CHANGED);
        return result;
    }

    private AlarmManager alarmManager;
    private PendingIntent mDateChangedSender;

    private void init(Context context){
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent dateChangedIntent = new Intent(ACTION_ALARM_DATE_CHANGED);
        // Reusing this request code and action gives back the same PendingIntent. So stop cancels
        // exactly what start set, and a repeated start replaces the earlier alarm.
        mDateChangedSender = PendingIntent.getBroadcast(context, ACTION_DATE_CHANGED_CODE, dateChangedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private BHAlarmTaskManager() {

    }


    public void start() {
        scheduleDateChangedAlarm();
    }

    public void stop() {
        unscheduleDateChangedAlarm();
    }

    private void scheduleDateChangedAlarm() {

        // 定点触发, 明天的0:0:0
        Calendar instant = Calendar.getInstance();
        instant.set(Calendar.HOUR_OF_DAY, 0);
        instant.set(Calendar.MINUTE, 0);
        instant.set(Calendar.SECOND, 0);
        instant.set(Calendar.MILLISECOND, 0);
        // 明天
        instant.add(Calendar.DATE, 1);
        // Example: at 15:30 the fields reset to 00:00:00.000 today, then one day is added, giving
        // the coming midnight. The alarm fires once, so start must run again for the next day.
        long reliableTime = instant.getTimeInMillis();
        alarmManager.setExact(AlarmManager.RTC, reliableTime, mDateChangedSender);
    }

    private void unscheduleDateChangedAlarm(){
        if (null != alarmManager) {
            alarmManager.cancel(mDateChangedSender);
        }
    }
}
