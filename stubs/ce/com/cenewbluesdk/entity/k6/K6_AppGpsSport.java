// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the state of a GPS run
// tracked by the phone, shown on the watch (getSendHelper().sendAppGpsSport).
package ce.com.cenewbluesdk.entity.k6;

public class K6_AppGpsSport {

    /** state: 1 started, 3 in progress, 0 finished. */
    public static final int STATE_FINISH = 0;
    public static final int STATE_START = 1;
    public static final int STATE_PROGRESS = 3;

    public final int sportType;
    public final int state;
    public final int seconds;
    public final int metres;

    public K6_AppGpsSport(int sportType, int state, int seconds, int metres) {
        this.sportType = sportType;
        this.state = state;
        this.seconds = seconds;
        this.metres = metres;
    }
}
