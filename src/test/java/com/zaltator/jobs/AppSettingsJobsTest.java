/*
 * Jobs J19-J21, J23 and J28-J31, each run from the app's start: support centre and FAQ,
 * problem feedback over SMTP, about, Google Fit link, app settings, export, delete data, user manual.
 */
package com.zaltator.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.boAt.wearables.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.MyFirebaseMessagingService;
import com.zaltator.app.SplashActivity;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.AboutFragment;
import com.zaltator.app.fragments.HomeFragment;
import com.zaltator.app.fragments.feedback.ProblemFeedbackFragment;
import com.zaltator.app.fragments.settings.AppManualFragment;
import com.zaltator.app.fragments.settings.AppSettingsFragment;
import com.zaltator.app.fragments.settings.FAQFragment;
import com.zaltator.app.fragments.settings.SettingsFragment;
import com.zaltator.app.fragments.settings.csv.CsvFragment;
import com.zaltator.app.fragments.supper.EasyBrokenFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.fragments.supper.UnableConnectFragment;
import com.zaltator.app.fragments.supper.UnableMessageFragment;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.BHSQLiteOpenHelper;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.testing.AppStart;
import com.zaltator.testing.StandInBandGatt;

import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import jakarta.mail.internet.MimeMessage;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobsTest {

    /**
     * The application under test, used for strings, preferences and checks on started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws InterruptedException {
        // The app is ended first, then the binder and the statics are reset.
        AppStart.end();
        // The binder outlives the test: leave no band connected for the next one.
        if (BHUartBinder.getInstance().isConnected()) BHUartBinder.getInstance().disconnect();
        AppStart.waitFor("the band disconnected", () -> !BHUartBinder.getInstance().isConnected());
        // Tools and the home-page flag outlive the test (statics): leave the tabbed home for others.
        Tools.getInstance(app).putBoolean("SWITCH_HOME_PAGE_INTERFACE", false);
        // Both properties are cleared so later tests start without this test's SMTP host and port.
        System.clearProperty("feedback.smtp.host");
        System.clearProperty("feedback.smtp.port");
        S_Tools.is_S_OR_Z = false;
        // The band is switched off last, after the binder was disconnected above.
        band.shutdown();
    }

    // J19: Support tab -> support centre pages, battery / auto-start / listener settings, FAQ page.
    @Test
    public void supportCentrePagesAndFaq() throws Exception {
        // The support tab is index 2.
        Activity main = AppStart.launch();
        tab(main, 2);
        SupperCenterFragment centre = shown(main, SupperCenterFragment.class);

        // Each page is opened by its row title and closed with back(centre), which pops the
        // centre's navigation stack so the next row is on screen again.
        tapRow(centre, R.string.supper_center_unable_connect);
        assertTrue(AppStart.texts(shown(main, UnableConnectFragment.class).requireView())
                .contains(app.getString(R.string.appset_unable_connect_help)));
        back(centre);

        tapRow(centre, R.string.supper_center_easy_broken);
        EasyBrokenFragment broken = shown(main, EasyBrokenFragment.class);
        broken.requireView().findViewById(R.id.electricity_protection).performClick();
        // Each button must start a settings screen; nextStarted reads the started intents in
        // order.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().getAction());
        broken.requireView().findViewById(R.id.self_starting).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
        back(centre);

        tapRow(centre, R.string.supper_center_unable_push_message);
        UnableMessageFragment message = shown(main, UnableMessageFragment.class);
        message.requireView().findViewById(R.id.message_push_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        back(centre);

        tapRow(centre, R.string.setting_faq);
        FAQFragment faq = shown(main, FAQFragment.class);
        // The FAQ page loads the English asset page into its WebView.
        String url = shadowOf((WebView) faq.requireView().findViewById(R.id.faq_webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/faq_setting_en.html", url);
        // The asset itself is read, so the test fails if it is missing or has no heading.
        String html = new String(readAsset("faq_setting_en.html"), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h1>"));
    }

    // J20: App settings -> feedback: a short text and a bad address are refused, a valid one is mailed.
    @Test
    public void problemFeedbackIsMailedOverSmtp() throws Exception {
        // GreenMail SMTP server that receives the feedback mail; it is stopped in finally.
        GreenMail smtp = AppStart.feedbackMail();
        try {
            Activity main = AppStart.launch();
            AppSettingsFragment settings = openAppSettings(main);
            tapRow(settings, R.string.setting_proplem_feedback_title);
            ProblemFeedbackFragment feedback = shown(main, ProblemFeedbackFragment.class);
            View root = feedback.requireView();
            EditText text = root.findViewById(R.id.et_problem_describe);
            EditText mail = root.findViewById(R.id.et_linkman_mail);
            View submit = root.findViewById(R.id.button_problem_submit);

            // A too-short description is refused with a toast.
            text.setText("broken");
            mail.setText("user@example.com");
            submit.performClick();
            assertEquals(app.getString(R.string.setting_proplem_discrible), ShadowToast.getTextOfLatestToast());

            text.setText("The band loses its link every night.");
            // An address without a domain ending is refused: the page stays, the hint takes the
            // warning colour, and no mail arrives within 300 ms.
            mail.setText("user@example");
            submit.performClick();
            AppStart.idle(1);
            assertTrue(feedback.isVisible());
            assertEquals(app.getColor(R.color.color_progressBar_ridding), mail.getCurrentHintTextColor());
            assertFalse(smtp.waitForIncomingEmail(300, 1));

            mail.setText("user@example.com");
            submit.performClick();
            // With valid text and address, the test allows up to 20 s for the mail to arrive.
            assertTrue("no mail received", smtp.waitForIncomingEmail(20_000, 1));
            // Only mail addressed to the feedback inbox is picked.
            MimeMessage[] inbox = smtp.findReceivedMessages(user -> user.getEmail().equals("feedback-inbox@company.example"),
                    message -> true).toArray(MimeMessage[]::new);
            assertEquals(1, inbox.length);
            String body = (String) inbox[0].getContent();
            // The body begins with the description and carries the contact address.
            assertTrue(body, body.startsWith("The band loses its link every night.") && body.contains("email address: user@example.com"));
            // Exactly one mail across all recipients, so neither refused attempt sent anything.
            assertEquals(1, smtp.getReceivedMessages().length);
            AppStart.idle(1);
            // After sending, the feedback page is removed.
            assertFalse(feedback.isAdded());
        } finally {
            smtp.stop();
        }
    }

    // J21: App settings -> About: version and push token.
    @Test
    public void aboutShowsVersionAndPushToken() {
        // The messaging service is started first so a push token is stored before About reads it.
        AppStart.service(MyFirebaseMessagingService.class);
        String token = FirebaseMessagingService.getStoredToken(app);
        Activity main = AppStart.launch();
        tapRow(openAppSettings(main), R.string.about_title);
        View root = shown(main, AboutFragment.class).requireView();
        TextView version = root.findViewById(R.id.about_appversion);
        TextView serial = root.findViewById(R.id.about_appsl);
        // The version text is built from the string resource with "1.0" and 1.
        assertEquals(app.getString(R.string.about_app_version, "1.0", 1), version.getText().toString());
        assertEquals(View.VISIBLE, serial.getVisibility());
        // The serial line ends with a space followed by the stored token.
        assertTrue(serial.getText().toString(), serial.getText().toString().endsWith(" " + token));
    }

    // J23: App settings Google Fit switch -> sign-in and Fit consent through the stand-in, flag stored.
    @Test
    public void googleFitSwitchSignsInAndStoresFlag() {
        MainActivity main = (MainActivity) AppStart.launch();
        AppSettingsFragment settings = openAppSettings(main);
        // Tapping the switch opens the sign-in screen rather than setting the flag at once.
        switchOf(settings, "Google Fit").performClick();
        AppStart.idle(1);
        completeSignIn(main, "runner@example.com");   // sign-in, then MainActivity asks for the Fit scopes
        completeSignIn(main, null);                   // consent
        // Both the stored flag and the granted Fit scopes are checked.
        assertTrue(UserDefaults.isGoogleFit(app));
        assertTrue(GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(app),
                GoogleFitSync.getInstance().getFitnessOptions()));
    }

    // J28: App settings rows: auto-start and listener screens, home-page switch (next start opens
    // MainActivity2), sound switch there.
    @Test
    public void appSettingsRowsAndHomePageSwitch() {
        Activity main = AppStart.launch();
        AppSettingsFragment settings = openAppSettings(main);
        // The background-runtime row opens app-details settings for this package, whose name is
        // the scheme-specific part of the intent's URI.
        tapRow(settings, R.string.settting_app_background_runtime_permission);
        Intent autoStart = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, autoStart.getAction());
        assertEquals(app.getPackageName(), autoStart.getData().getSchemeSpecificPart());
        tapRow(settings, R.string.settings_permission_access_notification);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());

        // Switching the home-page layout asks for confirmation; the positive button stores the
        // choice, restarts through the splash screen and ends the process.
        switchOf(settings, app.getString(R.string.switcher_view)).performClick();
        AppStart.idle(1);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertExits(() -> {
            dialog.findViewById(android.R.id.button1).performClick();
            AppStart.idle(1);
        });
        // The flag was stored before the exit.
        assertTrue(Tools.getInstance(app).getBoolean("SWITCH_HOME_PAGE_INTERFACE"));
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A fresh launch reads the flag and opens MainActivity2.
        Activity next = AppStart.launch();
        assertTrue(next instanceof MainActivity2);
        HomeFragment home = shown(next, HomeFragment.class);
        ViewGroup menu = home.requireView().findViewById(R.id.homeFragment_circleMenuView);
        // The circle-menu item tagged 4 opens the settings page.
        menu.findViewWithTag(4).performClick();
        AppStart.idle(2);
        shown(next, SettingsFragment.class).requireView().findViewById(R.id.relSettings).performClick();
        AppStart.idle(1);
        AppSettingsFragment settings2 = shown(next, AppSettingsFragment.class);
        // The sound switch must flip the stored setting, whichever way it starts.
        boolean before = UserDefaults.isSoundEffectEnable(app);
        switchOf(settings2, app.getString(R.string.settings_other_sound_effect)).performClick();
        assertEquals(!before, UserDefaults.isSoundEffectEnable(app));
    }

    // J29: App settings -> export: the day synced from the band is in the CSV.
    @Test
    public void exportWritesSyncedDayAsCsv() throws Exception {
        // The band's synced step total for day 0; it must appear in today's CSV row.
        int steps = launchAndSync();
        Activity main = activity;
        tapRow(openAppSettings(main), R.string.settings_export_personal_data);
        CsvFragment csv = shown(main, CsvFragment.class);
        TextView message = csv.requireView().findViewById(R.id.csv_tv_message);
        File folder = new File(app.getFilesDir(), "csv");
        // The message shows the folder path once the export ends, and the wait polls for it.
        AppStart.waitFor("the export", () -> message.getText().toString().contains(folder.getAbsolutePath()));
        assertEquals(app.getString(R.string.csv_exported_to, folder.getAbsolutePath()), message.getText().toString());
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        String content = new String(Files.readAllBytes(new File(folder, "sport_total.csv").toPath()), StandardCharsets.UTF_8);
        // The row starts on a new line, with today's date and the step count as its first two
        // columns.
        assertTrue(content, content.contains("\n" + today + "," + steps + ","));
        // Heart rates above 127 bpm (the band's runs) are written as the numbers they are.
        String heart = new String(Files.readAllBytes(new File(folder, "heart.csv").toPath()), StandardCharsets.UTF_8);
        // The regex finds a minus sign right after a space or comma; a heart rate above 127 taken
        // as a signed byte would read as negative.
        assertFalse(heart, heart.matches("(?s).*[ ,]-\\d.*"));
    }

    // J30: App settings -> delete data: the synced records and the GPS runs are gone.
    @Test
    public void deleteRowEmptiesStoredData() throws Exception {
        // Synced data and one saved GPS run are in place before the delete.
        launchAndSync();
        Activity main = activity;
        AGpsSqlHelper agps = new AGpsSqlHelper(app);
        AgpsTrack track = new AgpsTrack(0);
        track.startTime = System.currentTimeMillis() - 60_000;
        track.endTime = System.currentTimeMillis();
        agps.saveTrack(track);
        assertEquals(1, agps.queryTracks().size());

        tapRow(openAppSettings(main), R.string.settings_remove_user_data);
        AppStart.idle(1);
        // The confirm dialog's delete label is clicked.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.btn_delete));
        AppStart.idle(1);
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        // Today's sport total, the in-memory total and every GPS run are gone, and a success toast
        // shows.
        assertFalse(BHSQLiteOpenHelper.getInstance(app).hasSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL));
        assertNull(BHDataManager.getInstance().todayTotalInfo);
        assertEquals(0, agps.queryTracks().size());
        assertEquals(app.getString(R.string.settings_msg_remove_userdata_success), ShadowToast.getTextOfLatestToast());
    }

    // J31: Settings -> user manual: the bundled PDF is shown.
    @Test
    public void userManualShowsBundledPdf() {
        Activity main = AppStart.launch();
        // The settings tab is index 3.
        tab(main, 3);
        shown(main, SettingsFragment.class).requireView().findViewById(R.id.relUsermanual).performClick();
        AppStart.idle(1);
        PDFView pdf = shown(main, AppManualFragment.class).requireView().findViewById(R.id.pdfView);
        // The viewer loaded the bundled manual, and the manual has pages.
        assertEquals("boAtmanual.pdf", pdf.getDocumentName());
        assertTrue(pdf.getPageCount() > 0);
    }

    // ------------------------------------------------------------------------------------------

    private Activity activity;
    /**
     * The band that launchAndSync pairs with; tearDown shuts it down.
     */
    private final StandInBand band = new StandInBand();

    /** Starts the app, pairs the stand-in band from the search screen and waits until today's totals are stored. */
    private int launchAndSync() throws InterruptedException {
        // The manager is a shared instance that outlives tests, so its in-memory total is reset
        // before pairing.
        BHDataManager.getInstance().todayTotalInfo = null;
        activity = AppStart.launchPaired(StandInBandGatt.attach(band));
        String today = BHSQLiteOpenHelper.formatDateStr(System.currentTimeMillis());
        BHSQLiteOpenHelper db = BHSQLiteOpenHelper.getInstance(app);
        // Waits for today's row in the sport-total table, then returns the band's step total for
        // day 0, for comparison with the export.
        AppStart.waitFor("today synced", () -> db.hasSportInfo(today, BHSQLiteOpenHelper.TABLE_SPORT_TOTAL));
        return band.getDay(0).totalSteps();
    }

    private static void tab(Activity main, int index) {
        // The tab index selects the page: 2 is support and 3 is settings in these tests.
        AppStart.find(main.getWindow().getDecorView(), TabBar.class).selectTab(index);
        AppStart.idle(2);
    }

    private static AppSettingsFragment openAppSettings(Activity main) {
        tab(main, 3);
        // App settings open from the settings tab's row.
        shown(main, SettingsFragment.class).requireView().findViewById(R.id.relSettings).performClick();
        AppStart.idle(1);
        return shown(main, AppSettingsFragment.class);
    }

    /** The shown (added, not hidden) fragment of that type anywhere in the activity. */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            // A match must be added, not hidden, and have a view; otherwise the search goes into
            // that fragment's children, but only for an added fragment.
            if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        // Null when nothing matches; shown() turns that into a failed assertion.
        return null;
    }

    private static void back(ASFragment inStack) {
        inStack.requireNavigationFragment().popFragment(false);
        AppStart.idle(1);
    }

    private static void tapRow(Fragment fragment, int titleRes) {
        // Rows are matched by their title text, after scrolling if needed.
        cell(fragment, fragment.getString(titleRes)).performClick();
        AppStart.idle(1);
    }

    private static SwitchCompat switchOf(Fragment fragment, String title) {
        // For switch rows only; any other row type throws ClassCastException.
        return ((SwitchTableViewCell) cell(fragment, title)).getSwitch();
    }

    private static UITableViewCell<?> cell(Fragment fragment, String title) {
        // First tries the rows already laid out.
        UITableViewCell<?> cell = findCell(fragment.requireView(), title);
        UITableView table = AppStart.find(fragment.requireView(), UITableView.class);
        // Scrolls one position at a time until the title appears or the rows run out; without a
        // table the loop is skipped.
        for (int i = 0; cell == null && table != null && i < table.getAdapter().getItemCount(); i++) {
            table.scrollToPosition(i);   // rows below the screen are laid out only when scrolled to
            AppStart.idle(1);
            cell = findCell(fragment.requireView(), title);
        }
        assertNotNull("no row " + title, cell);
        return cell;
    }

    private static UITableViewCell<?> findCell(View view, String title) {
        // Matches on the title text view only.
        if (view instanceof UITableViewCell && title.contentEquals(((UITableViewCell<?>) view).getTitleTextView().getText())) {
            return (UITableViewCell<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                UITableViewCell<?> found = findCell(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Returns the click's result, so a matching view with no click handler lets the search
            // go on to later views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private Intent nextStarted() {
        // Takes the oldest intent not yet read, so consecutive calls return the started screens in
        // order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Plays the user on the stand-in sign-in screen the activity opened and hands back its result. */
    private static void completeSignIn(Activity main, String email) {
        // The activity must have asked for a result; SignInHubActivity is then built from that
        // same intent.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("sign-in screen not opened", request);
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        View root = hub.getWindow().getDecorView();
        // The email is typed only on the account step; the consent step just confirms.
        if (email != null) AppStart.find(root, EditText.class).setText(email);
        AppStart.find(root, Button.class).performClick();
        assertTrue(hub.isFinishing());
        // The hub's result code and data go back to the requesting activity as if the system had
        // delivered them.
        shadowOf(main).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppStart.idle(1);
    }

    /** Runs the action, which must end the process (System.exit): the exit is stopped and the test goes on. */
    @SuppressWarnings("removal")
    private static void assertExits(Runnable action) {
        // Kept so finally can restore it, whatever the action does.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets finally replace the manager again and lets the app
            // run as before.
            @Override
            public void checkPermission(Permission perm) {
            }

            // Turns System.exit into an exception instead of ending the JVM.
            @Override
            public void checkExit(int status) {
                throw new ExitStopped();
            }
        });
        boolean exited = false;
        try {
            action.run();
        } catch (RuntimeException e) {
            // The exit may come wrapped by the code between the click and System.exit, so the
            // whole cause chain is checked; any other exception is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) exited |= t instanceof ExitStopped;
            if (!exited) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue("the process did not exit", exited);
    }

    /**
     * A SecurityException, and so a RuntimeException, which the catch in assertExits receives.
     */
    private static final class ExitStopped extends SecurityException {
    }

    private byte[] readAsset(String name) throws IOException {
        // Reads the whole asset; try-with-resources closes the stream.
        try (java.io.InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
