/*
 * Runs the A-GPS tab end to end against a StandInBand linked through StandInBandGatt: a run
 * recorded from the tab, a run opened and stopped by the band, the run history, the map-source
 * setting and the weather from StandInWeatherServer. Each test launches the app paired, drives the
 * UI with clicks, raw touch events and simulated location fixes, then checks both the screen and
 * what the band or the track database received. The band, the binder connection and several static
 * flags outlive a test, so the @After method resets them in a fixed order. The helpers at the end
 * find views by type or text and wait on conditions through AppStart.
 */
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
import com.zaltator.app.assets.Units;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.protocol.util.DeviceInfoBean;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.data.AgpsTrackPoint;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.protocol.features.weather.WeatherDefaults;
import com.zaltator.stubs.weather.StandInWeatherServer;
import com.github.mikephil.charting.charts.LineChart;
import android.widget.EditText;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import java.util.List;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import com.zaltator.app.features.agps.views.MapViewCompat;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.tabbar.TabBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J17: the A-GPS tab (runs, runs from the watch, history, settings, weather). */
@RunWith(RobolectricTestRunner.class)
public class AGpsJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final StandInBand band = new StandInBand();
    /**
     * The GATT link wired to this test's band; startPaired hands it to the app.
     */
    private final StandInBandGatt link = StandInBandGatt.attach(band);
    /**
     * Decor view of the launched activity; text() and the view lookups search it.
     */
    private View screen;
    private Activity main;

    @After
    public void end() {
        // The app is ended before the band and binder are reset.
        AppStart.end();
        // The flag is static and reads 1 while a run is recording, so a test that ends mid-run
        // would otherwise hand it on set.
        AGpsFragment.flag = 0;
        // The binder outlives the test: leave no band connected for the next one (the band is
        // switched off first, so the app's reconnect gets no handshake).
        band.shutdown();
        if (BHUartBinder.getInstance().isConnected()) BHUartBinder.getInstance().disconnect();
        // Blocks until the binder reports no connection, so the next test's pairing starts from
        // nothing.
        AppStart.waitFor("the band disconnected", () -> !BHUartBinder.getInstance().isConnected());
        // Static switch returned to its default for the following tests.
        S_Tools.is_S_OR_Z = false;
    }

    @Test
    public void runFromTheAGpsTabIsTrackedToldToTheBandAndSaved() {
        openAGpsTab();
        // Counted before recording, because the shared track database may already hold runs from
        // other tests.
        int before = new AGpsSqlHelper(app).queryTracks().size();
        screen.findViewById(R.id.agps_btn_recording).performClick();
        AppStart.idle(1);
        // Picks the first entry of the sport-type dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);   // running
        waitFor(band::isAgpsOpen);
        // The band must have been told of the open run, with type 7 for the running choice.
        assertEquals(7, band.getAgpsSportType());
        assertEquals(app.getString(R.string.exercise_running), text(R.id.sport_type));

        // Four fixes 0.0005 degrees of latitude apart make three gaps of about 55.6 m, 166.8 m in
        // all, shown as 0.17 km; 3 m/s shows as 10.8 km/h (3 × 3.6).
        feedFixes(4);
        assertEquals("0.17", text(R.id.agps_tv_distance_value));
        assertEquals("10.8", text(R.id.agps_tv_speed_value));
        // The run's time: the chronometer counts from the run's start (about 8 s of fixes).
        long shown = SystemClock.elapsedRealtime() - ((Chronometer) screen.findViewById(R.id.agps_tv_time_value)).getBase();
        // The 8 to under 12 s window leaves headroom for idling around the first and last fixes.
        assertTrue(String.valueOf(shown), shown >= 8000 && shown < 12000);
        // Every fed fix became one point on the map.
        assertEquals(4, AppStart.find(page(), MapViewCompat.class).getTrackPoints().size());

        // Long press, held through the countdown: the run stops and the band is told.
        View recording = screen.findViewById(R.id.agps_btn_recording);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent and no ACTION_UP, so the press stays held while the test idles
        // through the countdown.
        recording.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.idle(5);
        waitFor(() -> !band.isAgpsOpen());
        // The save dialog appears once the run has stopped; saving must add exactly one row.
        tapInDialog(app.getString(R.string.btn_save));
        AppStart.idle(2);
        assertEquals(before + 1, new AGpsSqlHelper(app).queryTracks().size());
        assertEquals(0, AGpsFragment.flag);
        // The run's result is shown, and the voice told the end of the run.
        assertEquals(app.getString(R.string.exercise_running), text(R.id.agps_result_tv_title));
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // Only the start of the spoken text is checked: 0 minutes and the same 0.17 km as on
        // screen.
        assertTrue(spoken, spoken.startsWith("Workout finished: 0 minutes, 0.17 kilometres"));
    }

    @Test
    public void runRequestedByTheWatchIsConfirmedStartedAndStopped() {
        // Guide flag cleared before launch, as openAGpsTab also does.
        UserDefaults.setGuideFirst(false, app);
        startPaired();
        screen = main.getWindow().getDecorView();
        // The band asks the phone to open a run, and the app asks for confirmation in an action
        // sheet.
        band.pushGpsRequest(StandInBand.GPS_REQUEST_OPEN, 119);
        waitForSheet();
        tapInDialog(app.getString(R.string.btn_sure));
        // The band must receive reply 0 for the accepted open request; the stop later gets reply
        // 1.
        waitFor(() -> band.getGpsReply() == 0);
        AppStart.idle(1);
        // The run the band opened shows as walking, with the record button selected and the flag
        // at 1.
        assertEquals(app.getString(R.string.exercise_walking), text(R.id.sport_type));
        assertTrue(screen.findViewById(R.id.agps_btn_recording).isSelected());
        assertEquals(1, AGpsFragment.flag);

        pause(1500);   // the open reply's command completes after 1 s (real time)
        band.pushGpsRequest(StandInBand.GPS_REQUEST_STOP, 119);
        waitFor(() -> band.getGpsReply() == 1);
        AppStart.idle(1);
        // Stopped from the band: the button is deselected and the flag is back to 0.
        assertFalse(screen.findViewById(R.id.agps_btn_recording).isSelected());
        assertEquals(0, AGpsFragment.flag);
    }

    @Test
    public void historyListsOpensRenamesAndDeletesRuns() {
        AGpsSqlHelper sql = new AGpsSqlHelper(app);
        // Emptied first, so the two runs saved below are the only ones the list can show.
        sql.clearTable();
        long start = System.currentTimeMillis() - 3_600_000;
        // The second run starts ten minutes (600,000 ms) after the first; both carry the four
        // points that track() builds.
        sql.saveTrack(track(start, 9));
        sql.saveTrack(track(start + 600_000, 7));
        openAGpsTab();
        screen.findViewById(R.id.agps_btn_history).performClick();
        AppStart.idle(2);
        UITableView table = AppStart.find(page(), UITableView.class);
        assertEquals(2, cells(table));
        String list = AppStart.texts(table);
        // Each saved run's sport name must appear in the list.
        assertTrue(list, list.contains(app.getString(R.string.exercise_climbing)) && list.contains(app.getString(R.string.exercise_running)));

        // Open the first run: its result with the speed chart and the track.
        UITableViewCell first = firstCell(table);
        first.performClick();
        AppStart.idle(2);
        // The opened run's map holds the four stored points.
        assertEquals(4, AppStart.find(page(), MapViewCompat.class).getTrackPoints().size());
        LineChart chart = AppStart.find(page(), LineChart.class);
        // The speed chart must hold at least one entry.
        assertTrue(chart.getData() != null && chart.getData().getEntryCount() > 0);
        // Back to the history list so the swipe actions can be used.
        main.onBackPressed();
        AppStart.idle(2);

        // Rename through the swipe action and the remark editor.
        swipe(firstCell(table));
        // The swipe actions sit beside the cell inside its parent row, so the rename label is
        // searched there.
        findText((View) firstCell(table).getParent(), app.getString(R.string.agps_record_rename)).performClick();
        AppStart.idle(1);
        // The remark editor is the first EditText in the latest dialog.
        EditText editor = AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        editor.setText("Morning loop");
        tapInDialog(app.getString(R.string.btn_save));
        AppStart.idle(1);
        assertTrue(AppStart.texts(table).contains("Morning loop"));

        // Delete the other one.
        UITableViewCell second = AppStart.find(table.getChildAt(table.getChildCount() - 1), UITableViewCell.class);
        swipe(second);
        findText((View) second.getParent(), app.getString(R.string.btn_delete)).performClick();
        AppStart.idle(1);
        // Deleting asks for confirmation first.
        tapInDialog(app.getString(R.string.btn_sure));
        AppStart.idle(1);
        List<AgpsTrack> left = sql.queryTracks();
        assertEquals(1, left.size());
        // The row left is the renamed one, which proves the delete hit the other run.
        assertEquals("Morning loop", left.get(0).name);
        assertEquals(1, cells(table));
    }

    @Test
    public void settingsStoreTheMapSource() {
        // Starts from source 0, so the tap on the first settings row must move it to 1.
        AGpsUserDefaults.setMapSource(0, app);
        openAGpsTab();
        screen.findViewById(R.id.agps_btn_settings).performClick();
        AppStart.idle(2);
        UITableView table = AppStart.find(page(), UITableView.class);
        firstCell(table).performClick();
        AppStart.idle(1);
        assertEquals(1, AGpsUserDefaults.getMapSource(app));
        main.onBackPressed();
        AppStart.idle(2);
        // Back on the tab, the map view has taken the stored source.
        assertEquals(1, AppStart.find(page(), MapViewCompat.class).getMapSource());
    }

    @Test
    public void weatherIsQueriedStoredSentToTheBandAndShownInTheHeader() throws Exception {
        // Weather server for this test only; the finally block stops it and clears its property so
        // later tests do not reach it.
        StandInWeatherServer server = StandInWeatherServer.start(0);
        // A phone with a location, so the app's one-shot request at the service's start gets it.
        AppStart.gps(31.2, 121.4);
        try {
            UserDefaults.setGuideFirst(false, app);
            startPaired();
            screen = main.getWindow().getDecorView();
            // The band must get both the current weather and the 24-hour forecast.
            waitFor(() -> band.getWeather() != null && band.getWeather24Hour() != null);
            // The server saw the phone's latitude, within 0.01.
            assertEquals(31.2, server.getLastLatitude(), 0.01);
            // The header shows weather only for a band that reports the weather function.
            waitFor(() -> DeviceInfoBean.deviceInfoExtension != null && AppUtils.isFunction(DeviceInfoBean.deviceInfoExtension.getDeviceVersionHigh(), 6));
            AppStart.find(screen, TabBar.class).selectTab(1);
            AppStart.idle(2);
            // The temperature the app stored; the header must show the same value with the unit
            // suffix.
            int temp = WeatherDefaults.getTemperature(app);
            // The current hour's row (the next one from half past on).
            int[][] hourly = StandInWeatherServer.weatherAt(31.2, 121.4, System.currentTimeMillis()).hourly;
            // Column 1 of the first or second hourly row, depending on the minute.
            assertTrue(String.valueOf(temp), temp == hourly[0][1] || temp == hourly[1][1]);
            assertEquals(temp + Units.temperature(), text(R.id.agps_tv_weatherTemp));
        } finally {
            server.stop();
            System.clearProperty(WeatherDefaults.PROPERTY_WEATHER_SERVER);
        }
    }

    // ------------------------------------------------------------------------------------------

    private static AgpsTrack track(long start, int sportType) {
        // Four points one minute apart, each 0.001 degrees of latitude (about 111 m) north of the
        // last, with speeds rising from 2 to 5 m/s; the point values 0, 111, 111, 111 add up to
        // the 333 set as distance below.
        AgpsTrack track = new AgpsTrack(sportType);
        track.startTime = start;
        for (int i = 0; i < 4; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2 + i * 0.001);
            fix.setLongitude(121.4);
            fix.setSpeed(2f + i);
            fix.setTime(start + i * 60_000);
            track.addPoint(new AgpsTrackPoint(fix, i == 0 ? 0 : 111));
        }
        // The end time is the last fix's time, three minutes after the start.
        track.endTime = start + 180_000;
        track.distance = 333;
        return track;
    }

    private static UITableViewCell firstCell(UITableView table) {
        // The first cell that AppStart.find returns inside the table.
        return AppStart.find(table, UITableViewCell.class);
    }

    private static int cells(UITableView table) {
        // Counts only child rows that contain a cell, so other children of the table are skipped.
        int n = 0;
        for (int i = 0; i < table.getChildCount(); i++) {
            if (AppStart.find(table.getChildAt(i), UITableViewCell.class) != null) n++;
        }
        return n;
    }

    /** Drags the row to the left, uncovering its swipe actions. */
    private static void swipe(UITableViewCell cell) {
        // The touch goes to the row holding the cell, which handles the swipe.
        View row = (View) cell.getParent();
        long t = SystemClock.uptimeMillis();
        // A drag from x=300 to x=0 at a fixed y, in two moves over 150 ms, then a release.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 0, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 0, 10, 0));
        AppStart.idle(1);
    }

    /** The app started with this test's band paired from the search screen. */
    private void startPaired() {
        // Sets main; callers take screen from its window afterwards.
        main = AppStart.launchPaired(link);
        AppStart.idle(2);
    }

    /** The A-GPS tab's page (the pager keeps the other tabs' pages shown too). */
    private View page() {
        // Starts at a view only the A-GPS page holds and climbs until the next parent is the
        // ViewPager; the view reached is the page.
        View v = screen.findViewById(R.id.agps_btn_history);
        while (!(v.getParent() instanceof androidx.viewpager.widget.ViewPager)) v = (View) v.getParent();
        return v;
    }

    /** The latest dialog, once it is an ActionSheet on screen. */
    private static void waitForSheet() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionSheet && ShadowDialog.getLatestDialog().isShowing());
    }

    private Activity openAGpsTab() {
        // Guide flag cleared before launch; tab index 1 is the A-GPS tab.
        UserDefaults.setGuideFirst(false, app);
        startPaired();
        screen = main.getWindow().getDecorView();
        AppStart.find(screen, TabBar.class).selectTab(1);
        AppStart.idle(2);
        return main;
    }

    /** Fixes 55.6 m apart going north, 2 s apart, at 3 m/s. */
    private void feedFixes(int count) {
        // Fixes go through the shadow LocationManager, with the app idled after each so it handles
        // them one at a time.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            shadowOf(manager).simulateLocation(fix(i));
            AppStart.idle(2);
        }
    }

    /** A GPS fix, i * 55.6 m north of the start, at 3 m/s. */
    private static Location fix(int i) {
        // AppStart.fix builds the location; only the speed is added here.
        Location fix = AppStart.fix(31.2 + i * 0.0005, 121.4);
        fix.setSpeed(3f);
        return fix;
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // not on screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tapInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = findText(dialog.getWindow().getDecorView(), label);
        // On failure the message lists every text in the dialog, to show what was offered.
        if (button == null) throw new AssertionError("no " + label + " in " + AppStart.texts(dialog.getWindow().getDecorView()));
        button.performClick();
    }

    private static View findText(View view, String label) {
        // contentEquals compares the label with any CharSequence, styled text included.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first: the first match in child order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pause(long ms) {
        try {
            // Blocks the test thread on the wall clock; an interrupt fails the test as an
            // AssertionError.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // Every wait in this class shares the label "condition" in AppStart's failure message.
        AppStart.waitFor("condition", condition);
    }
}
