// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the settings a watch keeps
// and reports under "RCVD_mixInfo_k6" after sendGetMixInfo. Switches are 0 off / 1 on.
package ce.com.cenewbluesdk.entity.k6;

public class K6_MixInfoStruct implements Cloneable {

    /** 1 for 24-hour, 0 for 12-hour. */
    public int timeFormat = 1;
    /** 1 metric, 2 imperial. */
    public int metricSystem = 1;
    public String language = "en";
    public int heartDetectionSwitch = 1;

    public int raiseWakeSwitch = 1;
    public int raiseWakeStartHour = 8;
    public int raiseWakeStartMinute;
    public int raiseWakeEndHour = 22;
    public int raiseWakeEndMinute;

    public int notDisturbSwitch;
    public int notDisturbStartHour = 22;
    public int notDisturbStartMinute;
    public int notDisturbEndHour = 7;
    public int notDisturbEndMinute;

    public int drinkSwitch;
    public int drinkStartHour = 9;
    public int drinkStartMinute;
    public int drinkEndHour = 21;
    public int drinkEndMinute;
    /** Minutes between drink reminders. */
    public int drinkInterval = 60;

    public int goalSteps = 10000;
    /** Calories in cal (kcal * 1000). */
    public int goalCalorie = 300000;
    public int targetWarn = 1;

    public int sedentarySwitch;
    /** 1 when the reminder pauses over the lunch break. */
    public int sedentaryAaronLi;
    /** Weekday bits, bit 0 Monday .. bit 6 Sunday. */
    public int sedentaryWeek = 127;
    public int sedentaryStartHour = 9;
    public int sedentaryStartMinute;
    public int sedentaryEndHour = 18;
    public int sedentaryEndMinute;

    @Override
    public K6_MixInfoStruct clone() {
        try {
            return (K6_MixInfoStruct) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
