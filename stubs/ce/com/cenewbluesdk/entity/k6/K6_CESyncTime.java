// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the time-sync command,
// the phone's time in ms, its time-zone offset in ms and the watch's 12/24-hour format.
package ce.com.cenewbluesdk.entity.k6;

public class K6_CESyncTime {

    private final long timeMillis;
    private final int timeZoneOffsetMillis;
    private final byte timeFormat;

    public K6_CESyncTime(long timeMillis, int timeZoneOffsetMillis, byte timeFormat) {
        this.timeMillis = timeMillis;
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
        this.timeFormat = timeFormat;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public int getTimeZoneOffsetMillis() {
        return timeZoneOffsetMillis;
    }

    /** 1 for 24-hour, 0 for 12-hour. */
    public byte getTimeFormat() {
        return timeFormat;
    }
}
