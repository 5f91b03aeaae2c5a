/*
 * Drives the whole app under Robolectric through its background jobs. These are phone
 * notifications and a ringing call forwarded to a band, the Home share button, push messages, the
 * start-up app-update offer, and play-control pushes from the band. Each test starts the app
 * through AppStart, either plain or paired with a StandInBand attached via StandInBandGatt. It
 * then acts through views, services and system shadows, and polls with until, which runs the main
 * looper while the band and command-queue threads work. The band and server are kept in fields so
 * tearDown can stop them. tearDown also disconnects the process-wide BHUartBinder and resets
 * static flags, which outlive a test and would carry into the next one.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.UserHandle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.boAt.wearables.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.MyFirebaseMessagingService;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.fragments.editor.NtfCheckerFragment;
import com.zaltator.app.fragments.settings.DeviceSettingsFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.widgets.CircleChecker;
import com.zaltator.app.service.DownloadService;
import com.zaltator.app.share.FaceBookActivity;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.widgets.AppUpdateDialog;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;
import com.zaltator.stubs.vendor.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ralnovan.ancs.AncsAppPlatform;
import app.ralnovan.ancs.AncsHelper;
import app.ralnovan.ancs.AncsService;
import app.ralnovan.ancs.S_AncsHelper;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.openshare.fbapi.ShareBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J18, J22, J32, J33, J34: notification forwarding, sharing, push messages, app update, band controls. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Robolectric's application for this test; every system service and shadow used below is taken
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the update test and null in the others, which is why tearDown checks it before
     * stopping.
     */
    private StandInServer server;
    /**
     * Set by connectedBand; tearDown shuts it down only when a test created one.
     */
    private StandInBand band;
    /**
     * Activity returned by the paired launch; switchOffInNotificationFilter reaches the tab bar
     * and fragments through it.
     */
    private Activity lastActivity;

    @After
    public void tearDown() {
        // The app is ended before the link is cut, so nothing in it is still talking to the band
        // during the disconnect.
        AppStart.end();
        // The binder outlives the test: leave no band connected for the next one.
        if (BHUartBinder.getInstance().isConnected()) {
            // Waiting until the binder reports disconnected keeps a half-closed link from being
            // seen as connected by the next test.
            BHUartBinder.getInstance().disconnect();
            until("disconnected", () -> !BHUartBinder.getInstance().isConnected());
        }
        if (band != null) band.shutdown();
        // These statics, including the shared share bitmap, survive Robolectric's per-test
        // application and are set by the sharing and band tests, so each is put back to its
        // default here.
        S_Tools.is_S_OR_Z = false;
        S_AncsHelper.is_S_OR_Z = false;
        ShareBean.bitmap = null;
        AppUtils.isShare = false;
        if (server != null) server.stop();
    }

    // J18: notifications of enabled apps and an incoming call reach the band; a switched-off app does not.
    @Test
    public void notificationsAndCallsReachTheBandThroughTheFilter() {
        // The filter is changed through the settings screens after pairing, so the mask the
        // listener reads is the one the app itself saved.
        connectedBand();
        switchOffInNotificationFilter(AncsAppPlatform.WhatsApp.getFlag());
        // The listener service is built and created directly, so the test can call
        // onNotificationPosted as the system would.
        AncsService listener = Robolectric.buildService(AncsService.class).create().get();

        // The switched-off app posts first; the exact single-record assert below shows its
        // notification was dropped rather than merely delayed behind LinkedIn's.
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", "switched off"));
        listener.onNotificationPosted(posted("com.linkedin.android", "Ann", "hello"));
        until("message on band", () -> !band.getMessages().isEmpty());
        // Exactly one record is expected, ending with LinkedIn's title and text joined by colons;
        // a WhatsApp record would add a second entry.
        assertEquals("13:Ann:hello", String.join("|", band.getMessages()));

        // Setting the ringing state with a number through the TelephonyManager shadow triggers the
        // app's call handling, which must forward the number to the band.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        until("call on band", () -> band.getCalls().contains("5550100"));
        // The call must not add a message record: calls and messages reach the band on separate
        // paths.
        assertEquals(1, band.getMessages().size());
    }

    // J18 with text that an app posts styled: the band gets its plain characters.
    @Test
    public void styledNotificationTextReachesTheBand() {
        connectedBand();
        AncsService listener = Robolectric.buildService(AncsService.class).create().get();
        // Styled text arrives as a SpannableString, not a String; the expected record shows its
        // plain characters reached the band unchanged.
        listener.onNotificationPosted(posted("com.linkedin.android", "Ann", new SpannableString("styled")));
        until("message on band", () -> !band.getMessages().isEmpty());
        assertEquals("13:Ann:styled", String.join("|", band.getMessages()));
    }

    // J22: the Home share button stores the captured screen in the MediaStore and opens the chooser with it.
    @Test
    public void shareButtonOpensChooserWithStoredScreen() throws Exception {
        // Clears the guide-first flag before launch so the start goes straight to Home, where the
        // share button is.
        UserDefaults.setGuideFirst(false, app);
        Activity main = AppStart.launch();
        tapShare(main);
        // The chooser is the next activity the main activity started; its EXTRA_INTENT holds the
        // actual send intent with the picture URI.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the stored picture through the content resolver and comparing its width with
        // the decor view shows the shared image is the captured screen.
        assertEquals(main.getWindow().getDecorView().getWidth(),
                BitmapFactory.decodeStream(app.getContentResolver().openInputStream(picture)).getWidth());
    }

    // J22 on a phone without MediaStore: the share sheet's Facebook choice opens FaceBookActivity with
    // the captured screen, which has nowhere to put the photo and reports the share failed.
    @Test
    public void withoutMediaStoreShareSheetFacebookFails() {
        UserDefaults.setGuideFirst(false, app);
        Activity main = AppStart.launch();
        // Registering no provider under the MediaStore authority leaves the resolver without a
        // MediaStore, so tapping share must bring up the sheet instead of the chooser.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        tapShare(main);
        // The share sheet is the latest dialog, and its decor view is searched for the Facebook
        // label.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapText(sheet, "Facebook");
        AppStart.idle(1);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceBookActivity.class.getName(), facebook.getComponent().getClassName());
        // Before FaceBookActivity runs, the share flag and the static ShareBean bitmap must carry
        // the captured screen; tearDown resets both.
        assertTrue(AppUtils.isShare);
        assertEquals(main.getWindow().getDecorView().getWidth(), ShareBean.bitmap.getWidth());
        // setup takes the activity through create, start and resume. It must then be finishing,
        // have started nothing and have shown the failure toast.
        Activity fb = Robolectric.buildActivity(FaceBookActivity.class, facebook).setup().get();
        assertTrue(fb.isFinishing());
        assertNull(shadowOf(fb).getNextStartedActivity());
        assertEquals(app.getString(R.string.openshare_failed), ShadowToast.getTextOfLatestToast());
    }

    // J32: the push token becomes MainActivity2.fcm_tokenKey; a push message shows a notification
    // (its channel sound, named by number, is the raw push_sound) whose tap opens the app.
    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() throws Exception {
        AppStart.launch();
        // The system's WorkManager initializer (a manifest provider in the real build).
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        // The extras mimic a data push: the RemoteMessage from and body keys plus a custom kind
        // entry.
        Intent push = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra(RemoteMessage.EXTRA_FROM, "sender")
                .putExtra(RemoteMessage.EXTRA_BODY, "New firmware out")
                .putExtra("kind", "news");
        // WorkManager is initialized just above with a run-in-place executor, so any work the
        // service enqueues finishes before startCommand returns. The token check then reads what
        // the messaging library stored.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        assertEquals(FirebaseMessagingService.getStoredToken(app), MainActivity2.fcm_tokenKey);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("New firmware out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound is read from the channel, not from the notification; its last path segment is
        // parsed as a number and compared with the raw resource id.
        Uri sound = nm.getNotificationChannel(n.getChannelId()).getSound();
        assertEquals(R.raw.push_sound, Integer.parseInt(sound.getLastPathSegment()));

        PendingIntent tap = n.contentIntent;
        // Sending the PendingIntent is recorded on the application shadow, so the opened activity
        // is read from there.
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), opened.getComponent().getClassName());

        // A push with a notification payload alone is shown too.
        Intent notificationOnly = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra(RemoteMessage.EXTRA_FROM, "sender")
                .putExtra(RemoteMessage.EXTRA_BODY, "Band update ready");
        // A second push without the kind extra must still produce a notification carrying its
        // body.
        Robolectric.buildService(MyFirebaseMessagingService.class, notificationOnly).create().startCommand(0, 2);
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Band update ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // J33: a newer app on the server brings up the update dialog at start; its button downloads it.
    @Test
    public void newerAppOnServerOffersUpdateAndDownloadsIt() throws Exception {
        // startServer retries while the port is held; the server is kept in the field so tearDown
        // stops it even if an assert fails.
        server = startServer();
        // Offers an app with number 2 and name 1.1; the downloaded file name checked later is
        // built from the 1.1 name.
        server.offerApp(2, "1.1");
        AppStart.launch();
        // Polls until the latest dialog is the update dialog and showing; the request log then
        // proves the update check went to the server.
        until("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AppUpdateDialog dialog = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(server.requests().toString().contains(StandInServer.PATH_APP_UPDATE));
        // The positive button must both close the dialog and start DownloadService.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        assertFalse(dialog.isShowing());

        Intent download = null;
        // Drains the application's started-service queue, keeping the last DownloadService intent
        // and skipping any other services the app started.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (DownloadService.class.getName().equals(i.getComponent().getClassName())) download = i;
        }
        assertNotNull("DownloadService started", download);
        // Runs the service with the captured intent, which must enqueue exactly one
        // DownloadManager request.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            // The queued URI must end with the app directory path plus a file name built from the
            // offered name; name 1.1 gives ctfit_1.1.apk.
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
                    .endsWith(StandInServer.PATH_APP_DIR + "ctfit_1.1.apk"));
        }
        // The system restarts the sticky service without an intent: it starts no other download.
        ServiceController<DownloadService> restarted = Robolectric.buildService(DownloadService.class).create();
        // A null intent with START_FLAG_RETRY is how the system restarts a sticky service; a
        // request count still at 1 shows it queues nothing then.
        restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        restarted.destroy();
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    // J34: play-control pushes from the band become media keys and volume steps on the phone; its
    // find-phone push rings the default ringtone at full ring volume and vibrates for 10 s.
    @Test
    public void bandPlayControlPressesMediaKeysAndVolume() {
        connectedBand();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 3 so the volume-up push has the known target 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        band.pushPlayControl(4);
        // A media key press is dispatched as a down and an up event, so the wait is for two events
        // and the second is checked as the up of next.
        until("next key", () -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2);
        KeyEvent up = shadowOf(audio).getDispatchedMediaKeyEvents().get(1);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, up.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, up.getAction());

        band.pushPlayControl(5);
        // Code 5 must raise music volume by one step, from 3 to 4.
        until("volume up", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 4);

        // Ring volume 2 is the level that must come back once ringing ends.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        band.pushPlayControl(12);
        until("ringing", () -> shadowOf(vibrator).isVibrating());
        // While ringing, the ring stream must sit at its maximum; the wait below then shows the
        // earlier level 2 is restored afterwards.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        until("ring over, volume back", () -> audio.getStreamVolume(AudioManager.STREAM_RING) == 2);
    }

    // ********************************* helpers ***********************************************

    /** The app started with the stand-in band paired from the search screen, connected and done syncing. */
    private void connectedBand() {
        // A fresh band per test; launchPaired pairs and syncs it over the attached GATT link, and
        // the resulting activity is kept for the UI steps.
        band = new StandInBand();
        lastActivity = AppStart.launchPaired(StandInBandGatt.attach(band));
    }

    /** Settings -> Device -> notification filter: taps the app's item off and saves. */
    private void switchOffInNotificationFilter(int flag) {
        FragmentActivity main = (FragmentActivity) lastActivity;
        // Selecting tab index 3 must bring up SettingsFragment, which shown asserts; two idles let
        // the tab switch and fragment start complete.
        AppStart.find(main.getWindow().getDecorView(), TabBar.class).selectTab(3);
        AppStart.idle(2);
        // The relDevice row of the settings view opens DeviceSettingsFragment.
        shown(main, SettingsFragment.class).requireView().findViewById(R.id.relDevice).performClick();
        AppStart.idle(1);
        DeviceSettingsFragment device = shown(main, DeviceSettingsFragment.class);
        String title = app.getString(R.string.settings_device_notification_filter);
        UITableView table = AppStart.find(device.requireView(), UITableView.class);
        // The filter row may not be laid out yet: the loop scrolls one position at a time until
        // its title text appears or the adapter's items run out.
        View row = findText(device.requireView(), title);
        for (int i = 0; row == null && i < table.getAdapter().getItemCount(); i++) {
            table.scrollToPosition(i);
            AppStart.idle(1);
            row = findText(device.requireView(), title);
        }
        while (!(row instanceof UITableViewCell)) row = (View) row.getParent();
        // The match is the title TextView; the parent walk above climbs to the UITableViewCell,
        // which is the view that takes the click.
        row.performClick();
        AppStart.idle(1);
        View editor = shown(main, NtfCheckerFragment.class).requireView();
        CircleChecker checker = AppStart.find(editor, CircleChecker.class);
        // The app's icon is the one whose tap clears its flag; other taps are undone.
        for (int i = 0; i < checker.getChildCount() && (checker.getCheckMask() & flag) != 0; i++) {
            // Per child, a tap that changed the mask but left the flag set is undone by a second
            // tap. With mask 0b111 and flag 0b010, child 0 gives 0b110 and is tapped back to
            // 0b111, while child 1 gives 0b101 and ends the loop.
            int before = checker.getCheckMask();
            checker.getChildAt(i).performClick();
            if ((checker.getCheckMask() & flag) != 0 && checker.getCheckMask() != before) checker.getChildAt(i).performClick();
        }
        // Save writes the mask; the assert after it reads the saved mask from AncsHelper to
        // confirm the flag bit is now 0.
        tapText(editor, app.getString(R.string.btn_save));
        AppStart.idle(1);
        assertEquals(0, AncsHelper.getAncsMask(app) & flag);
    }

    /**
     * Fails with the fragment's name instead of returning null, so a screen that never appeared is
     * reported by name.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    /**
     * Depth-first over the manager's fragments. A fragment matches only if it is added, not hidden
     * and has a view; otherwise the search descends into an added fragment's child manager. The
     * first match wins, and null means none.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** A notification of another app as the system hands it to the listener. */
    private StatusBarNotification posted(String pkg, String title, CharSequence text) {
        // The content text is passed as given, so styled CharSequences reach the listener
        // unchanged.
        Notification n = new Notification.Builder(app, "chat").setContentTitle(title).setContentText(text)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setShowWhen(true).build();
        // The same uid is used for the notification and its user handle, and the post time is now.
        return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, UserHandle.getUserHandleForUid(10123),
                null, System.currentTimeMillis());
    }

    private static void tapShare(Activity main) {
        UITitleBar bar = AppStart.find(main.getWindow().getDecorView(), UITitleBar.class);
        // The share button is taken to be the title bar's second child; idling lets the click's
        // handlers run.
        bar.getChildAt(1).performClick();
        AppStart.idle(1);
    }

    private static void tapText(View root, String text) {
        View found = findText(root, text);
        // On a miss, the failure message lists every text found under root, which helps locate a
        // renamed label.
        if (found == null) fail("no " + text + " in " + AppStart.texts(root));
        found.performClick();
    }

    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled TextView text still matches;
        // the search is depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The server on port 80; another build on this machine may hold the port for a while. */
    private static StandInServer startServer() throws Exception {
        // Up to 61 tries: each of the first 60 BindExceptions sleeps 500 ms, giving about 30 s of
        // retries before the one at index 60 is rethrown.
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start();
            } catch (BindException e) {
                if (i == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    /** Runs the main looper (letting the band's and the command queue's threads run) until done. */
    private static void until(String what, BooleanSupplier done) {
        AppStart.waitFor(what, done);
    }
}
