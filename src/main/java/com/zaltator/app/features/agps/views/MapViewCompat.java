/*
 * Draws a track, its annotations and the user's position as plain shapes over a faint grid, with
 * no map tiles. Callers push data through setCenter, updateTrackOverlay and addAnnotation, and
 * each of these stores the data in a field and calls invalidate. On every pass, onDraw builds a
 * fresh Projection from all stored points. makeProjection takes the bounding box of every point,
 * centred on the box or on the newest track point when following, turns half its span into metres
 * and picks a pixels-per-metre scale, which Projection then applies to each longitude and
 * latitude. onDestroy empties both lists but keeps the position dot.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zaltator.app.features.agps.data.AGpsAnnotation;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of the A-GPS screens. No map SDK is used: the view draws the track, its annotations and
 * the user's position itself on a plain background, scaled so the track fills the view (a flat
 * projection, longitude shrunk by cos(latitude)). The lifecycle forwarders are kept so a screen
 * drives it like a map view. mapSource is the source it was made for (AGpsUserDefaults).
 */
public class MapViewCompat extends View {

    /**
     * Half the shown span, in metres, when there is no track yet.
     */
    private static final double DEFAULT_HALF_SPAN_METRES = 250;
    /**
     * Length of one degree of latitude in metres; it is also used for a degree of longitude,
     * before the cos(latitude) factor is applied.
     */
    private static final double METRES_PER_DEGREE = 111320;

    /**
     * Only stored here and returned by getMapSource; the constructors without a mapSource argument
     * leave it 0.
     */
    private final int mMapSource;
    private final List<AgpsTrackPoint> mTrackPoints = new ArrayList<>();
    private final List<AGpsAnnotation> mAnnotations = new ArrayList<>();
    /**
     * When set and the track is not empty, makeProjection centres on the newest track point
     * instead of the middle of the box.
     */
    private boolean mFollow;
    /**
     * Guards the centre fields, whose defaults of 0,0 would otherwise be drawn and included in the
     * fit.
     */
    private boolean mHasCenter;
    private double mCenterLat;
    private double mCenterLng;
    private boolean mInitialized;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPositionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    /**
     * Reused on every draw and reset before the track is rebuilt into it.
     */
    private final Path mPath = new Path();

    public MapViewCompat(Context context) {
        this(context, null, 0);
    }

    public MapViewCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapViewCompat(Context context, int mapSource) {
        this(context, null, mapSource);
    }

    /**
     * All public constructors end here, so each way of building the view gets the same paints and
     * background.
     */
    private MapViewCompat(Context context, AttributeSet attrs, int mapSource) {
        super(context, attrs);
        mMapSource = mapSource;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(6f);
        mTrackPaint.setStrokeJoin(Paint.Join.ROUND);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(0xFF2DB7F5);
        mPositionPaint.setColor(0xFFFF5A36);
        mGridPaint.setColor(0x22FFFFFF);
        mGridPaint.setStrokeWidth(1f);
        setBackgroundColor(0xFF2B2F38);
    }

    public int getMapSource() {
        return mMapSource;
    }

    // region lifecycle forwarders (nothing to keep for a drawn map)

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        // Dropping the lists clears the drawn track and annotations; the position set by setCenter
        // stays.
        mTrackPoints.clear();
        mAnnotations.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // endregion

    /**
     * Called once the view is laid out; drawing starts from here.
     */
    public void initialize() {
        mInitialized = true;
        invalidate();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * The user's position, drawn as a dot; with no track it is the centre of the view.
     */
    public void setCenter(double latitude, double longitude) {
        mHasCenter = true;
        mCenterLat = latitude;
        mCenterLng = longitude;
        invalidate();
    }

    /**
     * Replaces the drawn track. follow = true keeps the newest point in the middle of the view.
     */
    public void updateTrackOverlay(List<AgpsTrackPoint> points, boolean follow) {
        mTrackPoints.clear();
        // A null list just clears the track.
        if (points != null) {
            mTrackPoints.addAll(points);
        }
        mFollow = follow;
        invalidate();
    }

    public void addAnnotation(AGpsAnnotation annotation) {
        if (annotation != null) {
            mAnnotations.add(annotation);
            invalidate();
        }
    }

    public void removeAnnotations() {
        mAnnotations.clear();
        invalidate();
    }

    /**
     * Returns the live list itself; changes made through it show only at the next redraw.
     */
    public List<AGpsAnnotation> getAnnotations() {
        return mAnnotations;
    }

    public List<AgpsTrackPoint> getTrackPoints() {
        return mTrackPoints;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is zero, and no scale could be computed.
        if (w == 0 || h == 0) {
            return;
        }
        // The grid step is an eighth of the longer side: for a 1000x800 px view the step is 125,
        // giving vertical lines at 125..875 and horizontal lines at 125..750.
        float step = Math.max(w, h) / 8f;
        for (float x = step; x < w; x += step) {
            canvas.drawLine(x, 0, x, h, mGridPaint);
        }
        for (float y = step; y < h; y += step) {
            canvas.drawLine(0, y, w, y, mGridPaint);
        }

        // Null when there is no track, annotation or position, in which case only the grid is
        // shown.
        Projection p = makeProjection(w, h);
        if (p == null) {
            return;
        }

        // A path needs two points; a lone track point still counts toward the fit but draws
        // nothing.
        if (mTrackPoints.size() > 1) {
            mPath.reset();
            for (int i = 0; i < mTrackPoints.size(); i++) {
                AgpsTrackPoint tp = mTrackPoints.get(i);
                float x = p.x(tp.longitude);
                float y = p.y(tp.latitude);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mTrackPaint);
        }

        for (AGpsAnnotation annotation : mAnnotations) {
            float x = p.x(annotation.getLongitude());
            float y = p.y(annotation.getLatitude());
            // An icon resource of 0 means no icon, and the annotation falls back to a ring of
            // radius 10 drawn with the track's stroke paint.
            Drawable icon = annotation.getAnnotationIconRes() != 0
                    ? ContextCompat.getDrawable(getContext(), annotation.getAnnotationIconRes()) : null;
            if (icon != null) {
                // Icons that are smaller, or that report no intrinsic size (-1), are drawn at
                // least 24 px wide and tall.
                int iw = Math.max(icon.getIntrinsicWidth(), 24);
                int ih = Math.max(icon.getIntrinsicHeight(), 24);
                // The icon's bottom centre marks the place.
                icon.setBounds((int) x - iw / 2, (int) y - ih, (int) x + iw / 2, (int) y);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(x, y, 10f, mTrackPaint);
            }
        }

        // Drawn last, so the position dot sits above the track and the icons.
        if (mHasCenter) {
            canvas.drawCircle(p.x(mCenterLng), p.y(mCenterLat), 12f, mPositionPaint);
        }
    }

    /**
     * Fits the track, annotations and position into the view with a margin; null when there is
     * nothing to place.
     */
    private Projection makeProjection(int w, int h) {
        // Starting at the extremes lets the first point set both bounds.
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        boolean any = false;
        for (AgpsTrackPoint tp : mTrackPoints) {
            minLat = Math.min(minLat, tp.latitude);
            maxLat = Math.max(maxLat, tp.latitude);
            minLng = Math.min(minLng, tp.longitude);
            maxLng = Math.max(maxLng, tp.longitude);
            any = true;
        }
        for (AGpsAnnotation a : mAnnotations) {
            minLat = Math.min(minLat, a.getLatitude());
            maxLat = Math.max(maxLat, a.getLatitude());
            minLng = Math.min(minLng, a.getLongitude());
            maxLng = Math.max(maxLng, a.getLongitude());
            any = true;
        }
        if (mHasCenter) {
            minLat = Math.min(minLat, mCenterLat);
            maxLat = Math.max(maxLat, mCenterLat);
            minLng = Math.min(minLng, mCenterLng);
            maxLng = Math.max(maxLng, mCenterLng);
            any = true;
        }
        if (!any) {
            return null;
        }

        double midLat = (minLat + maxLat) / 2;
        double midLng = (minLng + maxLng) / 2;
        // When following, the half spans below are measured from the newest point to the farther
        // edge on each side, so the whole box still fits even though it is off-centre.
        if (mFollow && !mTrackPoints.isEmpty()) {
            AgpsTrackPoint last = mTrackPoints.get(mTrackPoints.size() - 1);
            midLat = last.latitude;
            midLng = last.longitude;
        }
        // Clamping cos(latitude) at 0.01 keeps the x scale from reaching zero near the poles.
        double cosLat = Math.max(Math.cos(Math.toRadians(midLat)), 0.01);
        // Half spans in metres around the middle.
        double halfX = Math.max(Math.abs(maxLng - midLng), Math.abs(midLng - minLng)) * METRES_PER_DEGREE * cosLat;
        // Example: a track from latitude 10.000 to 10.002 has a half span of 0.001 degree, which
        // is 111.32 m.
        double halfY = Math.max(Math.abs(maxLat - midLat), Math.abs(midLat - minLat)) * METRES_PER_DEGREE;
        double half = Math.max(halfX, halfY);
        // Below one metre, for a single point or points almost on top of each other, the view
        // shows 250 m on each side instead.
        if (half < 1) {
            half = DEFAULT_HALF_SPAN_METRES;
        }
        float margin = 0.1f * Math.min(w, h);
        // Example: on a 1000x800 view the margin is 80 px and the usable radius 320 px, so a
        // 111.32 m half span gives about 2.87 px per metre, and the default 250 m gives 1.28.
        double scale = (Math.min(w, h) / 2.0 - margin) / half;  // pixels per metre
        return new Projection(midLat, midLng, cosLat, scale, w / 2f, h / 2f);
    }

    /**
     * Immutable mapping from degrees to pixels, built anew for each draw around the chosen middle.
     */
    private static class Projection {
        final double midLat, midLng, cosLat, scale;
        final float cx, cy;

        Projection(double midLat, double midLng, double cosLat, double scale, float cx, float cy) {
            this.midLat = midLat;
            this.midLng = midLng;
            this.cosLat = cosLat;
            this.scale = scale;
            this.cx = cx;
            this.cy = cy;
        }

        float x(double lng) {
            return (float) (cx + (lng - midLng) * METRES_PER_DEGREE * cosLat * scale);
        }

        /**
         * Screen y grows downward, so latitude is subtracted to put north at the top.
         */
        float y(double lat) {
            return (float) (cy - (lat - midLat) * METRES_PER_DEGREE * scale);
        }
    }
}
