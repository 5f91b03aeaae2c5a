package com.zaltator.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.boAt.wearables.R;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.data.BHAlarmsInfo;
import com.zaltator.protocol.data.BHDrinkInfo;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.manager.BHRingSet;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.zaltator.protocol.s.setting.AlarmSetting;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ce.com.cenewbluesdk.proxy.BleFactory;
import ce.com.cenewbluesdk.standin.StandInWatch;

import java.io.File;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.fragment.TabViewController;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J27: the Settings tab's editors, from the app's start to what the band (or watch) keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsJobsTest {

    /**
     * Robolectric's application context, used for string lookups, UserDefaults and the content
     * resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created by each test; it stays null if a test fails before creating it, which is why end()
     * checks for null.
     */
    private StandInBand band;
    /**
     * The launched activity; every view search starts from its decor view.
     */
    private Activity main;

    @After
    public void end() {
        // The app is stopped first, then its links are taken down, then the band is shut down.
        AppStart.end();
        // The band's link goes down as on leaving the app, so no later start finds it "connected".
        if (S_Tools.is_S_OR_Z) {
            // Only the S/Z branch keeps a BHUartBinder link, so only that branch disconnects it
            // and waits for isConnected to turn false.
            BHUartBinder.getInstance().disconnect();
            waitFor(() -> !BHUartBinder.getInstance().isConnected());
        }
        S_DataManager.getInstance().disConnect();
        // The flag is static, so it is put back to false here, or a watch-branch test could run
        // with a band test's value.
        S_Tools.is_S_OR_Z = false;
        if (band != null) band.shutdown();
    }

    /**
     * Units, raise to wake and drink reminder are edited on one screen and only sent when the
     * screen is left and Save is confirmed.
     */
    @Test
    public void deviceSettingsEditedAndSavedToBandOnLeave() {
        startWithBand();
        open(R.id.relDevice);
        // Units: the selection dialog, imperial.
        pickUnits(1);
        // Raise to wake: switched off in its editor, saved from the title bar.
        tapRow(top(), R.string.settings_device_raise_to_wake);
        AppStart.find(top().getView(), CompoundButton.class).performClick();
        save(top());
        // Drink reminder: switched on (factory setting off).
        tapRow(top(), R.string.settings_drink_warn);
        AppStart.find(top().getView(), CompoundButton.class).performClick();
        save(top());
        // Leaving asks; Cancel keeps the screen's edits unsent, Save sends them.
        back();
        // The same dialog object is used for both clicks below: Cancel first, then Save.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(1);
        // After Cancel and one idle step, the imperial bit is still clear, so Cancel sent nothing.
        assertFalse(on(BHUserInfo.SWITCH_IMPERIAL));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> on(BHUserInfo.SWITCH_IMPERIAL));
        // Raise to wake was switched off at 105, so its bit must now be clear.
        assertFalse(on(BHUserInfo.SWITCH_ROLL_TO_LIGHT));
        // A new BHDrinkInfo carries the factory drinkSet, so this waits until the band's value
        // differs from it.
        waitFor(() -> drinkInfo().drinkSet != new BHDrinkInfo().drinkSet);
    }

    @Test
    public void sportGoalsAndStridesSavedToBandOnLeave() {
        startWithBand();
        open(R.id.relSports);
        tapRow(top(), R.string.settings_sports_running_stride);
        pick(top().getView(), 0, "100");
        save(top());
        tapRow(top(), R.string.settings_sports_steps_goal);
        pick(top().getView(), 0, "12000");
        save(top());
        // Backing out of an editor after turning its wheel keeps the old value.
        tapRow(top(), R.string.settings_sports_calorie_goal);
        pick(top().getView(), 0, "50");
        // The first back leaves the calorie editor without saving; the second leaves the sports
        // screen and raises the save question.
        back();
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> userInfo().stepsGoal == 12000);
        assertEquals(100, userInfo().runStride);
        // A fresh BHUserInfo holds the default calorie goal, so the wheel turned to 50 at 135 must
        // not have reached the band.
        assertEquals(new BHUserInfo().caloriesGoal, userInfo().caloriesGoal);
    }

    @Test
    public void stridesReachTheBandUnchangedAfterSwitchToImperial() {
        startWithBand();
        // Strides are read from the band before any change, so later asserts can compare them
        // unchanged.
        int walk = userInfo().walkStride;
        int run = userInfo().runStride;
        open(R.id.relDevice);
        pickUnits(1);
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> on(BHUserInfo.SWITCH_IMPERIAL));
        // Only the step goal changes; the strides, shown in feet and inches now, are left alone.
        open(R.id.relSports);
        tapRow(top(), R.string.settings_sports_steps_goal);
        pick(top().getView(), 0, "12000");
        save(top());
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> userInfo().stepsGoal == 12000);
        assertEquals(walk, userInfo().walkStride);
        assertEquals(run, userInfo().runStride);
    }

    /**
     * Unlike the device and sports screens, leaving the personal screen sends without a question:
     * no dialog is clicked at 185.
     */
    @Test
    public void personalInfoEditedAndSentAsUserInfoOnLeave() {
        startWithBand();
        open(R.id.relPersonal);
        tapRow(top(), R.string.settings_profile_gender);
        // Row 1 of the gender editor's own table; 187 expects gender 1 on the band.
        tapRow(AppStart.find(top().getView(), UITableView.class), 0, 1);
        save(top());
        tapRow(top(), R.string.settings_profile_height);
        pick(top().getView(), 0, "182");
        save(top());
        tapRow(top(), R.string.settings_profile_weight);
        pick(top().getView(), 0, "77");
        save(top());
        // Turning the wheel and backing out keeps the stored blood pressure reference.
        tapRow(top(), R.string.wc_profile_blood);
        pick(top().getView(), 0, "100");
        back();
        // After the blood editor is left unsaved, the personal screen must still show the saved
        // height and weight.
        String shown = AppStart.texts(top().getView());
        assertTrue(shown, shown.contains("182") && shown.contains("77"));
        back();
        waitFor(() -> userInfo().height == 182);
        assertEquals(1, userInfo().gender);
        assertEquals(77, userInfo().weight);
        // Both blood pressure bounds must still equal a fresh BHUserInfo's defaults after the
        // wheel was turned and abandoned.
        assertEquals(new BHUserInfo().bloodMin, userInfo().bloodMin);
        assertEquals(new BHUserInfo().bloodMax, userInfo().bloodMax);
    }

    // The portrait from the album: the crop screen writes its result into a new MediaStore image,
    // which has no file path; the cropped picture is saved as the portrait.
    @Test
    public void portraitFromAlbumIsCroppedAndSaved() throws Exception {
        startWithBand();
        open(R.id.relPersonal);
        tapRow(top(), R.string.wc_profile_portrait);
        // The album button sits in the chooser dialog, found by its text in the latest dialog's
        // decor view.
        tap(textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.btn_take_album)));
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The album pick is answered with a content URI, which the app hands to the crop screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppStart.idle(1);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // A 40×40 PNG is written through the content resolver into the URI that the crop intent
        // names as its output.
        try (OutputStream out = app.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result intent is empty, so the app must read the picture from the output URI it
        // chose itself.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        AppStart.idle(1);
        // A width of 40 shows the stored portrait came from the cropped image written at 206.
        assertEquals(40, BitmapFactory.decodeFile(new File(main.getFilesDir(), "portrait.jpg").getPath()).getWidth());
    }

    @Test
    public void alarmsAndSchedulesAddedEditedDeletedAndSentToBand() {
        startWithBand();
        // Alarm clocks and schedules are edited on one screen; they are sent when the screen is
        // left at 246, with no question.
        open(R.id.relAlarms);
        // A new alarm: time, label (cut to the band's 15 bytes), repeat days and vibration.
        tapRow(top(), R.string.alarm_AddClockRemind);
        setTime(7, 30);
        tapRow(top(), R.string.alarm_RemindLabel);
        label().setText("Morning run with the dog");
        tapRow(top(), R.string.alarm_Repeat);
        // Rows 1 and 5 of the repeat editor; 253 expects bits 1 and 5.
        tapRow(AppStart.find(top().getView(), UITableView.class), 0, 1);
        tapRow(AppStart.find(top().getView(), UITableView.class), 0, 5);
        save(top());
        tapRow(top(), R.string.vibration_type);
        // Wheel 1 of the vibration editor is turned to 3; 255 reads this back as the ring repeat
        // count.
        pick(top().getView(), 1, "3");
        save(top());
        // The first save closes the vibration editor; this second one saves the alarm itself.
        save(top());
        // Three more fill the band's four places; then the add row is gone (a fifth is refused).
        for (int i = 0; i < 3; i++) {
            tapRow(top(), R.string.alarm_AddClockRemind);
            // Each added alarm keeps its editor defaults and is saved straight away.
            save(top());
        }
        UITableView table = AppStart.find(top().getView(), UITableView.class);
        assertEquals(4, table.getTableViewDataSource().numberOfRowsInSection(table, 0));
        assertFalse(AppStart.texts(top().getView()).contains(app.getString(R.string.alarm_AddClockRemind)));
        // The first switched off, the last swiped away.
        ((CompoundButton) table.cellForRowAtIndexPath(new NSIndexPath(0, 0)).findViewById(R.id.alarmClockCell_switchView)).performClick();
        // Removing row 3 leaves 3 clocks, which 247 waits for.
        swipeDelete(table, new NSIndexPath(0, 3));
        // A schedule.
        tapRow(top(), R.string.alarm_AddScheduleRemind);
        tapRow(top(), R.string.alarm_RemindLabel);
        label().setText("Dentist");
        save(top());
        back();
        waitFor(() -> clocks(alarms()) == 3);
        BHAlarmsInfo onBand = alarms();
        BHAlarmsInfo.BHAlarmClockModel first = onBand.alarmClocksArray.get(0);
        assertEquals(7, first.alarmHour);
        assertEquals(30, first.alarmMinute);
        // The 24-character label is cut to its first 15 characters: "Morning run wit".
        assertEquals("Morning run wit", first.getAlarmContentString());
        // 0x7F keeps the low seven bits, which must equal 2 + 32 = 34 from the two chosen repeat
        // rows.
        assertEquals((1 << 1) | (1 << 5), first.alarmSet & 0x7F);
        assertFalse(BHAlarmSet.isAlarmEnabled(first.alarmSet));
        assertEquals(3, BHRingSet.getRingRepeatCount(first.alarmRing));
        assertTrue(BHAlarmSet.isAlarmEnabled(onBand.alarmClocksArray.get(1).alarmSet));
        assertEquals("Dentist", onBand.alarmSchedulesArray.get(0).getScheduleContentString());
    }

    /**
     * The watch branch (is_S_OR_Z false): the stored device is reached through the watch SDK, and
     * the alarms are kept as AlarmSetting rows and sent to the watch; an alarm moved to hour 0
     * gets hour 0 (LitePal's update skips default values unless setToDefault names them).
     */
    @Test
    public void watchBranchAlarmsStoredAndSentToWatchIncludingMidnight() {
        UserDefaults.setGuideFirst(false, app);
        S_Tools.is_S_OR_Z = false;
        // Here the band is only a source of the paired device's name and address; the watch SDK
        // supplies the device reached.
        band = new StandInBand();   // its name and address are what the app stores as the paired device
        main = AppStart.launch(band, true);
        StandInWatch watch = BleFactory.getInstance().getK6Proxy().getDevice();
        waitFor(() -> S_DataManager.getInstance().connectOk());
        open(R.id.relAlarms);
        tapRow(top(), R.string.alarm_AddClockRemind);
        setTime(6, 15);
        save(top());
        back();
        // Waits for both the count and the hour, so a half-applied send does not pass.
        waitFor(() -> watch.getAlarms().size() == 1 && watch.getAlarms().get(0).hour == 6);
        open(R.id.relAlarms);
        // Row 0 of the alarms table opens the existing alarm for editing instead of adding one.
        tapRow(AppStart.find(top().getView(), UITableView.class), 0, 0);
        setTime(0, 40);
        save(top());
        back();
        // The minute is waited on as the sign that the edit arrived; the hour is then checked to
        // be 0.
        waitFor(() -> watch.getAlarms().get(0).minute == 40);
        assertEquals(0, watch.getAlarms().get(0).hour);
        AlarmSetting stored = S_DataManager.getInstance().getAlarmList().get(0);
        assertEquals(0, stored.hour);
        // The edit must not have switched the alarm off.
        assertEquals(1, stored.switchState);
        // Device settings on this branch: units to imperial, saved to the watch and ReceiveSettingData.
        open(R.id.relDevice);
        pickUnits(1);
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Option 1 (imperial) shows up as metricSystem 2, both on the watch and in the received
        // settings data.
        waitFor(() -> watch.getSettings().metricSystem == 2);
        assertEquals(2, S_DataManager.getInstance().getRecSettingData().metricSystem);
        assertEquals(1, watch.getSettings().timeFormat);   // the watch's 24-hour clock stays
    }

    /** A new alarm whose minute alone is changed keeps that minute (the picker opens at the time now). */
    @Test
    public void newAlarmKeepsAChangedMinute() {
        startWithBand();
        open(R.id.relAlarms);
        // Waits until the band's alarms, read as the screen opens, have arrived, so the new alarm
        // is not overwritten by that read.
        AppStart.waitForIdleLink(band);   // the band's alarms, read as the screen opens, are in
        tapRow(top(), R.string.alarm_AddClockRemind);
        TimePicker time = AppStart.find(top().getView(), TimePicker.class);
        // Moves the minute seven places forward from whatever the picker opened with, wrapping at
        // 60: 55 becomes 2.
        int minute = (time.getMinute() + 7) % 60;
        time.setMinute(minute);
        save(top());
        back();
        waitFor(() -> clocks(alarms()) == 1);
        assertEquals(minute, alarms().alarmClocksArray.get(0).alarmMinute);
    }

    // ------------------------------------------------------------------ helpers

    /** Units row of the device settings: its selection dialog, the option chosen and saved. */
    private void pickUnits(int option) {
        tapRow(top(), R.string.settings_device_units_system);
        // The selection dialog is looked up by tag in the top screen's parent fragment manager.
        DialogFragment units = (DialogFragment) top().getParentFragmentManager().findFragmentByTag("SelectionEditorFragment");
        tapRow(AppStart.find(units.getDialog().getWindow().getDecorView(), UITableView.class), 0, option);
        // Save is found by its text in the dialog, not by position.
        button(units.getDialog().getWindow().getDecorView(), R.string.btn_save).performClick();
        AppStart.idle(1);
    }

    private void setTime(int hour, int minute) {
        // Sets the top screen's TimePicker without saving; the caller saves.
        TimePicker time = AppStart.find(top().getView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
    }

    /** The label field of the alarm or schedule editor (its table's text field). */
    private EditText label() {
        // The first EditText inside the editor's table.
        return AppStart.find(AppStart.find(top().getView(), UITableView.class), EditText.class);
    }

    private BHAlarmsInfo alarms() {
        // A fresh object is parsed on every call, so each read shows the band's current bytes.
        BHAlarmsInfo info = new BHAlarmsInfo();
        info.parseWithBytes(band.getAlarms());
        return info;
    }

    private static int clocks(BHAlarmsInfo info) {
        int n = 0;
        // Removed entries stay in the array, so only clocks that are not removed are counted.
        for (BHAlarmsInfo.BHAlarmClockModel clock : info.alarmClocksArray) if (!clock.isRemoved()) n++;
        return n;
    }

    /** Drags the row to the left, taps the revealed delete button and confirms. */
    private void swipeDelete(UITableView table, NSIndexPath indexPath) {
        // The touch events go to the cell's parent, the row that can be swiped.
        View row = (View) table.cellForRowAtIndexPath(indexPath).getParent();
        // All events share down time t and are 20 ms apart, moving left from x 300 to 0 at the
        // row's middle height.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 0, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 0, y, 0));
        AppStart.idle(1);
        // The delete button only appears after the swipe, so it is found by its text within the
        // row.
        tap(textView(row, app.getString(R.string.btn_delete)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; it returns
     * null if none matches. contentEquals compares styled text by its characters.
     */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void startWithBand() {
        UserDefaults.setGuideFirst(false, app);
        band = new StandInBand();
        main = AppStart.launchPaired(StandInBandGatt.attach(band));
    }

    private void open(int rowId) {
        View decor = main.getWindow().getDecorView();
        // Tab index 3 is selected before the row is clicked by its id.
        AppStart.find(decor, TabViewController.class).getTabBar().selectTab(3);
        AppStart.idle(1);
        decor.findViewById(rowId).performClick();
        AppStart.idle(2);
    }

    private NavigationFragment nav() {
        return find(((FragmentActivity) main).getSupportFragmentManager().getFragments());
    }

    /**
     * Depth-first search of the fragment tree for the NavigationFragment whose root is
     * SettingsFragment; it returns null if there is none.
     */
    private NavigationFragment find(java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof NavigationFragment && ((NavigationFragment) f).getRootFragment() instanceof SettingsFragment) {
                return (NavigationFragment) f;
            }
            // Only added fragments are searched further, since a fragment that is not attached has
            // no usable child manager.
            if (f.isAdded()) {
                NavigationFragment n = find(f.getChildFragmentManager().getFragments());
                if (n != null) return n;
            }
        }
        return null;
    }

    private ASFragment top() {
        // Resolved again on every call, so it follows each editor pushed or popped.
        return nav().getTopFragment();
    }

    /** The back button of the top screen: its navigation bar's, or its title bar's left one. */
    private void back() {
        ASFragment screen = top();
        // Child 1 of the title bar is used as its left button when the screen has no navigation
        // bar.
        tap(screen.getNavigationBar() != null ? screen.getNavigationBar().getBackButton()
                : AppStart.find(screen.getView(), UITitleBar.class).getChildAt(1));
    }

    /** The title bar's right button (save) of a table editor. */
    private void save(ASFragment editor) {
        // Child 2 of the title bar is its right button; it depends on the bar's child order.
        tap(AppStart.find(editor.getView(), UITitleBar.class).getChildAt(2));
    }

    private static void tap(View view) {
        // A hidden view fails the test here instead of taking a click that no user could make.
        assertTrue(view.isShown());
        view.performClick();
        AppStart.idle(2);
    }

    /** Taps the row of the screen's table that shows the title. */
    private void tapRow(ASFragment screen, int titleRes) {
        UITableView table = AppStart.find(screen.getView(), UITableView.class);
        UITableViewDataSource source = table.getTableViewDataSource();
        String title = app.getString(titleRes);
        // Scans every section and row; the first row containing a view with the title text is
        // tapped.
        for (int s = 0; s < source.numberOfSections(table); s++) {
            for (int r = 0; r < source.numberOfRowsInSection(table, s); r++) {
                View cell = table.cellForRowAtIndexPath(new NSIndexPath(s, r));
                // cellForRowAtIndexPath can return null for a row without a cell, so such rows are
                // skipped.
                if (cell != null && textView(cell, title) != null) {
                    tapRow(table, s, r);
                    return;
                }
            }
        }
        // The failure lists the texts on screen so a missing row can be diagnosed.
        throw new AssertionError("no row " + title + " in " + AppStart.texts(screen.getView()));
    }

    private void tapRow(UITableView table, int section, int row) {
        View cell = table.cellForRowAtIndexPath(new NSIndexPath(section, row));
        // A null cell means the row is not shown, so the test fails with its section and row.
        assertNotNull("row " + section + "/" + row + " not shown", cell);
        cell.performClick();
        AppStart.idle(2);
    }

    private Button button(View root, int textRes) {
        String text = app.getString(textRes);
        // Breadth-first search for a Button with the given text; it fails if none is found.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no button " + text);
    }

    /** Turns the n-th wheel of the picker in view to the option titled value, as a scroll does. */
    private void pick(View root, int wheel, String value) {
        java.util.List<NumberPicker> wheels = new java.util.ArrayList<>();
        // Wheels are numbered in the depth-first order in which they are collected.
        collect(root, wheels);
        NumberPicker picker = wheels.get(wheel);
        // The value is matched against the displayed labels, not the numbers.
        int index = java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value);
        assertTrue(value, index >= 0);
        int old = picker.getValue();
        // The label's index is offset from minValue: with minValue 0 and "100" at index 3, the
        // value becomes 3.
        picker.setValue(picker.getMinValue() + index);
        // setValue does not notify the change listener, so the listener is called by hand with the
        // old and new values, as a scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
    }

    private void collect(View v, java.util.List<NumberPicker> out) {
        // Once a NumberPicker is found, its own child views are not searched.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private BHUserInfo userInfo() {
        BHUserInfo info = new BHUserInfo();
        // Parses the band's stored user-info bytes into a fresh object on each call.
        info.parseWithBytes(band.getUserInfo());
        return info;
    }

    private BHDrinkInfo drinkInfo() {
        BHDrinkInfo info = new BHDrinkInfo();
        // Parses the band's stored drink-reminder bytes into a fresh object on each call.
        info.parseWithBytes(band.getDrinkInfo());
        return info;
    }

    private boolean on(int switchBit) {
        // True when any bit of switchBit is set in the band's functionSwitch.
        return (userInfo().functionSwitch & switchBit) != 0;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls through AppStart under the fixed label "condition".
        AppStart.waitFor("condition", condition);
    }
}
