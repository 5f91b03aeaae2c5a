package com.zaltator.protocol.googlefit;

import android.content.Context;

import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

/**
 * The app's Google Fit link: the Fit data the band's records are written to (steps, calories,
 * distance, heart rate), which the signed-in account must grant.
 */
public class GoogleFitSync {

    private static GoogleFitSync ourInstance;

    private FitnessOptions mFitnessOptions;

    public static synchronized GoogleFitSync getInstance() {
        if (ourInstance == null)
            ourInstance = new GoogleFitSync();
        return ourInstance;
    }

    private GoogleFitSync() {
    }

    /**
     * Called once when the application starts.
     */
    public synchronized void init(Context context) {
        if (mFitnessOptions == null) {
            mFitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
                    .build();
        }
    }

    /**
     * The Fit access the app asks the account for.
     */
    public synchronized FitnessOptions getFitnessOptions() {
        if (mFitnessOptions == null) {
            init(null);
        }
        return mFitnessOptions;
    }
}
