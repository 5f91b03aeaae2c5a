// Stand-in for the K6 watch SDK (ce.com.cenewbluesdk, not served here): one workout recorded on
// the watch, reported as a list under "RCVD_exercise_k6".
package ce.com.cenewbluesdk.entity.k6;

public class K6_ExerciseStruct {

    /** Workout type: 0x02 biking, 0x05 running, 0x07 walking, 0x0A badminton, 0x0B basketball,
     *  0x0E football, 0x0F climbing, 0x10 ping-pong. */
    public int type;
    /** Start, in seconds since the epoch. */
    public long startTime;
    public int seconds;
    public int steps;
    /** Metres. */
    public int distance;
    /** cal (kcal * 1000). */
    public int calories;
    public int averHeart;

    public K6_ExerciseStruct(int type, long startTime, int seconds, int steps, int distance, int calories, int averHeart) {
        this.type = type;
        this.startTime = startTime;
        this.seconds = seconds;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.averHeart = averHeart;
    }
}
