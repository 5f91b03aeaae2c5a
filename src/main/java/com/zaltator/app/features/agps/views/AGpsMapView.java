package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.boAt.wearables.R;

/**
 * The map area of the A-GPS screen (view_agps_map): the MapViewCompat for the stored map source,
 * the scale button (R.id.agps_btn_scale, which the screen listens to) and the GPS signal icon.
 */
public class AGpsMapView extends FrameLayout {

    private FrameLayout mMapContainer;
    private View mScaleButton;
    private ImageView mGpsSignalView;
    private MapViewCompat mMapViewCompat;

    public AGpsMapView(Context context) {
        super(context);
        init(context);
    }

    public AGpsMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_agps_map, this);
        mMapContainer = findViewById(R.id.agps_map_container);
        mScaleButton = findViewById(R.id.agps_btn_scale);
        mGpsSignalView = findViewById(R.id.agps_iv_gpsSignal);
        setGpsSignalDrawable(0);
        createMapView(AGpsUserDefaults.getMapSource(context));
    }

    private void createMapView(int mapSource) {
        mMapContainer.removeAllViews();
        mMapViewCompat = new MapViewCompat(getContext(), mapSource);
        mMapContainer.addView(mMapViewCompat, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getScaleButton() {
        return mScaleButton;
    }

    public MapViewCompat getMapViewCompat() {
        return mMapViewCompat;
    }

    /**
     * Makes a new map view when the stored map source differs from the current one's. Returns
     * true when it did, so the caller moves its lifecycle to the new getMapViewCompat().
     */
    public boolean updateMapSource() {
        int mapSource = AGpsUserDefaults.getMapSource(getContext());
        if (mMapViewCompat != null && mMapViewCompat.getMapSource() == mapSource) {
            return false;
        }
        createMapView(mapSource);
        return true;
    }

    /**
     * signal 0 (none) to 3 (strong), the level of the signal icon.
     */
    public void setGpsSignalDrawable(int signal) {
        mGpsSignalView.setImageLevel(Math.max(0, Math.min(3, signal)));
    }
}
