// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): a day's running totals,
// reported under "RCVD_sportTotal_k6".
package ce.com.cenewbluesdk.entity.k6;

public class K6_SportTotalStruct {

    /** Start of the day (local midnight), in seconds since the epoch. */
    public long dayStartTime;
    public int steps;
    /** Metres. */
    public int distance;
    /** cal (kcal * 1000). */
    public int calories;

    public K6_SportTotalStruct(long dayStartTime, int steps, int distance, int calories) {
        this.dayStartTime = dayStartTime;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
    }
}
