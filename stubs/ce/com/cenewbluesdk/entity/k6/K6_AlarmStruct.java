// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): one alarm clock as sent
// to the watch (getSendHelper().sendAlarms).
package ce.com.cenewbluesdk.entity.k6;

public class K6_AlarmStruct {

    public int index;
    public int hour;
    public int minute;
    /** Repeat byte as the app's alarm editor builds it. */
    public byte weekRepeat;
    /** 1 on, 0 off. */
    public int switchState;

    public K6_AlarmStruct(int index, int hour, int minute, byte weekRepeat, int switchState) {
        this.index = index;
        this.hour = hour;
        this.minute = minute;
        this.weekRepeat = weekRepeat;
        this.switchState = switchState;
    }
}
