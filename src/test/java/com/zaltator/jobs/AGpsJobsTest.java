package com.zaltator.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.boAt.wearables.R;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.tabbar.TabBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J17: the A-GPS tab (runs, runs from the watch, history, settings, weather). */
@RunWith(RobolectricTestRunner.class)
public class AGpsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final StandInBand band = new StandInBand();
    private View screen;

    @After
    public void end() {
        AGpsFragment.flag = 0;
        S_Tools.is_S_OR_Z = false;
        band.shutdown();
    }

    @Test
    public void runFromTheAGpsTabIsTrackedToldToTheBandAndSaved() {
        openAGpsTab();
        int before = new AGpsSqlHelper(app).queryTracks().size();
        screen.findViewById(R.id.agps_btn_recording).performClick();
        AppStart.idle(1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // running
        waitFor(band::isAgpsOpen);
        assertEquals(7, band.getAgpsSportType());
        assertEquals(app.getString(R.string.exercise_running), text(R.id.sport_type));

        feedFixes(4);
        assertEquals("0.17", text(R.id.agps_tv_distance_value));
        assertEquals("10.8", text(R.id.agps_tv_speed_value));
        assertNotEquals("00:00:00", text(R.id.agps_tv_time_value));
        assertEquals(4, AppStart.find(screen, MapViewCompat.class).getTrackPoints().size());

        // Long press, held through the countdown: the run stops and the band is told.
        View recording = screen.findViewById(R.id.agps_btn_recording);
        long down = SystemClock.uptimeMillis();
        recording.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.idle(5);
        waitFor(() -> !band.isAgpsOpen());
        tapInDialog(app.getString(R.string.btn_save));
        AppStart.idle(2);
        assertEquals(before + 1, new AGpsSqlHelper(app).queryTracks().size());
        assertEquals(0, AGpsFragment.flag);
    }

    // ------------------------------------------------------------------------------------------

    private Activity openAGpsTab() {
        UserDefaults.setGuideFirst(false, app);
        S_Tools.is_S_OR_Z = true;   // the paired band is of the protocol family (as SearchFragment leaves it)
        Activity main = AppStart.launch(band, true);
        waitFor(() -> BHUartBinder.getInstance().isConnected());
        screen = main.getWindow().getDecorView();
        AppStart.find(screen, TabBar.class).selectTab(1);
        AppStart.idle(2);
        return main;
    }

    /** Fixes 55.6 m apart going north, 2 s apart, at 3 m/s. */
    private void feedFixes(int count) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2 + i * 0.0005);
            fix.setLongitude(121.4);
            fix.setSpeed(3f);
            fix.setAccuracy(5f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            AppStart.idle(2);
        }
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = findText(dialog.getWindow().getDecorView(), label);
        if (button == null) throw new AssertionError("no " + label + " in " + AppStart.texts(dialog.getWindow().getDecorView()));
        button.performClick();
    }

    private static View findText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            AppStart.idle(1);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
