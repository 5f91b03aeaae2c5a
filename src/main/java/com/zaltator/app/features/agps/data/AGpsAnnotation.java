package com.zaltator.app.features.agps.data;

/**
 * A marked place on the track map (start and end of a run): position, title, content text and
 * the icon drawn there.
 */
public class AGpsAnnotation {
    private final double mLatitude;
    private final double mLongitude;
    private CharSequence mTitle;
    private CharSequence mContent;
    private int mAnnotationIconRes;

    public AGpsAnnotation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public int getAnnotationIconRes() {
        return mAnnotationIconRes;
    }

    public void setAnnotationIconRes(int annotationIconRes) {
        mAnnotationIconRes = annotationIconRes;
    }
}
