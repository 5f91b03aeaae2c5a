// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): one heart-rate sample,
// reported as a list under "RCVD_heart_k6".
package ce.com.cenewbluesdk.entity.k6;

public class K6_HeartStruct {

    /** Seconds since the epoch. */
    public long time;
    /** Beats per minute. */
    public int heart;

    public K6_HeartStruct(long time, int heart) {
        this.time = time;
        this.heart = heart;
    }
}
