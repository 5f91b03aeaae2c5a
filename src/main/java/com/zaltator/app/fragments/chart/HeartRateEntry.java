package com.zaltator.app.fragments.chart;

import android.content.Context;

import com.boAt.wearables.R;
import com.github.mikephil.charting.data.Entry;

/**
 * A heart-rate point whose marker text is the value in bpm, with the time label when one is
 * given (e.g. "72 bpm 10:20").
 */
public class HeartRateEntry extends Entry {

    private final String mTimeLabel;

    public HeartRateEntry(float x, float heartRate) {
        this(x, heartRate, null);
    }

    public HeartRateEntry(float x, float heartRate, String timeLabel) {
        super(x, heartRate);
        mTimeLabel = timeLabel;
    }

    public String getMarkerText(Context context) {
        String text = Math.round(getY()) + " " + context.getString(R.string.unit_bpm);
        if (mTimeLabel != null) {
            text = text + " " + mTimeLabel;
        }
        return text;
    }
}
