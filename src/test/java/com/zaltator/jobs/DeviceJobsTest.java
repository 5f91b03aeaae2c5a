package com.zaltator.jobs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.boAt.wearables.R;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ralnovan.ancs.S_AncsHelper;
import app.ralnovan.assistant.fragment.NavigationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J2-J4, J35: pairing a band, the connected-band screen, firmware upgrade, the band link service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void locationOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        S_Tools.is_S_OR_Z = false;
    }

    @After
    public void endRun() {
        S_Tools.is_S_OR_Z = false;
        S_AncsHelper.is_S_OR_Z = false;
    }

    @Test
    public void searchListsFilteredBandsAndTapPairsIt() {
        StandInBand band = new StandInBand();
        FragmentActivity main = (FragmentActivity) AppStart.launch(band, false);
        StandInBandGatt link = StandInBandGatt.attach(band);
        StandInBandGatt other = StandInBandGatt.attach(new StandInBand("Headset 7", "C0:FF:EE:00:00:07", 0, 1));
        NavigationFragment nav = homeNav(main);
        rightTitle(nav);
        AppStart.idle(1);
        assertTrue(nav.getTopFragment() instanceof SearchFragment);
        link.advertise();
        other.advertise();
        AppStart.idle(1);
        ListView list = AppStart.find(nav.getTopFragment().requireView(), ListView.class);
        assertEquals(1, list.getCount());
        String rows = AppStart.texts(list);
        assertTrue(rows, rows.contains(band.getName()) && rows.contains(band.getAddress()));

        list.performItemClick(list.getChildAt(0), 0, 0);
        until("back home", () -> nav.getTopFragment() instanceof BHSportsFragment);
        assertTrue(BHUartBinder.getInstance().isConnected());
        assertTrue(band.isHandshaken());
        assertEquals(app.getString(R.string.device_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(band.getAddress(), BHDataManager.getInstance().deviceInfoExtension.getMacAddress());
        until("day synced", () -> BHDataManager.getInstance().todayTotalInfo != null
                && BHDataManager.getInstance().todayTotalInfo.todaySteps == band.getDay(0).totalSteps());
    }

    @Test
    public void searchWithBluetoothOffSaysSoAndLeaves() {
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NavigationFragment nav = homeNav(main);
        rightTitle(nav);
        AppStart.idle(1);
        assertEquals(app.getString(R.string.all_msg_ble_off), ShadowToast.getTextOfLatestToast());
        assertTrue(nav.getTopFragment() instanceof BHSportsFragment);
    }

    // ********************************* helpers ***********************************************

    /** The Home tab's navigation stack. */
    static NavigationFragment homeNav(FragmentActivity activity) {
        NavigationFragment nav = findNav(activity.getSupportFragmentManager());
        if (nav == null) fail("no Home navigation");
        return nav;
    }

    private static NavigationFragment findNav(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NavigationFragment && ((NavigationFragment) f).getRootFragment() instanceof BHSportsFragment) {
                return (NavigationFragment) f;
            }
            NavigationFragment inner = f.isAdded() ? findNav(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the right title of the top fragment's title bar. */
    static void rightTitle(NavigationFragment nav) {
        UITitleBar bar = AppStart.find(nav.getTopFragment().requireView(), UITitleBar.class);
        bar.getChildAt(2).performClick();
    }

    /** Runs the main looper (and lets the band's and the command queue's threads run) until done. */
    static void until(String what, BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
