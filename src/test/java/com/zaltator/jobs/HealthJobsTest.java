package com.zaltator.jobs;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.sleep.views.NewSleepDayFragment;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.BandDay;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ralnovan.ancs.S_AncsHelper;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9-J12: sleep day, sleep week/month/year, heart rate day and measure now, from the Home tab's
 * rows with the stand-in band paired (band branch) and, once, the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StandInBand band;

    @Before
    public void noGuide() {
        UserDefaults.setGuideFirst(false, app);
    }

    @After
    public void end() {
        S_Tools.is_S_OR_Z = false;
        S_AncsHelper.is_S_OR_Z = false;
        if (band != null) band.shutdown();
    }

    @Test
    public void sleepDayShowsTheBandsNight() {
        Activity main = startWithBand();
        NewSleepDayFragment day = openHomeRow(main, 3, NewSleepDayFragment.class);
        BandDay night = band.getDay(0);
        View page = day.getView();
        waitFor(() -> chart(page, R.id.sleepDayFragment_lineChart) != null);

        String total = text(page, R.id.sleepDayFragment_textView_chartLabel);
        assertTrue(total, total.contains(" " + night.totalSleepMinutes() / 60 + " ")
                && total.contains(" " + night.totalSleepMinutes() % 60 + " "));
        assertTrue(AppStart.texts(page), AppStart.texts(page).contains(night.sleepMinutes(3) + " "));
        IDataSet<?> stages = chart(page, R.id.sleepDayFragment_barChart);
        assertEquals(960, stages.getEntryCount());
        assertEquals(1f * night.sleep[300], stages.getEntryForIndex(300).getY(), 0f);
        // Heart-rate line: 96 quarter hours from 20:00; slot 16 is 0:00-0:15 of the day.
        IDataSet<?> hr = chart(page, R.id.sleepDayFragment_lineChart);
        assertEquals(96, hr.getEntryCount());
        assertEquals(Math.round((night.heart[0] + night.heart[1]) / 2f), hr.getEntryForIndex(16).getY(), 0f);
    }

    // ********************************* helpers ***************************************************

    /** The app starts with the stand-in band paired; returns once the band's days are stored. */
    private Activity startWithBand() {
        S_Tools.is_S_OR_Z = true;
        band = new StandInBand();
        Activity main = AppStart.launch(band, true);
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(app);
        String oldest = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis() - 2 * 86400000L);
        waitFor(() -> BHUartBinder.getInstance().isConnected()
                && db.hasSportInfo(oldest, BHSQLiteOpenHelper.TABLE_SPORT_EXERCISE));
        return main;
    }

    /**
     * The band and the command queue run on real threads: lets the main looper and them run in
     * 100 ms steps until the condition holds (at most 30 s).
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Taps a row of the Home tab's table and returns the page of the given type it opened. */
    private <T extends Fragment> T openHomeRow(Activity main, int row, Class<T> page) {
        BHSportsFragment home = fragment((FragmentActivity) main, BHSportsFragment.class);
        UITableView table = home.getView().findViewById(R.id.sports_tableView);
        table.cellForRowAtIndexPath(new NSIndexPath(0, row)).performClick();
        AppStart.idle(2);
        T found = fragment((FragmentActivity) main, page);
        assertNotNull(page.getSimpleName(), found);
        return found;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T found = fragment(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first data set of a chart, null while it has none. */
    private static IDataSet<?> chart(View root, int id) {
        Chart<?> chart = root.findViewById(id);
        return chart.getData() == null || chart.getData().getDataSetCount() == 0 ? null
                : chart.getData().getDataSetByIndex(0);
    }
}
