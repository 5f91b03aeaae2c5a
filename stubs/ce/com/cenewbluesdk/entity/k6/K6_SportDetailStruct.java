// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): the activity of one hour,
// reported as a list under "RCVD_sportDetail_k6".
package ce.com.cenewbluesdk.entity.k6;

public class K6_SportDetailStruct {

    /** Start of the hour, in seconds since the epoch. */
    public long time;
    public int steps;
    /** Metres. */
    public int distance;
    /** cal (kcal * 1000). */
    public int calories;

    public K6_SportDetailStruct(long time, int steps, int distance, int calories) {
        this.time = time;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }
}
