/*
 * Jobs J5-J8 of ../shared/JOBS.md, from the app's start with the stand-in band paired:
 * the Home tab's daily dashboard, the circle-menu home, and the activity day and week/month/year
 * pages, each reached by the app's own taps and checked against the band's generated days.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.ralnovan.assistant.fragment.NavigationFragment;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.fragments.exercise.ExerciseStatisticView;
import com.zaltator.app.fragments.heartrate.HeartRateFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.sleep.SleepFragment;
import com.zaltator.app.fragments.sport.SportFragment;
import com.zaltator.protocol.data.BHUserInfo;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.exercise.ExerciseDetailView;
import com.zaltator.app.widgets.CircleMenu;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.stubs.band.BandDay;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;
import com.boAt.wearables.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import ce.com.cenewbluesdk.proxy.BleFactory;
import app.ralnovan.assistant.uitableview.UITableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each test pairs the app with this instance's band through StandInBandGatt, waits on shown text
 * or stored rows rather than fixed delays, and recomputes the expected figures from the band's
 * days; native graphics mode makes Robolectric actually draw the charts and views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly built band.
     */
    private final StandInBand band = new StandInBand();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noGuide() {
        // No first-run guide.
        UserDefaults.setGuideFirst(false, app);
        // The binder outlives a test: no band of an earlier test may still be linked.
        disconnect();
        // Today's records of an earlier test must not stand in for this test's sync.
        BHDataManager.getInstance().todayTotalInfo = null;
        BHDataManager.getInstance().todayStepsInfo = null;
        BHDataManager.getInstance().todayExerciseInfo = null;
    }

    @After
    public void tearDown() {
        AppStart.end();
        disconnect();
        // Undoes the preference that the circle-menu test sets, so other tests start on the
        // default home.
        Tools.getInstance(app).putBoolean("SWITCH_HOME_PAGE_INTERFACE", false);
        // The static flag outlives the test, so it is reset to false.
        S_Tools.is_S_OR_Z = false;
        // The band is shut down last, after the app has ended and the link is down.
        band.shutdown();
    }

    // ********************************* J5 daily dashboard ***************************************

    @Test
    public void homeTabShowsTheDaySyncedFromTheBand() {
        Activity main = AppStart.launchPaired(StandInBandGatt.attach(band));
        View root = main.getWindow().getDecorView();
        BandDay today = band.getDay(0);
        // Today's step total appearing on screen is the signal that the sync has reached the
        // dashboard.
        waitFor(() -> lines(root).contains(Integer.toString(today.totalSteps())));

        // The table is scrolled before the lower rows' texts are read.
        AppStart.find(root, UITableView.class).scrollToPosition(3);
        AppStart.idle(1);
        List<String> shown = lines(root);
        int goal = BHDataManager.getInstance().userInfoExtension.getUserInfo().stepsGoal;
        // Values as the dashboard formats them: km with two decimals in the default locale, step
        // progress as a rounded percent of the goal (7345 of 10000 gives 73%), and sleep split
        // into hours and minutes.
        assertTrue(shown.toString(), shown.containsAll(List.of(
                Integer.toString(today.calories()),
                String.format(Locale.getDefault(), "%.2f", today.distanceMeters() / 1000f),
                Math.round(today.totalSteps() * 100f / goal) + "%",
                Integer.toString(today.latestHeart()),
                Integer.toString(today.exerciseMinutes()),
                Integer.toString(today.totalSleepMinutes() / 60),
                Integer.toString(today.totalSleepMinutes() % 60))));

        // The day before comes from the stored history.
        BandDay yesterday = band.getDay(1);
        String yesterdayStr = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis() - 86400000L);
        // Yesterday is read from the stored history, so the test waits for its row before moving
        // the date bar.
        waitFor(() -> BHSQLiteOpenHelper.getInstance(app).hasSportInfo(yesterdayStr, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL));
        // Tapping the DateBar's first child has to bring up yesterday's figures.
        AppStart.find(root, DateBar.class).getChildAt(0).performClick();
        waitFor(() -> lines(root).contains(Integer.toString(yesterday.totalSteps())));
        assertTrue(lines(root).contains(Integer.toString(yesterday.calories())));
    }

    // ********************************* J7 activity day ******************************************

    @Test
    public void stepsRowOpensTheDayPageWithHourlyStepsAndExercises() {
        Activity main = AppStart.launchPaired(StandInBandGatt.attach(band));
        View root = main.getWindow().getDecorView();
        BandDay today = band.getDay(0);
        waitFor(() -> lines(root).contains(Integer.toString(today.totalSteps())));

        // Row 0 opens the activity day page.
        clickRow(root, 0);
        // This page shows steps followed by the unit, unlike the dashboard's bare number.
        waitFor(() -> lines(root).contains(today.totalSteps() + " " + app.getString(R.string.unit_steps)));
        List<String> shown = lines(root);
        assertTrue(shown.toString(), shown.contains(today.calories() + " " + app.getString(R.string.unit_calorie)));

        BarChart chart = AppStart.find(root, BarChart.class);
        // 24 entries, one per hour, each compared with hourlySteps at the same index.
        waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() == 24);
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        for (int h = 0; h < 24; h++) {
            assertEquals(today.hourlySteps[h], set.getEntryForIndex(h).getY(), 0f);
        }

        ExerciseDetailView exercises = AppStart.find(root, ExerciseDetailView.class);
        // One list child per exercise of the day.
        waitFor(() -> ((ViewGroup) exercises.findViewById(R.id.exerciseDetailView_list)).getChildCount() == today.exercises.size());
        String exerciseTexts = AppStart.texts(exercises);
        for (BandDay.Exercise e : today.exercises) {
            assertTrue(exerciseTexts, exerciseTexts.contains(e.steps + " " + app.getString(R.string.unit_steps)));
        }
    }



    /** J5 on the watch branch: the stored device is reached through the watch SDK. */
    @Test
    public void watchBranchHomeTabShowsTheWatchDayLive() {
        Activity main = AppStart.launch(StandInBandGatt.attach(band), true);
        View root = main.getWindow().getDecorView();
        S_DataManager dm = S_DataManager.getInstance();
        try {
            // Waits for a connected manager with a nonzero step total and uses that total as the
            // baseline.
            waitFor(() -> dm.connectOk() && dm.getSportTotal() != null && dm.getSportTotal().getWalkSteps() > 0);
            int before = dm.getSportTotal().getWalkSteps();
            // Makes the simulated device behind the proxy walk 500 steps; the dashboard must then
            // show the baseline plus 500.
            BleFactory.getInstance().getK6Proxy().getDevice().walk(500);
            waitFor(() -> lines(root).contains(Integer.toString(before + 500)));
            AppStart.find(root, UITableView.class).scrollToPosition(3);
            AppStart.idle(1);
            // The watch's night: 400 minutes asleep.
            List<String> shown = lines(root);
            // 400 minutes is 6 hours 40 minutes, shown as "6" and "40".
            assertTrue(shown.toString(), shown.containsAll(List.of("6", "40")));
        } finally {
            // tearDown only drops the UART binder link, so this link is closed here, even when the
            // test fails.
            dm.disConnect();
            waitFor(() -> !dm.connectOk());
        }
    }

    // ********************************* J6 circle-menu home **************************************

    @Test
    public void circleMenuHomeShowsLiveTotalsAndOpensItsEntries() {
        // Switches to the circle-menu home, so the launched activity has to be MainActivity2.
        Tools.getInstance(app).putBoolean("SWITCH_HOME_PAGE_INTERFACE", true);
        FragmentActivity main = (FragmentActivity) AppStart.launchPaired(StandInBandGatt.attach(band));
        assertTrue(main instanceof MainActivity2);
        View root = main.getWindow().getDecorView();
        BandDay today = band.getDay(0);
        waitFor(() -> text(root, R.id.homeFragment_stepsItem).contains(Integer.toString(today.totalSteps())));
        assertTrue(text(root, R.id.homeFragment_calorieItem).contains(Integer.toString(today.calories())));
        assertTrue(text(root, R.id.homeFragment_heartrateItem).contains(Integer.toString(today.latestHeart())));
        assertTrue(text(root, R.id.homeFragment_distanceItem).contains(
                String.format(Locale.getDefault(), "%.2f", today.distanceMeters() / 1000f)));

        // The container holds a NavigationFragment, which pushes pages above its root fragment.
        NavigationFragment nav = (NavigationFragment) main.getSupportFragmentManager().findFragmentById(R.id.main2_container);
        // Index i is the tag of a menu entry; index 0 is never used because the loop starts at 1.
        Class<?>[] entries = {null, AGpsFragment.class, SleepFragment.class, HeartRateFragment.class,
                SettingsFragment.class, SportFragment.class, CameraFragment.class};
        for (int i = 1; i < entries.length; i++) {
            // The menu is looked up again after each pop back to the root.
            CircleMenu menu = AppStart.find(nav.getRootFragment().requireView(), CircleMenu.class);
            menu.findViewWithTag(i).performClick();
            AppStart.idle(2);
            // The tap must have put the expected page on top.
            assertTrue(i + ": " + nav.getTopFragment(), entries[i].isInstance(nav.getTopFragment()));
            nav.popToRoot(false);
            AppStart.idle(1);
        }
    }

    // ********************************* J8 activity week / month / year **************************

    @Test
    public void weekMonthAndYearPagesAddUpTheSyncedDays() {
        Activity main = AppStart.launchPaired(StandInBandGatt.attach(band));
        View root = main.getWindow().getDecorView();
        String oldest = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis() - 2 * 86400000L);
        // Waits until the row for two days ago is stored, so all three band days are in the
        // database before the interval pages read it.
        waitFor(() -> BHSQLiteOpenHelper.getInstance(app).hasSportInfo(oldest, BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE));
        // Row 2 opens SportFragment, whose radio buttons switch between week, month and year.
        clickRow(root, 2);
        BHUserInfo goals = BHDataManager.getInstance().userInfoExtension.getUserInfo();

        // Indexed by mode - 1, for modes 1 to 3 (week, month, year) as pageOf expects.
        int[] pages = {R.id.sliceView_radioButton_week, R.id.sliceView_radioButton_month, R.id.sliceView_radioButton_year};
        for (int mode = 1; mode <= 3; mode++) {
            ((RadioButton) root.findViewById(pages[mode - 1])).performClick();
            AppStart.idle(1);
            View page = pageOf(root, mode);
            DateBar bar = page.findViewById(R.id.sportIntervalFragment_dateBar);
            // Period start is taken from the page's own DateBar, and band days before it are left
            // out.
            long start = mode == 1 ? bar.getSelectedWeek().getStartDate().getTime()
                    : mode == 2 ? bar.getSelectedMonth().getTime() : bar.getSelectedYear().getTime();
            int steps = 0, achieved = 0;
            float km = 0;
            Map<Integer, Integer> modes = new TreeMap<>();
            for (int slot = 0; slot < 3; slot++) {
                BandDay d = band.getDay(slot);
                // E.g. when the period began yesterday, slot 2 (two days ago) is skipped and only
                // slots 0 and 1 are summed.
                if (dayStart(d) < start) continue;
                steps += d.totalSteps();
                km += d.distanceMeters() / 1000f;
                // A day counts as achieved when its calories reach the calorie goal.
                if (d.calories() >= goals.caloriesGoal) achieved++;
                for (BandDay.Exercise e : d.exercises) modes.merge(e.mode, 1, Integer::sum);
            }
            final String total = steps + " " + app.getString(R.string.unit_steps);
            waitFor(() -> text(page, R.id.sportIntervalFragment_averageItem_step).contains(total));
            // Trophies are whole step goals reached: 23000 steps with a 10000 goal shows "X 2".
            assertEquals("X " + steps / goals.stepsGoal, text(page, R.id.sportIntervalFragment_tv_trophies));
            BarChart chart = page.findViewById(R.id.sportIntervalFragment_barChart);
            // The bars must add up to the total km within 0.01, which allows for float rounding.
            assertEquals(km, sumY(chart), 0.01f);
            // Exercise statistics count the modes of the app's table: the band's runs (7) are in
            // it, its walks (1) are not.
            ListView statistics = page.findViewById(R.id.sportIntervalFragment_listView_statistic);
            // Zero when no run fell in the period.
            int runs = modes.getOrDefault(7, 0);
            waitFor(() -> statisticCount(statistics) == runs);
            if (mode == 1) {
                // Week: days up to today count, a day without a record with zeros.
                int days = (int) ((dayStart(band.getDay(0)) - start) / 86400000L) + 1;
                assertTrue(text(page, R.id.sportIntervalFragment_averageItem_step).contains(
                        steps / days + " " + app.getString(R.string.unit_steps) + "/"));
                // E.g. 2 achieved of 3 days gives 66%, and the stars are rate / 20 capped at 5,
                // here 3.
                int rate = (int) (achieved * 100f / days);
                assertEquals(rate + "%", text(page, R.id.sportIntervalFragment_tv_sportCR));
                RatingBar stars = page.findViewById(R.id.sportIntervalFragment_ratingBar_grade);
                assertEquals(Math.min(5, rate / 20), stars.getRating(), 0f);
            }
        }
    }

    // ********************************* helpers **************************************************

    /** The shown page of SportFragment's pager for a mode (1 week, 2 month, 3 year). */
    private static View pageOf(View root, int mode) {
        ViewPager pager = root.findViewById(R.id.sportFragment_viewPager);
        // The radio tap must have moved the pager to the item equal to the mode.
        assertEquals(mode, pager.getCurrentItem());
        // ViewPager also keeps neighbouring pages as children, so the page is chosen by its
        // DateBar's mode rather than by position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            DateBar bar = child.findViewById(R.id.sportIntervalFragment_dateBar);
            if (bar != null && bar.getMode() == mode) return child;
        }
        throw new AssertionError("no page of mode " + mode);
    }

    private static long dayStart(BandDay d) {
        Calendar c = Calendar.getInstance();
        // clear() unsets the time fields, so the result is local midnight of the band's day,
        // comparable with the DateBar's start.
        c.clear();
        // BandDay months are 1-based; Calendar's months are 0-based.
        c.set(d.year, d.month - 1, d.day);
        return c.getTimeInMillis();
    }

    private static int statisticCount(ListView list) {
        int count = 0;
        // Each row carries a count, and the sum across rows is compared with the band's runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            count += ((ExerciseStatisticView.ItemData) list.getAdapter().getItem(i)).count;
        return count;
    }

    private static float sumY(BarChart chart) {
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        float sum = 0;
        for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        return sum;
    }

    private static String text(View root, int id) {
        // All texts under the view are joined and trimmed, so compound items can be matched with
        // contains.
        return AppStart.texts(root.findViewById(id)).trim();
    }

    private static void disconnect() {
        // Returns at once when no link is up; otherwise waits until the binder reports the
        // disconnect.
        if (BHUartBinder.getInstance().isConnected()) {
            BHUartBinder.getInstance().disconnect();
            waitFor(() -> !BHUartBinder.getInstance().isConnected());
        }
    }

    private static void clickRow(View root, int row) {
        UITableView table = AppStart.find(root, UITableView.class);
        // The cell is tapped without scrolling, so only rows already on screen can be used (rows 0
        // and 2 here).
        table.cellForRowAtIndexPath(new NSIndexPath(0, row)).performClick();
        AppStart.idle(2);
    }

    private static void waitFor(BooleanSupplier condition) {
        AppStart.waitFor("condition", condition);
    }

    /** Trimmed texts of the shown views. */
    private static List<String> lines(View root) {
        List<String> lines = new ArrayList<>();
        // Each line is trimmed, so a whole value must equal a line: "73" does not match "173".
        for (String line : AppStart.texts(root).split("\n")) lines.add(line.trim());
        return lines;
    }
}
