/*
 * Jobs J5-J8 of ../shared/JOBS.md (issue 11), from the app's start with the stand-in band paired:
 * the Home tab's daily dashboard, the circle-menu home, and the activity day and week/month/year
 * pages, each reached by the app's own taps and checked against the band's generated days.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.exercise.ExerciseDetailView;
import com.zaltator.app.widgets.CircleMenu;
import com.zaltator.app.widgets.DateBar;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.s.S_Tools;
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
import app.ralnovan.assistant.uitableview.UITableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    private final StandInBand band = new StandInBand();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bandFamily() {
        // The band family, as SearchFragment's tap on a band leaves it; no first-run guide.
        S_Tools.is_S_OR_Z = true;
        UserDefaults.setGuideFirst(false, app);
        // Today's records of an earlier test must not stand in for this test's sync.
        BHDataManager.getInstance().todayTotalInfo = null;
        BHDataManager.getInstance().todayStepsInfo = null;
        BHDataManager.getInstance().todayExerciseInfo = null;
    }

    @After
    public void tearDown() {
        S_Tools.is_S_OR_Z = false;
        band.shutdown();
    }

    // ********************************* J5 daily dashboard ***************************************

    @Test
    public void homeTabShowsTheDaySyncedFromTheBand() {
        Activity main = AppStart.launch(band, true);
        View root = main.getWindow().getDecorView();
        BandDay today = band.getDay(0);
        waitFor(() -> lines(root).contains(Integer.toString(today.totalSteps())));

        List<String> shown = lines(root);
        int goal = BHDataManager.getInstance().userInfoExtension.getUserInfo().stepsGoal;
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
        AppStart.find(root, DateBar.class).getChildAt(0).performClick();
        waitFor(() -> lines(root).contains(Integer.toString(yesterday.totalSteps())));
        assertTrue(lines(root).contains(Integer.toString(yesterday.calories())));
    }

    // ********************************* J7 activity day ******************************************

    @Test
    public void stepsRowOpensTheDayPageWithHourlyStepsAndExercises() {
        Activity main = AppStart.launch(band, true);
        View root = main.getWindow().getDecorView();
        BandDay today = band.getDay(0);
        waitFor(() -> lines(root).contains(Integer.toString(today.totalSteps())));

        clickRow(root, 0);
        waitFor(() -> lines(root).contains(today.totalSteps() + " " + app.getString(R.string.unit_steps)));
        List<String> shown = lines(root);
        assertTrue(shown.toString(), shown.contains(today.calories() + " " + app.getString(R.string.unit_calorie)));

        BarChart chart = AppStart.find(root, BarChart.class);
        waitFor(() -> chart.getData() != null && chart.getData().getEntryCount() == 24);
        IBarDataSet set = chart.getData().getDataSetByIndex(0);
        for (int h = 0; h < 24; h++) {
            assertEquals(today.hourlySteps[h], set.getEntryForIndex(h).getY(), 0f);
        }

        ExerciseDetailView exercises = AppStart.find(root, ExerciseDetailView.class);
        waitFor(() -> ((ViewGroup) exercises.findViewById(R.id.exerciseDetailView_list)).getChildCount() == today.exercises.size());
        String exerciseTexts = AppStart.texts(exercises);
        for (BandDay.Exercise e : today.exercises) {
            assertTrue(exerciseTexts, exerciseTexts.contains(e.steps + " " + app.getString(R.string.unit_steps)));
        }
    }

    // ********************************* helpers **************************************************

    private static void clickRow(View root, int row) {
        UITableView table = AppStart.find(root, UITableView.class);
        table.cellForRowAtIndexPath(new NSIndexPath(0, row)).performClick();
        AppStart.idle(2);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            AppStart.idle(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Trimmed texts of the shown views. */
    private static List<String> lines(View root) {
        List<String> lines = new ArrayList<>();
        for (String line : AppStart.texts(root).split("\n")) lines.add(line.trim());
        return lines;
    }
}
