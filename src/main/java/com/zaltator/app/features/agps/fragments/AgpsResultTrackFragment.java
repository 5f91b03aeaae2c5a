/*
 * Shows the route of one run on a MapViewCompat. The data arrives as a Parcelable argument.
 * onViewCreated creates the map, adds the track overlay and the start and end annotations, then
 * calls initialize. Each fragment lifecycle callback is forwarded to the map method of the same
 * name. onDestroyView destroys the map and clears the field, so later callbacks skip it through
 * their null checks.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.app.fragments.BaseFragment;
import com.boAt.wearables.R;

/**
 * Second tab of a run's result: the whole track on a MapViewCompat with its start and end marks.
 */
public class AgpsResultTrackFragment extends BaseFragment {

    private static final String ARGUMENT_RESULT_DATA = "ARGUMENT_RESULT_DATA";

    private AgpsResultData mResultData;
    private MapViewCompat mMapViewCompat;

    public static AgpsResultTrackFragment create(AgpsResultData resultData) {
        AgpsResultTrackFragment fragment = new AgpsResultTrackFragment();
        fragment.Arguments().putParcelable(ARGUMENT_RESULT_DATA, resultData);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultData = (AgpsResultData) Arguments().getParcelable(ARGUMENT_RESULT_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_agps_result_track;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mMapViewCompat = findViewById(R.id.agpsResultTrack_mapView);
        // The map is created before any overlay or annotation is added, and no saved map state is
        // passed in.
        mMapViewCompat.onCreate(null);
        if (mResultData != null) {
            mMapViewCompat.updateTrackOverlay(mResultData.getTrack().trackPoints, false);
            mMapViewCompat.addAnnotation(mResultData.startAnnotation(getContext()));
            mMapViewCompat.addAnnotation(mResultData.endAnnotation(getContext()));
        }
        // initialize runs only after the overlay and both annotations are in place.
        mMapViewCompat.initialize();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapViewCompat != null) mMapViewCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapViewCompat != null) mMapViewCompat.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapViewCompat != null) mMapViewCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapViewCompat != null) mMapViewCompat.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After onDestroy the field is cleared, so lifecycle calls that come later skip the
        // destroyed map until onViewCreated makes a new one.
        if (mMapViewCompat != null) {
            mMapViewCompat.onDestroy();
            mMapViewCompat = null;
        }
    }
}
