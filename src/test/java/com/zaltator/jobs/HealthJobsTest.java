/*
 * Robolectric tests that start the app with a simulated band paired, or once with a device
 * registered before launch, open health pages by tapping rows of the Home tab's table, and compare
 * the charts and texts those pages show with the band's generated days or the watch data manager's
 * records. Each test starts through startWithBand or AppStart.launch, reaches its page through
 * openHomeRow or the nested fragment search, and polls with waitFor until a chart holds data
 * before reading it. The @Before and @After methods reset singletons that outlive a test: today's
 * cached records, the UART binder link, the S_DataManager link and the S_Tools flag.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.heartrate.DetectionFragment;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sleep.SleepStatusBarEntry;
import com.zaltator.app.fragments.sleep.views.NewSleepDayFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepMonthFragment;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.datamodel.HeartDeatils;
import com.zaltator.stubs.band.BandDay;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J9-J12: sleep day, sleep week/month/year, heart rate day and measure now, from the Home tab's
 * rows with the stand-in band paired (band branch) and, once, the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    /**
     * Robolectric's application context, used for the guide preference, string resources and the
     * database helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startWithBand; it stays null in the watch test, which is why end() checks it
     * before shutdown.
     */
    private StandInBand band;

    @Before
    public void noGuide() {
        // Clears the first-run guide flag before the app is launched.
        UserDefaults.setGuideFirst(false, app);
        // Today's records of an earlier test must not stand in for this test's sync.
        BHDataManager.getInstance().todaySleepInfo = null;
        BHDataManager.getInstance().todayHeartRateInfo = null;
    }

    @After
    public void end() {
        AppStart.end();
        // The binder outlives the test: leave no band connected for the next one.
        if (BHUartBinder.getInstance().isConnected()) {
            BHUartBinder.getInstance().disconnect();
            // Polls until the binder reports the link gone, because the next test's startWithBand
            // waits for isConnected to become true.
            waitFor(() -> !BHUartBinder.getInstance().isConnected());
        }
        // The watch test connects through S_DataManager rather than the binder, so that link is
        // dropped here as well.
        if (S_DataManager.getInstance().connectOk()) S_DataManager.getInstance().disConnect();
        // The static flag outlives the test like the binder does, so it is reset to false.
        S_Tools.is_S_OR_Z = false;
        // band is still null when the test never called startWithBand.
        if (band != null) band.shutdown();
    }

    @Test
    public void sleepDayShowsTheBandsNight() {
        Activity main = startWithBand();
        // Row 3 of the Home table opens the sleep day page.
        View page = openHomeRow(main, 3, NewSleepDayFragment.class).getView();
        // The heart-rate line chart getting data is the signal that the page has loaded the night;
        // the stage bar chart is read afterwards.
        waitFor(() -> chart(page, R.id.sleepDayFragment_lineChart) != null);
        // Slot 0 is the band's current day.
        BandDay night = band.getDay(0);

        String period = text(page, R.id.sleepDayFragment_textView_period);
        // sleepStart and sleepEnd are offsets from 20:00, so 20 * 60 is added and hhmm wraps past
        // midnight, e.g. an end of 700 gives 1900 minutes, which prints as 07:40.
        assertTrue(period, period.contains(hhmm(20 * 60 + night.sleepStart()))
                && period.contains(hhmm(20 * 60 + night.sleepEnd())));
        String total = text(page, R.id.sleepDayFragment_textView_chartLabel);
        // Hours and minutes each carry a space on both sides so they cannot match inside a longer
        // number; e.g. 430 minutes needs " 7 " and " 10 ".
        assertTrue(total, total.contains(" " + night.totalSleepMinutes() / 60 + " ")
                && total.contains(" " + night.totalSleepMinutes() % 60 + " "));
        String texts = AppStart.texts(page);
        // Stage 1 appears as hours and minutes and stage 3 as minutes only; e.g. 95 minutes of
        // stage 1 reads "1 <hours unit> 35".
        assertTrue(texts, texts.contains(night.sleepMinutes(1) / 60 + " " + app.getString(R.string.unit_hours) + " "
                + night.sleepMinutes(1) % 60) && texts.contains(night.sleepMinutes(3) + " " + app.getString(R.string.unit_minutes)));
        IDataSet<?> stages = chart(page, R.id.sleepDayFragment_barChart);
        // One bar entry per minute: 960 minutes is 16 hours, from 20:00 to 12:00 the next day.
        assertEquals(960, stages.getEntryCount());
        int deep = 0;
        for (int i = 0; i < 960; i++) {
            // Entries of sleep type 1 are counted and must equal the band's stage-1 minutes.
            if (((SleepStatusBarEntry) stages.getEntryForIndex(i)).getSleepType() == 1) deep++;
        }
        assertEquals(night.sleepMinutes(1), deep);
        // Heart-rate line: 96 quarter hours from 20:00; slot 16 is 0:00-0:15 of the day.
        IDataSet<?> hr = chart(page, R.id.sleepDayFragment_lineChart);
        // 96 quarter hours make 24 hours.
        assertEquals(96, hr.getEntryCount());
        // Slot 16 lies 16 * 15 = 240 minutes after 20:00, at midnight; the two samples are
        // averaged and rounded, e.g. 61 and 64 give 62.5, then 63.
        assertEquals(Math.round((night.heart[0] + night.heart[1]) / 2f), hr.getEntryForIndex(16).getY(), 0f);
    }

    @Test
    public void sleepMonthSumsTheBandsNights() {
        Activity main = startWithBand();
        // Opening the day page first puts SleepFragment on screen, and that fragment holds the
        // slice radio buttons used to switch to the month page.
        openHomeRow(main, 3, NewSleepDayFragment.class);
        fragment((FragmentActivity) main, SleepFragment.class).getView()
                .findViewById(R.id.sliceView_radioButton_month).performClick();
        View page = fragment((FragmentActivity) main, NewSleepMonthFragment.class).getView();
        waitFor(() -> chart(page, R.id.sleepIntervalFragment_barChart) != null);

        Calendar today = Calendar.getInstance();
        int total = 0, deep = 0;
        IDataSet<?> hours = chart(page, R.id.sleepIntervalFragment_barChart);
        // One bar per day of the current month, e.g. 30 entries in a 30-day month.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH), hours.getEntryCount());
        for (int slot = 0; slot < 3; slot++) {
            BandDay d = band.getDay(slot);
            // The band's months are 1-based while Calendar.MONTH is 0-based, hence the +1; early
            // in a month, slots 1 and 2 can fall in the previous month and are skipped.
            if (d.month != today.get(Calendar.MONTH) + 1) continue;
            total += d.totalSleepMinutes();
            deep += d.sleepMinutes(1);
            // A bar holds hours with one decimal: minutes / 6 gives tenths of an hour, rounded,
            // then / 10; e.g. 437 minutes gives 72.8, then 73, then 7.3.
            assertEquals(Math.round(d.totalSleepMinutes() / 6f) / 10f, hours.getEntryForIndex(d.day - 1).getY(), 0f);
        }
        // The average divides by the days of the month elapsed so far, today included.
        int days = today.get(Calendar.DAY_OF_MONTH);
        String texts = AppStart.texts(page);
        String h = app.getString(R.string.unit_hours);
        // total / days is integer division done before / 60f, e.g. 1300 minutes over 3 days gives
        // 433, then "7.2"; Locale.ENGLISH fixes the decimal point.
        assertTrue(texts, texts.contains(String.format(Locale.ENGLISH, "%.1f %s", total / 60f, h))
                && texts.contains(String.format(Locale.ENGLISH, "%.1f %s/", total / days / 60f, h))
                && texts.contains(String.format(Locale.ENGLISH, "%.1f %s", deep / 60f, h)));
    }

    @Test
    public void heartRateDayShowsTheBandsDay() {
        Activity main = startWithBand();
        // Row 1 opens the heart-rate day page.
        View page = openHomeRow(main, 1, HeartRateFragment.class).getView();
        waitFor(() -> chart(page, R.id.heartRateFragment_lineChart) != null);
        BandDay day = band.getDay(0);

        String bpm = " " + app.getString(R.string.unit_bpm);
        // The highest value is followed by " (" and further text, so only the start is compared.
        assertTrue(text(page, R.id.heartRateFragment_textView_highest).startsWith(day.highestHeart() + bpm + " ("));
        assertEquals(day.lowestHeart() + bpm, text(page, R.id.heartRateFragment_textView_lowest));
        assertEquals(day.averHeart() + bpm, text(page, R.id.heartRateFragment_textView_average));
        IDataSet<?> line = chart(page, R.id.heartRateFragment_lineChart);
        // 144 entries, and the entry at each index mirrors the band's sample at the same index;
        // index 100 is checked as a sample.
        assertEquals(144, line.getEntryCount());
        assertEquals(day.heart[100], line.getEntryForIndex(100).getY(), 0f);
    }

    @Test
    public void heartRateMeasuredNowComesBackFromTheBand() {
        Activity main = startWithBand();
        View hrPage = openHomeRow(main, 1, HeartRateFragment.class).getView();
        // The detection button on the heart-rate page opens DetectionFragment.
        hrPage.findViewById(R.id.heartRateFragment_button_detection).performClick();
        AppStart.idle(2);
        DetectionFragment detection = fragment((FragmentActivity) main, DetectionFragment.class);
        assertNotNull(detection);
        View page = detection.getView();
        // Point count before measuring; entries returns 0 while the chart has no data yet.
        int before = entries(page, R.id.heartRateFragment_lineChart);

        page.findViewById(R.id.button_detection_heart).performClick();
        // Right after the tap the button shows the measuring label; it switches back to its idle
        // label only once the result has arrived.
        assertEquals(app.getString(R.string.detection_measuring), text(page, R.id.button_detection_heart));
        // Waits for exactly one recorded measurement on the band and exactly one new chart point
        // on the page.
        waitFor(() -> band.getHeartMeasures().size() == 1 && entries(page, R.id.heartRateFragment_lineChart) == before + 1);
        int[] m = band.getHeartMeasures().get(0);
        String latest = text(page, R.id.detection_heartrate_pressure);
        // Fields as used here: m[1]-m[2] is the date, m[3]:m[4] the time with minutes padded to
        // two digits, m[5] the rate; e.g. {_, 3, 14, 9, 5, 72} must end ":72bpm (3-14 9:05)".
        assertTrue(latest, latest.endsWith(":" + m[5] + "bpm (" + m[1] + "-" + m[2] + " " + m[3] + ":" + String.format(Locale.ENGLISH, "%02d", m[4]) + ")"));
        // The new point is appended at index before, the old count.
        assertEquals(m[5], chart(page, R.id.heartRateFragment_lineChart).getEntryForIndex(before).getY(), 0f);
        assertEquals(app.getString(R.string.detection_blood_heart), text(page, R.id.button_detection_heart));

        int bloodBefore = entries(page, R.id.bloodDetectionFragment_lineChart);
        page.findViewById(R.id.button_detection_blood).performClick();
        // Same pattern for blood pressure, on its own chart and its own list of band measurements.
        waitFor(() -> band.getBloodMeasures().size() == 1 && entries(page, R.id.bloodDetectionFragment_lineChart) == bloodBefore + 1);
        int[] b = band.getBloodMeasures().get(0);
        String blood = text(page, R.id.detection_blood_pressure);
        // b[5] and b[6] appear as "b5/b6mmHg ("; only b[5] is compared with the chart.
        assertTrue(blood, blood.contains(":" + b[5] + "/" + b[6] + "mmHg ("));
        assertEquals(b[5], chart(page, R.id.bloodDetectionFragment_lineChart).getEntryForIndex(bloodBefore).getY(), 0f);
    }

    @Test
    public void heartRateDayShowsTheWatchsDay() {
        // Date key used for the S_DataManager lookups below.
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        // Records a device as connected before launch; this test then waits on S_DataManager
        // rather than the UART binder for today's heart details.
        BHDataManager.getInstance().deviceInfoExtension.onDeviceConnected(app, "K6", "C0:FF:EE:65:43:21");
        Activity main = AppStart.launch();
        waitFor(() -> S_DataManager.getInstance().getHeartDeatils(today) != null);
        View page = openHomeRow(main, 1, HeartRateFragment.class).getView();
        waitFor(() -> chart(page, R.id.heartRateFragment_lineChart) != null);

        HeartDeatils day = S_DataManager.getInstance().getHeartDeatils(today);
        // Makes sure real samples arrived before the texts are compared.
        assertTrue(day.highestHeart > 0);
        assertTrue(text(page, R.id.heartRateFragment_textView_highest).startsWith(day.highestHeart + " "));
        assertEquals(day.lowestHeart + " " + app.getString(R.string.unit_bpm), text(page, R.id.heartRateFragment_textView_lowest));
        int samples = 0;
        // Only positive samples are counted, and the chart must hold exactly that many points.
        for (int h : day.getStaticHearts()) if (h > 0) samples++;
        assertEquals(samples, chart(page, R.id.heartRateFragment_lineChart).getEntryCount());
    }

    // ********************************* helpers ***************************************************

    /** The app starts and pairs the stand-in band from the search screen; returns once the band's days are stored. */
    private Activity startWithBand() {
        // Kept in the field so the tests can read its days and end() can shut it down.
        band = new StandInBand();
        Activity main = AppStart.launchPaired(StandInBandGatt.attach(band));
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(app);
        // Two days before today; once its exercise row is stored, the test treats all three band
        // days (slots 0 to 2) as synced.
        String oldest = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis() - 2 * 86400000L);
        waitFor(() -> BHUartBinder.getInstance().isConnected()
                && db.hasSportInfo(oldest, BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE));
        return main;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The label "condition" is passed on to AppStart.waitFor along with the condition.
        AppStart.waitFor("condition", condition);
    }

    /** Taps a row of the Home tab's table and returns the page of the given type it opened. */
    private <T extends Fragment> T openHomeRow(Activity main, int row, Class<T> page) {
        // Found through the nested search, so the Home fragment can sit inside child fragment
        // managers.
        BHSportsFragment home = fragment((FragmentActivity) main, BHSportsFragment.class);
        UITableView table = home.getView().findViewById(R.id.sports_tableView);
        // The row is scrolled into view before its cell is requested from the table.
        table.scrollToPosition(row);  // the user scrolls to the row
        AppStart.idle(1);
        // Section 0, at the given row.
        table.cellForRowAtIndexPath(new NSIndexPath(0, row)).performClick();
        AppStart.idle(2);
        T found = fragment((FragmentActivity) main, page);
        // Fails with the page's class name when the tap did not add that page.
        assertNotNull(page.getSimpleName(), found);
        return found;
    }

    /**
     * Not private, so other classes in the package can use the lookup.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Depth-first: each fragment is checked, then its children, before the next sibling; the
        // first added match wins, and null comes back when there is none.
        for (Fragment f : fm.getFragments()) {
            // A fragment that is not added is not returned, but its children are still searched.
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T found = fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String hhmm(int minuteOfDay) {
        // minuteOfDay can exceed a day; / 60 % 24 wraps the hour, e.g. 1500 gives 01:00.
        return String.format(Locale.ENGLISH, "%02d:%02d", minuteOfDay / 60 % 24, minuteOfDay % 60);
    }

    private static int entries(View root, int id) {
        IDataSet<?> set = chart(root, id);
        // A chart without data counts as 0 entries, so this can run before the page has loaded.
        return set == null ? 0 : set.getEntryCount();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first data set of a chart, null while it has none. */
    private static IDataSet<?> chart(View root, int id) {
        Chart<?> chart = root.findViewById(id);
        // Returns null both while no data is set and while the data has no sets, so waitFor can
        // poll it until the page fills the chart.
        return chart.getData() == null || chart.getData().getDataSetCount() == 0 ? null
                : chart.getData().getDataSetByIndex(0);
    }
}
