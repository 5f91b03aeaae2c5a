package com.zaltator.protocol.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores the raw payload of each day's band records, one table per record kind. Each row is the
 * day's date string ("yyyy-MM-dd") and the bytes the band sent; the readers parse them again with
 * the data classes (BHTotalSportInfo, BHStepsInfo, BHHeartInfo, BHSleepInfo, BHExerciseInfo).
 */
public class BHSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "BHSportInfo.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_SPORT_TOTAL = "SportTotal";
    public static final String TABLE_SPORT_WALK = "SportWalk";
    public static final String TABLE_SPORT_HEART = "SportHeart";
    public static final String TABLE_SPORT_SLEEP = "SportSleep";
    public static final String TABLE_SPORT_EXERCISE = "SportExercise";

    /**
     * Table names cannot be SQL parameters, so only these names are accepted.
     */
    private static final List<String> TABLES = Arrays.asList(TABLE_SPORT_TOTAL, TABLE_SPORT_WALK,
            TABLE_SPORT_HEART, TABLE_SPORT_SLEEP, TABLE_SPORT_EXERCISE);

    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_DATA = "data";

    private static BHSQLiteOpenHelper ourInstance;

    public static synchronized BHSQLiteOpenHelper getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new BHSQLiteOpenHelper(context.getApplicationContext());
        return ourInstance;
    }

    private BHSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static String formatDateStr(long timeInMillis) {
        return formatDateStr(new Date(timeInMillis));
    }

    public static String formatDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                    + COLUMN_DATE + " TEXT PRIMARY KEY, "
                    + COLUMN_DATA + " BLOB)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    private static String checkTable(String table) {
        if (!TABLES.contains(table))
            throw new IllegalArgumentException("Unknown table: " + table);
        return table;
    }

    /**
     * Stores (or replaces) the raw record of one day.
     */
    public synchronized void saveSportInfo(String date, String table, byte[] data) {
        if (date == null || data == null) return;
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_DATA, data);
        getWritableDatabase().insertWithOnConflict(checkTable(table), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The raw record of one day, or null when none is stored.
     */
    public synchronized byte[] readSportInfo(String date, String table) {
        byte[] result = null;
        Cursor cursor = getReadableDatabase().query(checkTable(table), new String[]{COLUMN_DATA},
                COLUMN_DATE + " = ?", new String[]{date}, null, null, null);
        try {
            if (cursor.moveToFirst())
                result = cursor.getBlob(0);
        } finally {
            cursor.close();
        }
        return result;
    }

    public boolean hasSportInfo(String date, String table) {
        return readSportInfo(date, table) != null;
    }

    /**
     * One slot per date, in the order given; null where the day has no record.
     */
    public synchronized ArrayList<byte[]> querySportInfo(String table, List<String> dates) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (String date : dates) {
            result.add(readSportInfo(date, table));
        }
        return result;
    }

    /**
     * One slot per table, in the order given; null where that table has no record for the date.
     */
    public synchronized ArrayList<byte[]> querySportInfoWithKeys(String[] tables, String date) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (String table : tables) {
            result.add(readSportInfo(date, table));
        }
        return result;
    }

    /**
     * Removes every stored record.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }
}
