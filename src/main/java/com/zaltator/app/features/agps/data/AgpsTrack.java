/*
 * Holds one GPS recording: start and end epoch milliseconds, distance, an ordered list of track
 * points, descriptive strings, sport type and exercise figures copied from a BHExerciseItem.
 * Points are appended with addPoint, and firstPoint and lastPoint read the two ends of that list.
 * Gson helpers convert the point list and heart rates to and from JSON. Parcel support writes
 * every field in a fixed order that the Parcel constructor reads back.
 */
package com.zaltator.app.features.agps.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltator.protocol.data.BHExerciseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AgpsTrack implements Parcelable {
    public long startTime;
    public long endTime;
    public double distance;

    /**
     * Starts as an empty list so that addPoint and the size checks work before any point arrives;
     * jsonToTrackPoints and the Parcel constructor replace the list instance.
     */
    public List<AgpsTrackPoint> trackPoints = new ArrayList<>();

    public String name;
    public String comment;
    public String desc;
    public String source;

    public int sportType;

    public int steps;
    public int calories;

    public int sfMax;
    public int sfAvg;

    public int heartRateMax;
    public int heartRateAvg;

    /**
     * Null until updateExercise sets it, and heartRatesToJson returns null in that case.
     */
    public int[] heartRates;

    public String series;

    public AgpsTrack(int sportType) {
        this.sportType = sportType;
    }

    /**
     * Reads in the same order as writeToParcel, so a change to either method must be mirrored in
     * the other.
     */
    protected AgpsTrack(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        distance = in.readDouble();
        trackPoints = in.createTypedArrayList(AgpsTrackPoint.CREATOR);
        name = in.readString();
        comment = in.readString();
        desc = in.readString();
        source = in.readString();
        sportType = in.readInt();
        steps = in.readInt();
        calories = in.readInt();
        sfMax = in.readInt();
        sfAvg = in.readInt();
        heartRateMax = in.readInt();
        heartRateAvg = in.readInt();
        heartRates = in.createIntArray();
        series = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void addPoint(AgpsTrackPoint trackPoint) {
        trackPoints.add(trackPoint);
    }

    /**
     * Overwrites every exercise field, and heartRates takes the item's array reference rather than
     * a copy.
     */
    public void updateExercise(BHExerciseItem exerciseItem) {
        steps = exerciseItem.exerciseSteps;
        calories = exerciseItem.exerciseCalories;

        sfMax = exerciseItem.maxSPM;
        sfAvg = exerciseItem.averSPM;

        heartRateMax = exerciseItem.maxHeart;
        heartRateAvg = exerciseItem.averHeart;

        heartRates = exerciseItem.exerciseHearts;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(distance);
        dest.writeTypedList(trackPoints);
        dest.writeString(name);
        dest.writeString(comment);
        dest.writeString(desc);
        dest.writeString(source);
        dest.writeInt(sportType);
        dest.writeInt(steps);
        dest.writeInt(calories);
        dest.writeInt(sfMax);
        dest.writeInt(sfAvg);
        dest.writeInt(heartRateMax);
        dest.writeInt(heartRateAvg);
        dest.writeIntArray(heartRates);
        dest.writeString(series);
    }

    public static final Creator<AgpsTrack> CREATOR = new Creator<AgpsTrack>() {
        @Override
        public AgpsTrack createFromParcel(Parcel in) {
            return new AgpsTrack(in);
        }

        @Override
        public AgpsTrack[] newArray(int size) {
            return new AgpsTrack[size];
        }
    };

    /**
     * Serialises the whole object, including the point list, through Gson's field-based mapping.
     */
    String toJson() {
        return new Gson().toJson(this);
    }

    public String trackPointsToJson() {
        return new Gson().toJson(trackPoints);
    }

    /**
     * Replaces the whole list rather than appending to it, so points added earlier are discarded.
     */
    public void jsonToTrackPoints(String json) {
        trackPoints = new Gson().fromJson(json, new TypeToken<ArrayList<AgpsTrackPoint>>() {
        }.getType());
    }

    public String heartRatesToJson() {
        if (heartRates == null) {
            return null;
        }

        return new Gson().toJson(heartRates);
    }

    public void jsonToHeartRates(String json) {
        heartRates = new Gson().fromJson(json, int[].class);
    }

    /**
     * Truncates to whole seconds; for example, 61999 ms gives 61.
     */
    public long durationInSeconds() {
        return (endTime - startTime) / 1000;
    }

    /**
     * Returns null for an empty list, and the annotation builders check for that.
     */
    public AgpsTrackPoint firstPoint() {
        if (trackPoints.size() > 0) {
            return trackPoints.get(0);
        } else {
            return null;
        }
    }

    public AgpsTrackPoint lastPoint() {
        if (trackPoints.size() > 0) {
            return trackPoints.get(trackPoints.size() - 1);
        } else {
            return null;
        }
    }
}
