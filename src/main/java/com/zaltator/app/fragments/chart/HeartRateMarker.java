/*
 * A balloon marker whose text comes from HeartRateEntry.getMarkerText for heart-rate entries; any
 * other entry gets BalloonMarker's formatted value and suffix.
 */
package com.zaltator.app.fragments.chart;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;

public class HeartRateMarker extends BalloonMarker {

    public HeartRateMarker(Context context) {
        super(context);
    }

    @Override
    protected void updateContent(Entry e) {
        if(e instanceof  HeartRateEntry) {
            HeartRateEntry he = (HeartRateEntry) e;
            mTextView.setText(he.getMarkerText(getContext()));
        } else {
            super.updateContent(e);
        }
    }
}
