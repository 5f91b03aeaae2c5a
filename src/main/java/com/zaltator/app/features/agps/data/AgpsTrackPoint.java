package com.zaltator.app.features.agps.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GPS fix of a run. Plain public fields, so Gson stores the track's points as JSON
 * (AgpsTrack.trackPointsToJson); the Parcel order is the field order.
 */
public class AgpsTrackPoint implements Parcelable {
    public double latitude;
    public double longitude;
    /**
     * Speed in metres per second, as the fix reports it.
     */
    public double speed;
    /**
     * Time of the fix, milliseconds since the epoch.
     */
    public long timeStamp;
    /**
     * Metres from the previous point of the track (0 for the first).
     */
    public double distance;

    public AgpsTrackPoint() {
    }

    public AgpsTrackPoint(Location location, double distance) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.speed = location.getSpeed();
        this.timeStamp = location.getTime();
        this.distance = distance;
    }

    protected AgpsTrackPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readDouble();
        timeStamp = in.readLong();
        distance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeLong(timeStamp);
        dest.writeDouble(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgpsTrackPoint> CREATOR = new Creator<AgpsTrackPoint>() {
        @Override
        public AgpsTrackPoint createFromParcel(Parcel in) {
            return new AgpsTrackPoint(in);
        }

        @Override
        public AgpsTrackPoint[] newArray(int size) {
            return new AgpsTrackPoint[size];
        }
    };
}
