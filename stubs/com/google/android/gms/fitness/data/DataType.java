// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataType (not served here): the
// Fit data types by name, each with the scope it needs for reading and writing.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "fitness.activity");
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", "fitness.activity");
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "fitness.activity");
    public static final DataType AGGREGATE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", "fitness.activity");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "fitness.location");
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("com.google.distance.delta", "fitness.location");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", "fitness.heart_rate");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary", "fitness.heart_rate");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", "fitness.activity");
    public static final DataType TYPE_SLEEP_SEGMENT = new DataType("com.google.sleep.segment", "fitness.sleep");

    private final String mName;
    private final String mScopeBase;

    private DataType(String name, String scopeBase) {
        mName = name;
        mScopeBase = scopeBase;
    }

    public String getName() {
        return mName;
    }

    /** The scope for read (".read") or write (".write") access. */
    public String getScope(boolean write) {
        // Gives a bare scope name, e.g. fitness.heart_rate.write for TYPE_HEART_RATE_BPM with
        // write access, while the library's Fit scopes are full OAuth scope URLs.
        return mScopeBase + (write ? ".write" : ".read");
    }

    @Override
    public String toString() {
        return "DataType{" + mName + "}";
    }
}
