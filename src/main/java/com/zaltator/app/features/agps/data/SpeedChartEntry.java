package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.data.Entry;

/**
 * A point of the result speed chart: x is the track point index, y the speed in km/h; it keeps
 * the fix time for the marker ("12.3 km/h 10:42:05").
 */
public class SpeedChartEntry extends Entry {
    private final long mTimeStamp;

    public SpeedChartEntry(float x, float speedInKmH, long timeStamp) {
        super(x, speedInKmH);
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getMarkerText(Context context) {
        return StringUtils.format("%.1f %s %s", getY(), context.getString(R.string.unit_km_h),
                DateFormat.format("HH:mm:ss", mTimeStamp));
    }
}
