/*
 * Chart marker that shows a SpeedChartEntry's own marker text and falls back to the parent balloon
 * content for any other entry type.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;

import com.zaltator.app.fragments.chart.BalloonMarker;
import com.github.mikephil.charting.data.Entry;

public class SpeedMarker extends BalloonMarker {
    public SpeedMarker(Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        if (e instanceof SpeedChartEntry) {
            SpeedChartEntry speedChartEntry = (SpeedChartEntry) e;
            mTextView.setText(speedChartEntry.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
