// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the commands the phone
// sends to the watch. Each returns false, sending nothing, while the watch is not connected.
// Setting commands are answered under K6AnalysiDevManager.RCVD_SET_RESULT.
package ce.com.cenewbluesdk.proxy;

import java.util.List;

import ce.com.cenewbluesdk.entity.k6.K6_AlarmStruct;
import ce.com.cenewbluesdk.entity.k6.K6_AppGpsSport;
import ce.com.cenewbluesdk.entity.k6.K6_CESyncTime;
import ce.com.cenewbluesdk.entity.k6.K6_MessageNotice;
import ce.com.cenewbluesdk.standin.StandInWatch;

public class K6SendHelper {

    private final StandInWatch mWatch;

    K6SendHelper(StandInWatch watch) {
        mWatch = watch;
    }

    /** Tells the watch pairing is done (1). */
    public boolean sendDevicePairFinish(byte finish) {
        return mWatch.isConnected() && mWatch.onPairFinish(finish);
    }

    /** Asks for the device info and the settings (RCVD_devInfo_k6, RCVD_mixInfo_k6). */
    public boolean sendGetMixInfo() {
        return mWatch.isConnected() && mWatch.onGetMixInfo();
    }

    /** Enables the bulk data transfer: the watch then reports the day it has recorded. */
    public boolean setEnableGsDataTrans(boolean enable) {
        return mWatch.isConnected() && mWatch.onEnableDataTrans(enable);
    }

    /** Asks for today's totals, hourly activity and workouts again. */
    public boolean sendGetSportData() {
        return mWatch.isConnected() && mWatch.onGetSportData();
    }

    public boolean sendTime(K6_CESyncTime time) {
        return mWatch.isConnected() && mWatch.onTime(time);
    }

    /** ISO 639 language code, for example "en". */
    public boolean sendLanguage(String language) {
        return mWatch.isConnected() && mWatch.onLanguage(language);
    }

    /** 1 metric, 2 imperial. */
    public boolean sendUnit(int metricSystem) {
        return mWatch.isConnected() && mWatch.onUnit(metricSystem);
    }

    public boolean sendHeartAutoSwitch(int onOff) {
        return mWatch.isConnected() && mWatch.onHeartAutoSwitch(onOff);
    }

    public boolean sendRaiseWake(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        return mWatch.isConnected() && mWatch.onRaiseWake(onOff, startHour, startMinute, endHour, endMinute);
    }

    public boolean sendNoDisturb(int onOff, int startHour, int startMinute, int endHour, int endMinute) {
        return mWatch.isConnected() && mWatch.onNoDisturb(onOff, startHour, startMinute, endHour, endMinute);
    }

    /** interval in minutes. */
    public boolean sendDrinkWarn(int onOff, int startHour, int startMinute, int endHour, int endMinute, int interval) {
        return mWatch.isConnected() && mWatch.onDrinkWarn(onOff, startHour, startMinute, endHour, endMinute, interval);
    }

    /** calories in cal (kcal * 1000). */
    public boolean sendGoal(int steps, int calories) {
        return mWatch.isConnected() && mWatch.onGoal(steps, calories);
    }

    /** week: weekday bits, bit 0 Monday .. bit 6 Sunday (127 every day). */
    public boolean sendSedentary(int onOff, int lunchBreak, int week, int startHour, int startMinute, int endHour, int endMinute) {
        return mWatch.isConnected() && mWatch.onSedentary(onOff, lunchBreak, week, startHour, startMinute, endHour, endMinute);
    }

    /** The whole alarm list: the watch replaces its alarms with these. */
    public boolean sendAlarms(List<K6_AlarmStruct> alarms) {
        return mWatch.isConnected() && mWatch.onAlarms(alarms);
    }

    public boolean sendMessage(K6_MessageNotice notice) {
        return mWatch.isConnected() && mWatch.onMessage(notice);
    }

    /** The incoming call shown on the watch has ended. */
    public boolean sendEndCall() {
        return mWatch.isConnected() && mWatch.onEndCall();
    }

    /** Makes the watch ring / vibrate. */
    public boolean sendFindDevice() {
        return mWatch.isConnected() && mWatch.onFindDevice();
    }

    public boolean sendRestoreFactory() {
        return mWatch.isConnected() && mWatch.onRestoreFactory();
    }

    public boolean sendAppGpsSport(K6_AppGpsSport sport) {
        return mWatch.isConnected() && mWatch.onAppGpsSport(sport);
    }
}
