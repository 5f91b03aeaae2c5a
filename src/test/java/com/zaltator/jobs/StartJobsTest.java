/*
 * Starts the app through AppStart.launch under Robolectric and checks what the main activity
 * shows: the four tab titles, the first start's three prompts, the dialog raised when Bluetooth
 * turns off, and when tab taps are ignored. Each test launches anew. endRun undoes each run
 * through AppStart.end and resets AGpsFragment.flag. The third test sets that static before
 * launching, and it would otherwise carry into later tests.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.boAt.wearables.R;
import com.zaltator.app.MainActivity;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.fragments.AGpsFragment;
import com.zaltator.testing.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ralnovan.assistant.fragment.TabViewController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start, from the launcher to the tab bar, with its prompts, guard and tab hold. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void endRun() {
        AppStart.end();
        // Static, so it keeps its value across tests unless reset here.
        AGpsFragment.flag = 0;
    }

    @Test
    public void startOpensTabsWithFirstStartPromptsAndGuide() {
        Activity main = AppStart.launch();
        assertTrue(main instanceof MainActivity);
        View decor = main.getWindow().getDecorView();
        String screen = AppStart.texts(decor);
        // Each tab title must appear among the texts of the shown views, and the whole screen text
        // is the failure message.
        for (int title : new int[]{R.string.main_tab_home, R.string.agps_title, R.string.supper_center, R.string.settings_title}) {
            assertTrue(screen, screen.contains(app.getString(title)));
        }
        // First start: notification access, auto-start and battery prompts, shown once.
        alertWith(R.string.turn_on_message_receiving_permissions);
        alertWith(R.string.dialog_settingSelf_starting);
        assertFalse(UserDefaults.isSettingPower(app));
        alertWith(R.string.dialog_setting_power).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One second of main-looper time lets the click's work run before the started activity is
        // checked.
        AppStart.idle(1);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // While the guide is up, tab taps are ignored; afterwards they switch the page.
        TabViewController tabs = AppStart.find(decor, TabViewController.class);
        // The guide is still on after a first start, so the tap on tab 3 leaves the pager on page
        // 0.
        tabs.getTabBar().selectTab(3);
        AppStart.idle(1);
        assertEquals(0, tabs.mViewPagerExt.getCurrentItem());
        // The guide is cleared without a relaunch, and the next tap switches the page, so the tab
        // bar reads the flag at tap time.
        UserDefaults.setGuideFirst(false, app);
        tabs.getTabBar().selectTab(2);
        AppStart.idle(1);
        assertEquals(2, tabs.mViewPagerExt.getCurrentItem());
    }

    @Test
    public void bluetoothOffGuardOffersOpenOrExit() {
        Activity main = AppStart.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Turning the shadow adapter off does not notify the app, so the test sends the
        // state-change broadcast by hand.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        AppStart.idle(1);
        AlertDialog guard = alertWith(R.string.all_msg_ble_off);
        guard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(1);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());
        // The same dialog object is used for the negative button after the positive one, and this
        // tap finishes the activity.
        guard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle(1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void runningWorkoutHoldsTheAGpsTab() {
        // Both are set before launch, as the start reads them: the guide is off so it does not
        // hold the taps, and flag 1 makes the main screen open on page 1.
        UserDefaults.setGuideFirst(false, app);
        AGpsFragment.flag = 1;
        Activity main = AppStart.launch();
        TabViewController tabs = AppStart.find(main.getWindow().getDecorView(), TabViewController.class);
        assertEquals(1, tabs.mViewPagerExt.getCurrentItem());
        // While the flag is 1, a tap on tab 3 moves neither the tab bar's selection nor the pager.
        tabs.getTabBar().selectTab(3);
        AppStart.idle(1);
        assertEquals(1, tabs.getTabBar().getCurrentSelectedPosition());
        assertEquals(1, tabs.mViewPagerExt.getCurrentItem());
    }

    /**
     * Returns the first AlertDialog among all dialogs shown so far that is still showing and whose
     * message matches the string resource. contentEquals compares the CharSequence message by its
     * text. If none matches it throws, so a missing prompt fails the test and names the text.
     */
    private AlertDialog alertWith(int message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && app.getString(message).contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + app.getString(message));
    }
}
