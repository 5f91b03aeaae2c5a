// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): one stretch of a night's
// sleep in a single state, reported as a list under "RCVD_sleep_k6".
package ce.com.cenewbluesdk.entity.k6;

public class K6_SleepStruct {

    public static final int SLEEP_DEEP = 1;
    public static final int SLEEP_LIGHT = 2;
    public static final int SLEEP_WAKE = 3;

    /** Start, in seconds since the epoch. */
    public long startTime;
    public int minutes;
    /** SLEEP_DEEP, SLEEP_LIGHT or SLEEP_WAKE. */
    public int status;

    public K6_SleepStruct(long startTime, int minutes, int status) {
        this.startTime = startTime;
        this.minutes = minutes;
        this.status = status;
    }
}
