/*
 * Summarises one recorded GPS track for display. The constructor derives duration, distance, speed
 * extremes and paces from an AgpsTrack once, in the unit system active at that moment. The
 * formatting methods turn those stored values into text, chart entries and map annotations. Parcel
 * support writes and reads the same fields in a matching order. updateExerciseItem copies exercise
 * figures into the shared track and then posts a notification so registered observers can refresh.
 */
package com.zaltator.app.features.agps.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.uitls.PaceUtils;
import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.jkvo.JKVObservable;
import com.zaltator.protocol.jkvo.JKVObserver;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

public class AgpsResultData extends JKVObservable implements Parcelable {
    private static final String AGPS_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String AGPS_TIME_FORMAT = "HH:mm";

    /**
     * Observers registered through registerNotification are notified under this name after
     * updateExerciseItem, and the posted object is this instance.
     */
    public static final String NOTIFICATION_EXERCISE_UPDATE = "AgpsResultData:NOTIFICATION_EXERCISE_UPDATE";

    /**
     * Held by reference, so updateExerciseItem changes the same track object that getTrack
     * returns.
     */
    private final AgpsTrack mTrack;
    private Date mTrackDate;
    private Date mTrackDateEnd;

    /**
     * Whole seconds between start and end, truncated by the integer division.
     */
    private long mDuration;

    /**
     * Metres, or metres multiplied by 0.62137 when imperial units were active at construction;
     * distanceFormatInKm divides by 1000 either way.
     */
    private double mDistance;

    /**
     * Stored in km/h, or scaled by 0.62137 in imperial mode; the average is the midpoint of max
     * and min, not a time-weighted mean.
     */
    private double mSpeedMax;
    private double mSpeedAvg;
    private double mSpeedMin;

    /**
     * Each pace comes from PaceUtils.convertToPace applied to the matching speed, so mPaceMax is
     * derived from mSpeedMax.
     */
    private long mPaceMax;
    private long mPaceAvg;
    private long mPaceMin;

    public AgpsResultData(AgpsTrack track) {
        mTrack = track;
        handleTrack();
    }

    /**
     * Example with point speeds 0, 2, 0.1 and 1.5 m/s: max ends at 2 and min at 1.5. After
     * conversion that gives max 7.2 km/h, min 5.4 km/h and average 6.3 km/h.
     */
    private void handleTrack() {
        mTrackDate = new Date(mTrack.startTime);
        mTrackDateEnd = new Date(mTrack.endTime);
        // Start and end are epoch milliseconds, so the division yields seconds.
        mDuration = (mTrack.endTime - mTrack.startTime) / 1000;

        mDistance = mTrack.distance;

        for (AgpsTrackPoint trackPoint : mTrack.trackPoints) {
            double speed = trackPoint.speed;

            if (speed > mSpeedMax) {
                mSpeedMax = speed;
            }

            // While the minimum is still zero, any reading seeds it, including zero itself, so a
            // leading zero is replaced by the next reading.
            if (mSpeedMin == 0) {
                mSpeedMin = speed;
            }

            // Once the minimum is seeded, readings at or below 0.3 m/s never lower it, so
            // near-standstill samples do not become the minimum.
            if (speed > 0.3 && speed < mSpeedMin) {
                mSpeedMin = speed;
            }
        }

        // m/s to km/h
        mSpeedMax *= 3.6;
        mSpeedMin *= 3.6;
        mSpeedAvg = (mSpeedMax + mSpeedMin) / 2;

        // The unit setting is read only here, so a later change to Units.Distance.isImperial does
        // not alter this object.
        boolean imperial = Units.Distance.isImperial;

        if (imperial) {
            // Applied to metres, so dividing by 1000 later gives miles; for example, 5000 m
            // becomes 3106.85 and is shown as "3.11".
            mDistance *= 0.62137; // convert to imperial units
            mSpeedMax *= 0.62137;
            mSpeedMin *= 0.62137;
            mSpeedAvg = (mSpeedMax + mSpeedMin) / 2;
        }

        mPaceMax = PaceUtils.convertToPace(mSpeedMax);
        mPaceAvg = PaceUtils.convertToPace(mSpeedAvg);
        mPaceMin = PaceUtils.convertToPace(mSpeedMin);
    }

    /**
     * Reads in exactly the order writeToParcel writes. handleTrack is not run again, so the
     * derived values keep the units they were computed with.
     */
    private AgpsResultData(Parcel in) {
        mTrack = in.readParcelable(AgpsTrack.class.getClassLoader());
        mTrackDate = new Date(in.readLong());
        mTrackDateEnd = new Date(in.readLong());
        mDuration = in.readLong();
        mDistance = in.readDouble();
        mSpeedMax = in.readDouble();
        mSpeedAvg = in.readDouble();
        mSpeedMin = in.readDouble();
        mPaceMax = in.readLong();
        mPaceAvg = in.readLong();
        mPaceMin = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the Parcel constructor's reads, or the fields will be
        // restored into the wrong slots.
        dest.writeParcelable(mTrack, flags);
        dest.writeLong(mTrackDate.getTime());
        dest.writeLong(mTrackDateEnd.getTime());
        dest.writeLong(mDuration);
        dest.writeDouble(mDistance);
        dest.writeDouble(mSpeedMax);
        dest.writeDouble(mSpeedAvg);
        dest.writeDouble(mSpeedMin);
        dest.writeLong(mPaceMax);
        dest.writeLong(mPaceAvg);
        dest.writeLong(mPaceMin);
    }

    public static final Creator<AgpsResultData> CREATOR = new Creator<AgpsResultData>() {
        @Override
        public AgpsResultData createFromParcel(Parcel in) {
            return new AgpsResultData(in);
        }

        @Override
        public AgpsResultData[] newArray(int size) {
            return new AgpsResultData[size];
        }
    };

    /**
     * Updates the shared track first, so observers that query this object in the notification
     * already see the new exercise values.
     */
    public void updateExerciseItem(BHExerciseItem item) {
        mTrack.updateExercise(item);

        postNotificationWithName(NOTIFICATION_EXERCISE_UPDATE, this);
    }

    public void registerNotification(JKVObserver observer) {
        registerNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public void unregisterNotification(JKVObserver observer) {
        unregisterNotificationWithName(observer, NOTIFICATION_EXERCISE_UPDATE);
    }

    public AgpsTrack getTrack() {
        return mTrack;
    }

    public Date getTrackDate() {
        return mTrackDate;
    }

    /**
     * S_Tools.is_S_OR_Z selects which of two icon lookups resolves the same sport type.
     */
    public Drawable sportIcon(Context context) {

        if (S_Tools.is_S_OR_Z) {
            return SportTypeExtension.getAgpsSportIcon(mTrack.sportType, context);
        } else {
            return SportTypeExtension.S_getAgpsSportIcon(mTrack.sportType, context);
        }

    }

    public CharSequence sportName(Context context) {
        if (S_Tools.is_S_OR_Z) {
            return SportTypeExtension.getAgpsSportName(mTrack.sportType, context);
        } else {
            return SportTypeExtension.S_getAgpsSportName(mTrack.sportType, context);
        }
    }

    /**
     * Today and yesterday produce a localised label, two spaces and HH:mm; any other day uses the
     * full date and time pattern.
     */
    public CharSequence trackDateFormat(Context context) {
        if (CalendarUtils.isDateInToday(mTrackDate)) {
            return TextUtils.concat(context.getString(R.string.all_today), "  ",
                    DateFormat.format(AGPS_TIME_FORMAT, mTrackDate));
        } else if (CalendarUtils.isDateInYesterday(mTrackDate)) {
            return TextUtils.concat(context.getString(R.string.all_yesterday), "  ",
                    DateFormat.format(AGPS_TIME_FORMAT, mTrackDate));
        } else {

            return DateFormat.format(AGPS_DATE_FORMAT, mTrackDate);
        }
    }

    public CharSequence startTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDate);
    }

    public CharSequence endTimeFormat() {
        return DateFormat.format(AGPS_TIME_FORMAT, mTrackDateEnd);
    }

    /**
     * Truncates, so 119 s gives 1.
     */
    public int durationInMinutes() {
        return (int) (mDuration / 60);
    }

    /**
     * Counts minute boundaries crossed rather than elapsed time. From 10:00:50 to 10:01:10 this
     * gives 1, while durationInMinutes gives 0.
     */
    private int durationInMinutesFloor() {
        long startMinutes = (long) Math.floor(mTrackDate.getTime() / (60 * 1000));
        long endMinutes = (long) Math.floor(mTrackDateEnd.getTime() / (60 * 1000));
        return (int) (endMinutes - startMinutes);
    }

    public String durationFormat() {
        return Integer.toString(durationInMinutesFloor());
    }

    /**
     * Splits the seconds into hours, minutes and seconds; for example, 3725 s gives 1 h, leaving
     * 125 s, which gives 2 min and 5 s, shown as "01:02:05".
     */
    public String durationFormatHms() {
        long currentDuration = mDuration;
        int hours = (int) (currentDuration / (60 * 60));
        currentDuration -= hours * 60 * 60;
        int mins = (int) (currentDuration / 60);
        currentDuration -= mins * 60;
        int secs = (int) currentDuration;

        return StringUtils.format("%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * In imperial mode this shows miles, because mDistance was already scaled.
     */
    public String distanceFormatInKm() {
        return StringUtils.format("%.2f", mDistance / 1000);
    }

    public String avgSpeedFormat() {
        return StringUtils.format("%.2f", mSpeedAvg);
    }

    public String maxPaceFormat() {
        return PaceUtils.formatPace(mPaceMax);
    }

    public String minPaceFormat() {
        return PaceUtils.formatPace(mPaceMin);
    }

    public String avgPaceFormat() {
        return PaceUtils.formatPace(mPaceAvg);
    }

    /**
     * Returns null for an empty track. Tracks above 100 points are sampled every 5th point below
     * 500, every 10th below 1000, and every 20th from 1000 upward. For example, 250 points with
     * step 5 give x indices 0, 5, … 245, which is 50 entries.
     */
    public ArrayList<Entry> realTimeSpeedEntries() {
        int trSize = mTrack.trackPoints.size();
        if (trSize <= 0) {
            return null;
        }

        int stepSize = 1;
        if (trSize > 100 && trSize < 500) {
            stepSize = 5;
        } else if (trSize >= 500 && trSize < 1000) {
            stepSize = 10;
        } else if (trSize >= 1000) {
            stepSize = 20;
        }

        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < trSize; i += stepSize) {
            AgpsTrackPoint tp = mTrack.trackPoints.get(i);

            // Converted from the raw m/s point speed, so chart values stay in km/h even in
            // imperial mode.
            float speedInKmH = (float) (tp.speed * 3.6);

            // The original list index is kept as x, and the timestamp is carried so SpeedMarker
            // can build its marker text.
            entries.add(new SpeedChartEntry(i, speedInKmH, tp.timeStamp));
        }

        return entries;
    }

    /**
     * Returns null when the track has no points. The annotation is placed at the first point's
     * coordinates but is timed with the track start date, not with that point's timestamp.
     */
    public AGpsAnnotation startAnnotation(Context context) {
        AgpsTrackPoint firstPoint = mTrack.firstPoint();
        if (firstPoint != null) {
            Date date = mTrackDate;
            AGpsAnnotation annotation = new AGpsAnnotation(firstPoint.latitude, firstPoint.longitude);
            java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            annotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_start),
                    timeFormat.format(date)));
            java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
            annotation.setContent(dateFormat.format(date));
            annotation.setAnnotationIconRes(R.drawable.agps_ic_annotation_start);
            return annotation;
        } else {
            return null;
        }
    }

    /**
     * Mirrors startAnnotation, using the last point's coordinates and the track end date.
     */
    public AGpsAnnotation endAnnotation(Context context) {
        AgpsTrackPoint lastPoint = mTrack.lastPoint();
        if (lastPoint != null) {
            Date date = mTrackDateEnd;
            AGpsAnnotation annotation = new AGpsAnnotation(lastPoint.latitude, lastPoint.longitude);
            java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);
            annotation.setTitle(StringUtils.format("%s: %s", context.getString(R.string.agps_map_annotation_end),
                    timeFormat.format(date)));
            java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
            annotation.setContent(dateFormat.format(date));
            annotation.setAnnotationIconRes(R.drawable.agps_ic_annotation_end);
            return annotation;
        } else {
            return null;
        }
    }

    /**
     * These four values read the track's exercise fields, which are 0 on a new track until
     * updateExercise copies exercise data into them.
     */
    public String stepsFormat() {
        return Integer.toString(mTrack.steps);
    }

    public String caloriesFormat() {
        return Integer.toString(mTrack.calories);
    }

    public String avgSfFormat() {
        return Integer.toString(mTrack.sfAvg);
    }

    public String avgHeartRate() {
        return Integer.toString(mTrack.heartRateAvg);
    }
}
