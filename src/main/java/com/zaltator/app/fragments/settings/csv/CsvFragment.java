/*
 * Writes CSV files from the phone's stored daily records on a background thread, then shows either
 * the folder path or a failure message. export builds the list of day strings, oldest first, and
 * picks one of two branches. The band branch reads raw records from the SQLite helper and parses
 * them. The watch branch asks the watch data manager for each day. Days without a record produce
 * no row, so a file can hold fewer rows than there are days; each run writes the files from
 * scratch.
 */
package com.zaltator.app.fragments.settings.csv;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.data.BHHeartInfo;
import com.zaltator.protocol.data.BHSleepInfo;
import com.zaltator.protocol.data.BHTotalSportInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.SportTotal;
import com.boAt.wearables.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Exports the stored daily records of the last DAYS days as CSV files into files/csv/ and shows
 * where they are: sport_total.csv (one row a day), and for the band family also sleep.csv and
 * heart.csv in the columns of BHSleepInfo / BHHeartInfo.getCsvTitle.
 */
public class CsvFragment extends BaseFragment {

    /**
     * The date list has exactly this many entries, from DAYS - 1 days before today up to today.
     */
    static final int DAYS = 366;
    static final String FOLDER = "csv";
    static final String FILE_TOTAL = "sport_total.csv";
    static final String FILE_SLEEP = "sleep.csv";
    static final String FILE_HEART = "heart.csv";

    /**
     * Header shared by both branches; each row of the totals file writes the seven values in this
     * order.
     */
    private static final String TOTAL_TITLE = "date,steps,calories,distanceKm,exerciseMinutes,sleepMinutes,latestHeartRate";

    private TextView mMessageTv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_csv;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.csv_title);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMessageTv = findViewById(R.id.csv_tv_message);
        mMessageTv.setText(R.string.csv_exporting);

        // The thread holds the application context, so the export does not depend on the fragment
        // staying attached.
        final Context context = requireContext().getApplicationContext();
        new Thread(() -> {
            File folder = null;
            // An IOException leaves folder null, which shows the failure message; other exceptions
            // are not caught here.
            try {
                folder = export(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final File result = folder;
            runOnUiThread(() -> {
                // mMessageTv is cleared in onDestroyView, so a result that arrives after the view
                // is gone is dropped.
                if (mMessageTv == null) return;
                if (result != null) {
                    mMessageTv.setText(getString(R.string.csv_exported_to, result.getAbsolutePath()));
                } else {
                    mMessageTv.setText(R.string.csv_export_failed);
                }
            });
        }, "CsvExport").start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMessageTv = null;
    }

    /** Writes the files and returns their folder. */
    static File export(Context context) throws IOException {
        File folder = new File(context.getFilesDir(), FOLDER);
        // A folder that does not exist and cannot be created becomes an IOException, which the
        // caller reports as a failed export.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // Oldest day first, today last.
        List<String> dates = new ArrayList<>();
        long today = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        for (int i = DAYS - 1; i >= 0; i--) {
            // Reset from the same start time on each pass, so the offset is absolute rather than
            // cumulative; with DAYS 366 the first entry is 365 days before today and the last is
            // today.
            cal.setTimeInMillis(today);
            cal.add(Calendar.DAY_OF_MONTH, -i);
            // Formatted by the database helper; the same strings are passed to querySportInfo in
            // the band branch and used as day keys in the watch branch.
            dates.add(BHSQLiteOpenHelper.formatDateStr(cal.getTimeInMillis()));
        }
        if (S_Tools.is_S_OR_Z) {
            exportBand(context, folder, dates);
        } else {
            exportWatch(folder, dates);
        }
        return folder;
    }

    private static void exportBand(Context context, File folder, List<String> dates) throws IOException {
        BHSQLiteOpenHelper helper = BHSQLiteOpenHelper.getInstance(context);
        // Each result list is read by position: through itemAt, item i is taken as the record for
        // dates.get(i).
        List<byte[]> totals = helper.querySportInfo(BHSQLiteOpenHelper.TABLE_SPORT_TOTAL, dates);
        List<byte[]> sleeps = helper.querySportInfo(BHSQLiteOpenHelper.TABLE_SPORT_SLEEP, dates);
        List<byte[]> hearts = helper.querySportInfo(BHSQLiteOpenHelper.TABLE_SPORT_HEART, dates);

        try (Writer writer = new FileWriter(new File(folder, FILE_TOTAL))) {
            writer.write(TOTAL_TITLE + "\n");
            for (int i = 0; i < dates.size(); i++) {
                BHTotalSportInfo info = null;
                byte[] bytes = itemAt(totals, i);
                if (bytes != null) {
                    info = new BHTotalSportInfo();
                    info.parseWithBytes(bytes);
                } else if (i == dates.size() - 1) {
                    // Today's totals may be synced but not stored yet.
                    info = BHDataManager.getInstance().todayTotalInfo;
                }
                // A day with neither a stored record nor, for today, a live total is skipped
                // rather than written as zeros.
                if (info == null) continue;
                // Distance is written through getDistanceInKm; the other fields are written as
                // stored.
                writer.write(dates.get(i) + "," + info.todaySteps + "," + info.todayCalories + ","
                        + info.getDistanceInKm() + "," + info.todayExerciseMinutes + ","
                        + info.todaySleepMinutes + "," + info.latesHeart + "\n");
            }
        }

        try (Writer writer = new FileWriter(new File(folder, FILE_SLEEP))) {
            // The header comes from a blank instance, so the column order is whatever getCsvTitle
            // and getCsvValues produce; no separate date column is prepended here.
            writer.write(new BHSleepInfo().getCsvTitle() + "\n");
            for (int i = 0; i < dates.size(); i++) {
                byte[] bytes = itemAt(sleeps, i);
                if (bytes == null) continue;
                BHSleepInfo info = new BHSleepInfo();
                info.parseWithBytes(bytes);
                writer.write(info.getCsvValues() + "\n");
            }
        }

        try (Writer writer = new FileWriter(new File(folder, FILE_HEART))) {
            writer.write(new BHHeartInfo().getCsvTitle() + "\n");
            for (int i = 0; i < dates.size(); i++) {
                byte[] bytes = itemAt(hearts, i);
                if (bytes == null) continue;
                BHHeartInfo info = new BHHeartInfo();
                info.parseWithBytes(bytes);
                writer.write(info.getCsvValues() + "\n");
            }
        }
    }

    private static void exportWatch(File folder, List<String> dates) throws IOException {
        S_DataManager dataManager = S_DataManager.getInstance();
        try (Writer writer = new FileWriter(new File(folder, FILE_TOTAL))) {
            writer.write(TOTAL_TITLE + "\n");
            for (String date : dates) {
                SportTotal total = dataManager.getOldSportTotal(date);
                // With no stored total the whole day is skipped, even if sleep or heart values
                // exist for it.
                if (total == null) continue;
                // Calories are divided by 1000 in integer arithmetic, distance by 1000f into a
                // fraction and exercise time by 60; for example, calories 152345 give 152 and
                // distance 3250 gives 3.25.
                writer.write(date + "," + total.getWalkSteps() + "," + total.getCalories() / 1000 + ","
                        + total.getDistance() / 1000f + "," + dataManager.getExerciseTotalTime(date) / 60 + ","
                        + dataManager.getSleepMinutes(date) + "," + dataManager.lastOldHeart(date) + "\n");
            }
        }
    }

    private static byte[] itemAt(List<byte[]> list, int index) {
        // A null list, or an index past its end, gives null, which is treated as no record for
        // that day.
        return list != null && index < list.size() ? list.get(index) : null;
    }
}
