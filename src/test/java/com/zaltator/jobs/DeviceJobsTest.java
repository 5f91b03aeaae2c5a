/*
 * Drives the app under Robolectric through band work. This covers search and pairing; the
 * connected-band screen with find, firmware check, camera mode and unpair; firmware download and
 * DFU start; and the link service's reconnect, midnight reload and language push. Each test
 * attaches one or more StandInBands through StandInBandGatt, launches via AppStart, acts through
 * views and system shadows, and polls with until while band and queue threads run. locationOn
 * prepares settings and clears today's records before each test. endRun ends the app, waits for
 * the process-wide binder to disconnect, and resets the adapter, the home-page switch and static
 * flags that would otherwise carry into the next test.
 */
package com.zaltator.jobs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.boAt.wearables.R;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.camera.CameraFragment;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.device.DeviceFragment;
import com.zaltator.app.fragments.device.FirmwareUpgradeFragment;
import com.zaltator.app.fragments.device.FmUpgradeManager;
import com.zaltator.app.managers.BHFilterManager;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.dfu.MDfuBaseService;
import com.zaltator.protocol.manager.BHAlarmTaskManager;
import com.zaltator.protocol.manager.BHLanguageHelper;
import com.zaltator.protocol.extension.BHDeviceInfoExtension;
import com.zaltator.stubs.vendor.StandInServer;
import com.zaltator.app.widgets.CircleMenu;
import com.zaltator.app.fragments.device.SearchFragment;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.ralnovan.ancs.S_AncsHelper;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.fragment.NavigationFragment;
import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J4, J35: pairing a band, the connected-band screen, firmware upgrade, the band link service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Robolectric's application for this test; system services, files and preferences are all
     * taken from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void locationOn() {
        // Location mode is set to high accuracy before any launch, so every test starts with
        // location on.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The static flag is cleared before launch as well as in endRun, so a test starts at its
        // default even when an earlier one was interrupted.
        S_Tools.is_S_OR_Z = false;
        // Today's records of an earlier test must not stand in for this test's sync.
        BHDataManager.getInstance().todayTotalInfo = null;
    }

    @After
    public void endRun() {
        // The app is ended before the link is cut, so nothing in it is still driving the band
        // during the disconnect.
        AppStart.end();
        // The binder outlives the test: leave no band connected for the next one.
        if (BHUartBinder.getInstance().isConnected()) {
            BHUartBinder.getInstance().disconnect();
            // Waiting for the binder to report disconnected keeps the next test from starting on a
            // live link.
            until("disconnected", () -> !BHUartBinder.getInstance().isConnected());
        }
        // Undoes two settings that individual tests change: the home-page switch set by the camera
        // test, and the adapter disabled by the Bluetooth-off test.
        Tools.getInstance(app).putBoolean("SWITCH_HOME_PAGE_INTERFACE", false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These statics survive Robolectric's per-test application, so they are put back to their
        // defaults.
        BHDataManager.isFirmwareUpgrade = false;
        S_Tools.is_S_OR_Z = false;
        S_AncsHelper.is_S_OR_Z = false;
    }

    @Test
    public void searchListsFilteredBandsAndTapPairsIt() {
        StandInBandGatt link = StandInBandGatt.attach(new StandInBand());
        StandInBand band = link.getBand();
        FragmentActivity main = (FragmentActivity) AppStart.launch(link, false);
        // A second band with another name and address is attached after launch, so the search sees
        // two advertisers.
        StandInBandGatt other = StandInBandGatt.attach(new StandInBand("Headset 7", "C0:FF:EE:00:00:07", 0, 1));
        NavigationFragment nav = AppStart.homeNav(main);
        AppStart.rightTitle(nav);
        AppStart.idle(1);
        assertTrue(nav.getTopFragment() instanceof SearchFragment);
        link.advertise();
        other.advertise();
        AppStart.idle(1);
        ListView list = AppStart.find(nav.getTopFragment().requireView(), ListView.class);
        // Both bands advertised, but the list must hold one row with the default band's name and
        // address, so the search filter drops the other.
        assertEquals(1, list.getCount());
        String rows = AppStart.texts(list);
        assertTrue(rows, rows.contains(band.getName()) && rows.contains(band.getAddress()));

        // Tapping the first row pairs. The test waits for Home, then checks the link, the
        // handshake, the toast and the stored MAC.
        list.performItemClick(list.getChildAt(0), 0, 0);
        until("back home", () -> nav.getTopFragment() instanceof BHSportsFragment);
        assertTrue(BHUartBinder.getInstance().isConnected());
        assertTrue(band.isHandshaken());
        assertEquals(app.getString(R.string.device_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(band.getAddress(), BHDataManager.getInstance().deviceInfoExtension.getMacAddress());
        // Sync counts as done once today's step total equals the band's totalSteps for day 0.
        until("day synced", () -> BHDataManager.getInstance().todayTotalInfo != null
                && BHDataManager.getInstance().todayTotalInfo.todaySteps == band.getDay(0).totalSteps());
    }

    @Test
    public void searchWithBluetoothOffSaysSoAndLeaves() {
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        // Bluetooth is switched off after launch but before the search screen opens; opening it
        // must toast and leave Home on top.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        NavigationFragment nav = AppStart.homeNav(main);
        AppStart.rightTitle(nav);
        AppStart.idle(1);
        assertEquals(app.getString(R.string.all_msg_ble_off), ShadowToast.getTextOfLatestToast());
        assertTrue(nav.getTopFragment() instanceof BHSportsFragment);
    }

    // ********************************* J3 connected band **************************************

    @Test
    public void deviceScreenShowsBandFindsChecksFirmwareAndUnpairs() {
        StandInBandGatt link = StandInBandGatt.attach(new StandInBand());
        StandInBand band = link.getBand();
        FragmentActivity main = (FragmentActivity) AppStart.launchPaired(link);
        NavigationFragment nav = AppStart.homeNav(main);
        AppStart.rightTitle(nav);
        AppStart.idle(1);
        DeviceFragment device = (DeviceFragment) nav.getTopFragment();
        View screen = device.requireView();
        assertEquals(band.getName(), text(screen, R.id.tvDeviceName));
        // The expected version label is v, then the fifth character of dev_model, then .1., then
        // the version number; a model Z12C1 at version 100 gives v 1.1.100.
        String model = new String(BHDataManager.getInstance().deviceInfoExtension.getDeviceInfo().dev_model);
        assertEquals("v " + model.charAt(4) + ".1." + BHDataManager.getInstance().deviceInfoExtension.getDeviceVersion(),
                text(screen, R.id.tvDeviceVersion));

        screen.findViewById(R.id.relFindDevice).performClick();
        // Find must send exactly one find command and show an ActionSheet, which is dismissed so
        // later dialogs become the latest.
        until("band found", () -> band.getFindDeviceCount() == 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionSheet);
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.relFirmwareUpgrade).performClick();
        // The firmware check is done once the newest-version toast has been shown.
        until("firmware checked", () -> app.getString(R.string.device_upgrade_newest).equals(ShadowToast.getTextOfLatestToast()));

        // The link is left to go idle before unpairing, since the unbind is then awaited on the
        // band itself.
        AppStart.waitForIdleLink(band);
        screen.findViewById(R.id.relUnpairDevice).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.device_confirm_to_unbind), shadowOf(confirm).getMessage().toString());
        // Confirming must unbind the band, return Home, toast success, clear the stored MAC and
        // disconnect.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("band unbound", band::isUnbound);
        until("back home", () -> nav.getTopFragment() instanceof BHSportsFragment);
        assertEquals(app.getString(R.string.device_unbind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(BHDataManager.getInstance().deviceInfoExtension.getMacAddress()));
        assertFalse(BHUartBinder.getInstance().isConnected());
    }

    @Test
    public void cameraTurnsBandCameraModeOnAndSavesPicture() throws Exception {
        // The home-page switch is set before launch so Home shows the CircleMenu; endRun turns it
        // off again.
        Tools.getInstance(app).putBoolean("SWITCH_HOME_PAGE_INTERFACE", true);
        StandInBandGatt link = StandInBandGatt.attach(new StandInBand());
        StandInBand band = link.getBand();
        FragmentActivity main = (FragmentActivity) AppStart.launchPaired(link);
        NavigationFragment nav = AppStart.homeNav(main);
        CircleMenu menu = AppStart.find(nav.getTopFragment().requireView(), CircleMenu.class);
        // The CircleMenu item tagged 6 must open CameraFragment, which the cast below asserts.
        menu.findViewWithTag(6).performClick();
        AppStart.idle(2);
        CameraFragment camera = (CameraFragment) nav.getTopFragment();
        // Opening the camera must put the band in camera mode before the shutter is pressed.
        until("camera mode on", band::isCameraOn);
        camera.requireView().findViewById(R.id.camera_btn_shutter).performClick();
        AppStart.idle(1);
        byte[] saved = Files.readAllBytes(new File(camera.getLastSavedPath()).toPath());
        // The saved file must hold more than two bytes, start with 0xff 0xd8, and decode to a
        // bitmap of positive width.
        assertTrue(saved.length > 2 && (saved[0] & 0xff) == 0xff && (saved[1] & 0xff) == 0xd8);
        assertTrue(BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth() > 0);
        assertEquals(app.getString(R.string.camera_msg_saved), ShadowToast.getTextOfLatestToast());
        // Popping the camera fragment must take the band out of camera mode.
        nav.popFragment(false);
        until("camera mode off", () -> !band.isCameraOn());
    }

    // ********************************* J4 firmware upgrade ************************************

    @Test
    public void upgradeFetchesListDownloadsFirmwareAndStartsDfu() throws Exception {
        StandInBandGatt link = StandInBandGatt.attach(new StandInBand());
        StandInBand band = link.getBand();
        FragmentActivity main = (FragmentActivity) AppStart.launchPaired(link);
        BHDeviceInfoExtension info = BHDataManager.getInstance().deviceInfoExtension;
        String model = new String(info.getDeviceInfo().dev_model).trim();
        // The server is stopped in finally, so a failed wait does not leave the port bound for
        // later tests.
        StandInServer server = StandInServer.start();
        try {
            // Offers firmware one version above the band's, so the check finds an upgrade.
            server.offerFirmware(model, info.getDeviceVersion() + 1);
            NavigationFragment nav = AppStart.homeNav(main);
            AppStart.rightTitle(nav);
            AppStart.idle(1);
            // A long click on the firmware row leads to the upgrade screen, as the wait on the top
            // fragment checks.
            nav.getTopFragment().requireView().findViewById(R.id.relFirmwareUpgrade).performLongClick();
            until("upgrade screen", () -> nav.getTopFragment() instanceof FirmwareUpgradeFragment);
            assertTrue(server.requests().toString(), server.requests().contains(StandInServer.PATH_FIRMWARE_LIST));
            // The file name is the model, _v and the offered version plus .zip; a model Z12C1 at
            // version 100 gives Z12C1_v101.zip under files/firmware.
            String fileName = model + "_v" + (info.getDeviceVersion() + 1) + ".zip";
            File firmware = new File(main.getFilesDir(), "firmware/" + fileName);
            byte[] served = StandInServer.firmwarePackage(model, info.getDeviceVersion() + 1);
            // The download is complete once the file reaches the package's length; its bytes are
            // then compared in full.
            until("downloaded", () -> firmware.length() == served.length);
            assertArrayEquals(served, Files.readAllBytes(firmware.toPath()));

            // The band takes open-DFU, then leaves the link and advertises under its DFU name.
            until("open DFU sent", band::isDfuRequested);
            until("searching DFU target", () -> upgradeState(nav).equals(app.getString(R.string.dfu_status_searching)));
            // After the screen reports searching, the old link is dropped and a new band
            // advertises under the DFU target name built from the old name and address.
            link.dropLink();
            StandInBand dfuBand = new StandInBand(BHFilterManager.getInstance().getDfuTargetName(band.getName(), band.getAddress()),
                    "C0:FF:EE:12:34:57", 0, 1);
            StandInBandGatt.attach(dfuBand).advertise();
            // The DFU service must get the new band's address and the downloaded file's path, and
            // the state label must move to Upload.
            Intent dfu = untilService(MDfuBaseService.class);
            assertEquals(dfuBand.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
            assertEquals(firmware.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
            assertEquals(app.getString(R.string.dfu_btn_Upload), upgradeState(nav));
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchTapOnDfuNamedBandUpgradesWithDownloadedFirmware() throws Exception {
        // An upgrade that stopped halfway: the firmware is downloaded, the band stays in DFU mode.
        File firmware = new File(app.getFilesDir(), "firmware/Z12C1_v101.zip");
        // mkdirs must create the firmware directory, so the file is written into a directory this
        // test made.
        assertTrue(firmware.getParentFile().mkdirs());
        Files.write(firmware.toPath(), StandInServer.firmwarePackage("Z12C1", 101));
        // The stored firmware name tells the app which downloaded file to use.
        UserDefaults.put(FmUpgradeManager.KEY_FIRMWARE_NAME, firmware.getName(), app);
        // The band advertises under the DFU target name built from the default name and address,
        // as it would after an upgrade that stopped partway.
        String dfuName = BHFilterManager.getInstance().getDfuTargetName(StandInBand.DEFAULT_NAME, StandInBand.DEFAULT_ADDRESS);
        StandInBandGatt dfuLink = StandInBandGatt.attach(new StandInBand(dfuName, "C0:FF:EE:12:34:57", 0, 1));
        FragmentActivity main = (FragmentActivity) AppStart.launch(dfuLink, false);
        NavigationFragment nav = AppStart.homeNav(main);
        AppStart.rightTitle(nav);
        AppStart.idle(1);
        dfuLink.advertise();
        AppStart.idle(1);
        ListView list = AppStart.find(nav.getTopFragment().requireView(), ListView.class);
        assertTrue(AppStart.texts(list).contains(dfuName));
        // Tapping the DFU-named band must open the upgrade screen and start DFU with the file
        // already on disk; no server is running in this test.
        list.performItemClick(list.getChildAt(0), 0, 0);
        until("upgrade screen", () -> nav.getTopFragment() instanceof FirmwareUpgradeFragment);
        Intent dfu = untilService(MDfuBaseService.class);
        assertEquals(dfuLink.getBand().getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(firmware.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }

    // ********************************* J35 band link service **********************************

    @Test
    public void linkServiceReconnectsSyncsAndFollowsMidnightAndLanguage() throws Exception {
        StandInBandGatt link = StandInBandGatt.attach(new StandInBand());
        StandInBand band = link.getBand();
        // Java statics outlive Robolectric's application of each test: bind the alarm singleton to this one.
        Field instance = BHAlarmTaskManager.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppStart.launchPaired(link);
        BHDataManager dm = BHDataManager.getInstance();
        // launchPaired must have completed the handshake, set the time and synced today's steps.
        assertTrue(band.isHandshaken() && band.isTimeSet());
        assertEquals(band.getDay(0).totalSteps(), dm.todayTotalInfo.todaySteps);

        // The band goes out of reach and back: the service connects to it again.
        link.dropLink();
        // Both states are awaited in turn: first the loss, then the service's reconnect.
        until("link lost", () -> !BHUartBinder.getInstance().isConnected());
        until("reconnected", () -> BHUartBinder.getInstance().isConnected());
        AppStart.waitForIdleLink(band);
        // Counts the frames the band received whose first two bytes are 0x01 0x5A; two means this
        // exchange ran at the first connect and again on reconnect.
        assertEquals(2, band.getReceivedFrames().stream().filter(f -> f[0] == 0x01 && f[1] == 0x5A).count());

        // Midnight: today's records are loaded afresh and the alarm is set for the next midnight.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The expected trigger is today at 00:00:00.000 plus one day; from 15:30 on any day it is
        // 00:00 of the next.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DATE, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());
        // The records object from before the alarm is kept to prove that firing replaced it with a
        // new one.
        Object before = dm.todayTotalInfo;
        alarms.fireAlarm(alarm);
        AppStart.idle(1);
        assertNotSame(before, dm.todayTotalInfo);
        assertEquals(band.getDay(0).totalSteps(), dm.todayTotalInfo.todaySteps);
        // The test clock does not move, so the next midnight the app computes after firing is the
        // same instant as before.
        assertEquals(midnight.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // The phone's language changes: the band is told.
        RuntimeEnvironment.setQualifiers("es");
        // setQualifiers changes the locale, and the configuration change is then delivered to the
        // application directly.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        BHUserInfo onBand = new BHUserInfo();
        // Each poll re-parses the band's stored user info until its displayLanguage equals the
        // index for Spanish.
        until("language on band", () -> {
            onBand.parseWithBytes(band.getUserInfo());
            return onBand.displayLanguage == BHLanguageHelper.getLanguageIndex(BHLanguageHelper.LOCALE_SPANISH);
        });
    }

    // ********************************* helpers ***********************************************

    private static String text(View screen, int id) {
        // Reads a TextView's text by id; the cast fails if the id names another kind of view.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String upgradeState(NavigationFragment nav) {
        // Reads the upgrade screen's state label from whatever fragment is on top.
        return text(nav.getTopFragment().requireView(), R.id.upgrade_state);
    }

    private Intent untilService(Class<?> type) {
        // A one-element array, so the lambda can hand the found intent back.
        Intent[] found = new Intent[1];
        until(type.getSimpleName() + " started", () -> {
            // Each poll drains the started-service queue, keeping the last intent whose component
            // names the class; intents without a component are skipped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper (and lets the band's and the command queue's threads run) until done. */
    static void until(String what, BooleanSupplier done) {
        AppStart.waitFor(what, done);
    }
}
