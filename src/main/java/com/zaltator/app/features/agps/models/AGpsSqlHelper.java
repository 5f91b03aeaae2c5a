/*
 * Stores finished runs in one SQLite table through SQLiteOpenHelper, with one row per start time.
 * saveTrack writes every field of an AgpsTrack and turns the point list and the heart rates into
 * JSON text. queryTracks and loadTrack both build tracks through readSummary, so the two read rows
 * the same way. The list query reads SUMMARY_COLUMNS, which leave out the point column, so its
 * tracks carry no points; loadTrack adds that column and parses it. Rename and delete match on the
 * start time and report whether any row changed.
 */
package com.zaltator.app.features.agps.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltator.app.features.agps.data.AgpsTrack;

import java.util.ArrayList;

/**
 * The saved runs (table agps_tracks in agps.db), one row a run keyed by its start time. Track
 * points and heart rates are stored as JSON (AgpsTrack's own converters). The list query leaves
 * the points out; loadTrack reads a whole run.
 */
public class AGpsSqlHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "agps.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE = "agps_tracks";
    private static final String C_START = "start_time";
    private static final String C_END = "end_time";
    private static final String C_DISTANCE = "distance";
    private static final String C_SPORT_TYPE = "sport_type";
    private static final String C_NAME = "name";
    private static final String C_COMMENT = "comment";
    private static final String C_DESC = "desc_text";
    private static final String C_SOURCE = "source";
    private static final String C_STEPS = "steps";
    private static final String C_CALORIES = "calories";
    private static final String C_SF_MAX = "sf_max";
    private static final String C_SF_AVG = "sf_avg";
    private static final String C_HR_MAX = "hr_max";
    private static final String C_HR_AVG = "hr_avg";
    private static final String C_HEART_RATES = "heart_rates";
    private static final String C_SERIES = "series";
    private static final String C_POINTS = "track_points";

    /**
     * These are all 16 columns except the point JSON. readSummary looks each of them up by name,
     * so dropping one here makes getColumnIndexOrThrow throw for every row.
     */
    private static final String[] SUMMARY_COLUMNS = {C_START, C_END, C_DISTANCE, C_SPORT_TYPE,
            C_NAME, C_COMMENT, C_DESC, C_SOURCE, C_STEPS, C_CALORIES, C_SF_MAX, C_SF_AVG, C_HR_MAX,
            C_HR_AVG, C_HEART_RATES, C_SERIES};

    public AGpsSqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite, start_time as INTEGER PRIMARY KEY becomes the rowid. The start time is
        // therefore unique, and it is the row id that saveTrack returns on success.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + C_START + " INTEGER PRIMARY KEY, "
                + C_END + " INTEGER, "
                + C_DISTANCE + " REAL, "
                + C_SPORT_TYPE + " INTEGER, "
                + C_NAME + " TEXT, "
                + C_COMMENT + " TEXT, "
                + C_DESC + " TEXT, "
                + C_SOURCE + " TEXT, "
                + C_STEPS + " INTEGER, "
                + C_CALORIES + " INTEGER, "
                + C_SF_MAX + " INTEGER, "
                + C_SF_AVG + " INTEGER, "
                + C_HR_MAX + " INTEGER, "
                + C_HR_AVG + " INTEGER, "
                + C_HEART_RATES + " TEXT, "
                + C_SERIES + " TEXT, "
                + C_POINTS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the run, or replaces the one with the same start time. Returns the row id, -1 on
     * failure.
     */
    public long saveTrack(AgpsTrack track) {
        // Every column is written, including the two JSON texts produced by the track's own
        // converters.
        ContentValues values = new ContentValues();
        values.put(C_START, track.startTime);
        values.put(C_END, track.endTime);
        values.put(C_DISTANCE, track.distance);
        values.put(C_SPORT_TYPE, track.sportType);
        values.put(C_NAME, track.name);
        values.put(C_COMMENT, track.comment);
        values.put(C_DESC, track.desc);
        values.put(C_SOURCE, track.source);
        values.put(C_STEPS, track.steps);
        values.put(C_CALORIES, track.calories);
        values.put(C_SF_MAX, track.sfMax);
        values.put(C_SF_AVG, track.sfAvg);
        values.put(C_HR_MAX, track.heartRateMax);
        values.put(C_HR_AVG, track.heartRateAvg);
        values.put(C_HEART_RATES, track.heartRatesToJson());
        values.put(C_SERIES, track.series);
        values.put(C_POINTS, track.trackPointsToJson());
        // With CONFLICT_REPLACE, saving a track whose start time already exists deletes the old
        // row and inserts the new one. A name stored earlier through updateTrackName is then
        // replaced by whatever name the track object holds.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All runs, newest first, without their track points.
     */
    public ArrayList<AgpsTrack> queryTracks() {
        ArrayList<AgpsTrack> tracks = new ArrayList<>();
        // There is no filter, and rows are sorted by start time from newest to oldest.
        Cursor cursor = getReadableDatabase().query(TABLE, SUMMARY_COLUMNS, null, null, null, null, C_START + " DESC");
        try {
            // The finally block closes the cursor even when readSummary throws part way through
            // the list.
            while (cursor.moveToNext()) {
                tracks.add(readSummary(cursor));
            }
        } finally {
            cursor.close();
        }
        return tracks;
    }

    /**
     * The whole run that started at startTime, points included; null when there is none.
     */
    public AgpsTrack loadTrack(long startTime) {
        // The column list is SUMMARY_COLUMNS plus the point column at the end: 16 + 1 = 17
        // columns.
        String[] columns = new String[SUMMARY_COLUMNS.length + 1];
        System.arraycopy(SUMMARY_COLUMNS, 0, columns, 0, SUMMARY_COLUMNS.length);
        columns[SUMMARY_COLUMNS.length] = C_POINTS;
        // The start time is bound as text; the INTEGER column's affinity lets SQLite compare it as
        // a number.
        Cursor cursor = getReadableDatabase().query(TABLE, columns, C_START + " = ?",
                new String[]{Long.toString(startTime)}, null, null, null);
        try {
            // When no row matches, the method returns null, and the finally block still closes the
            // cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            AgpsTrack track = readSummary(cursor);
            String points = cursor.getString(cursor.getColumnIndexOrThrow(C_POINTS));
            if (points != null) {
                track.jsonToTrackPoints(points);
            }
            // Callers always get a list, even when no point JSON was stored or parsing left the
            // list null.
            if (track.trackPoints == null) {
                track.trackPoints = new ArrayList<>();
            }
            return track;
        } finally {
            cursor.close();
        }
    }

    /**
     * Only the name column changes. The result is true when a row with this start time existed.
     */
    public boolean updateTrackName(long startTime, String name) {
        ContentValues values = new ContentValues();
        values.put(C_NAME, name);
        return getWritableDatabase().update(TABLE, values, C_START + " = ?",
                new String[]{Long.toString(startTime)}) > 0;
    }

    /**
     * The result is true only when a row with this start time was removed.
     */
    public boolean deleteTrack(long startTime) {
        return getWritableDatabase().delete(TABLE, C_START + " = ?",
                new String[]{Long.toString(startTime)}) > 0;
    }

    /**
     * Removes every saved run.
     */
    public void clearTable() {
        // Rows are deleted but the table stays, so later saves need no onCreate.
        getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Columns are read by name, so their order in the query does not matter. The sport type is
     * read first because the constructor needs it. A NULL number column reads as 0.
     */
    private static AgpsTrack readSummary(Cursor c) {
        AgpsTrack track = new AgpsTrack(c.getInt(c.getColumnIndexOrThrow(C_SPORT_TYPE)));
        track.startTime = c.getLong(c.getColumnIndexOrThrow(C_START));
        track.endTime = c.getLong(c.getColumnIndexOrThrow(C_END));
        track.distance = c.getDouble(c.getColumnIndexOrThrow(C_DISTANCE));
        track.name = c.getString(c.getColumnIndexOrThrow(C_NAME));
        track.comment = c.getString(c.getColumnIndexOrThrow(C_COMMENT));
        track.desc = c.getString(c.getColumnIndexOrThrow(C_DESC));
        track.source = c.getString(c.getColumnIndexOrThrow(C_SOURCE));
        track.steps = c.getInt(c.getColumnIndexOrThrow(C_STEPS));
        track.calories = c.getInt(c.getColumnIndexOrThrow(C_CALORIES));
        track.sfMax = c.getInt(c.getColumnIndexOrThrow(C_SF_MAX));
        track.sfAvg = c.getInt(c.getColumnIndexOrThrow(C_SF_AVG));
        track.heartRateMax = c.getInt(c.getColumnIndexOrThrow(C_HR_MAX));
        track.heartRateAvg = c.getInt(c.getColumnIndexOrThrow(C_HR_AVG));
        String hearts = c.getString(c.getColumnIndexOrThrow(C_HEART_RATES));
        // Parsing is skipped when no heart-rate JSON is stored.
        if (hearts != null) {
            track.jsonToHeartRates(hearts);
        }
        track.series = c.getString(c.getColumnIndexOrThrow(C_SERIES));
        return track;
    }
}
