/*
 * The README's start command: runs the app under Robolectric the way Android starts it
 * (MyApplication, the manifest's launcher SplashActivity, then the activity it opens), with the
 * stand-in band in reach, the stand-in servers up (outside()) and the phone's GPS with a fix,
 * optionally taps a tab, waits until the start's server jobs have reached their servers, and
 * writes what the screen shows to target/screen.txt (the texts on screen, shown dialogs included)
 * and target/screen.png.
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dtab=0..3] [-Dhome2=true]
 * Not a test of its own: its name keeps it out of the normal test run.
 */
package com.zaltator.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import com.boAt.wearables.R;
import app.ralnovan.ancs.AncsService;
import com.zaltator.app.UserDefaults;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.features.agps.services.AGpsService;
import com.zaltator.app.fragments.BHSportsFragment;
import com.zaltator.app.fragments.HomeFragment;
import com.zaltator.app.fragments.device.SearchFragment;
import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.scanner.ExtendedBluetoothDevice;
import com.zaltator.protocol.core.BHUartService;
import com.zaltator.stubs.band.StandInBand;
import com.zaltator.stubs.vendor.StandInServer;
import com.zaltator.stubs.weather.StandInWeatherServer;
import com.zaltator.protocol.features.weather.WeatherDefaults;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.ralnovan.assistant.fragment.NavigationFragment;
import app.ralnovan.assistant.tabbar.TabBar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** The activities that launch() started and end() has not stopped yet, oldest first. */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The app's services that service() runs, by class name; the start ids and intents handed to them. */
    private static final Map<String, Service> services = new HashMap<>();
    private static final Map<String, Integer> startIds = new HashMap<>();
    private static final Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<>());

    /** The phone's GPS while gps() has it report a fix; end() stops it. */
    private static Thread gps;

    /** The start command's outside world (outside()). */
    private static StandInServer vendor;
    private static StandInWeatherServer weather;
    private static GreenMail mail;

    @Test
    public void start() throws Exception {
        File out = new File(System.getProperty("outDir", "target"));
        gps(31.2, 121.4);
        if (Boolean.getBoolean("home2")) {
            Tools.getInstance(RuntimeEnvironment.getApplication()).putBoolean("SWITCH_HOME_PAGE_INTERFACE", true);
        }
        String tab = System.getProperty("tab");
        // A returning user: the first start's guide, which holds the tabs, and its prompts are done,
        // notification access is given.
        if (tab != null) {
            Application app = RuntimeEnvironment.getApplication();
            UserDefaults.setGuideFirst(false, app);
            UserDefaults.setSettingPower(false, app);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(app, AncsService.class).flattenToString());
        }
        Activity main = launch();
        if (tab != null) {
            TabBar tabBar = find(main.getWindow().getDecorView(), TabBar.class);
            tabBar.selectTab(Integer.parseInt(tab));
            idle(2);
        }
        reached();
        write(main, out);
        System.out.println("Screen of " + main.getClass().getSimpleName() + " written to "
                + new File(out, "screen.txt").getAbsolutePath() + " and screen.png");
    }

    /**
     * The start command's outside world, up before MyApplication starts (it asks for the scan
     * filter at once): the vendor's servers (StandInServer on port 80, where vendor.example and
     * ota.example resolve), the weather server and a mail server for the feedback mail.
     */
    @BeforeClass
    public static void outside() throws Exception {
        vendor = StandInServer.start();
        weather = StandInWeatherServer.start(0);
        mail = feedbackMail();
    }

    @After
    public void after() {
        end();
    }

    @AfterClass
    public static void outsideEnd() {
        vendor.stop();
        weather.stop();
        mail.stop();
    }

    /**
     * Waits (at most 120 s) until the start's server jobs have reached their servers: the scan
     * filter and the app update asked, the weather asked and stored.
     */
    private static void reached() {
        waitFor("the start's server jobs", () -> vendor.requests().contains(StandInServer.PATH_FILTER)
                && vendor.requests().contains(StandInServer.PATH_APP_UPDATE) && weather.getRequestCount() > 0
                && WeatherDefaults.getWeatherTime(RuntimeEnvironment.getApplication()) > 0);
        System.out.println("Reached: " + vendor.requests() + ", weather at " + weather.getLastLatitude() + "," + weather.getLastLongitude());
    }

    /**
     * A mail server on this machine for the feedback mail: GreenMail's SMTP on a free loopback port,
     * with the sign-in that SendMailUtil uses (its sender and password); feedback.smtp.host and
     * feedback.smtp.port point the app at it. It keeps what it receives; stop() it at the end.
     */
    public static GreenMail feedbackMail() {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("feedback-sender@mailer.example", "feedback-sender@mailer.example", "YOUR_MAIL_PASSWORD");
        mail.start();
        System.setProperty("feedback.smtp.host", "127.0.0.1");
        System.setProperty("feedback.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }

    /**
     * A phone with a location: its GPS has a fix at the given place and reports it every half second
     * (real time) until end(), so that a location request made meanwhile gets it (AMap's one-shot
     * request as BHUartService starts). The app may use the location all the time, as AMap's client
     * needs (else it answers error 12).
     */
    public static void gps(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        gps = new Thread(() -> {
            try {
                while (true) {
                    shadowOf(manager).simulateLocation(fix(latitude, longitude));
                    Thread.sleep(500);
                }
            } catch (InterruptedException stopped) {
                // end()
            }
        }, "GPS");
        gps.start();
    }

    /** A GPS fix at that place, now; like a real one, it names its satellites (AMap takes no fix without). */
    public static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        return fix;
    }

    private static void stopGps() {
        if (gps == null) return;
        gps.interrupt();
        try {
            gps.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        gps = null;
    }

    /**
     * Plays the system's part for the services that service() runs: hands each intent the app
     * started them with (startService, startForegroundService) to their onStartCommand, in order,
     * with increasing start ids. Intents for other services stay recorded for the tests.
     */
    private static void deliverStarts() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (services.containsKey(name) && delivered.add(intent)) {
                services.get(name).onStartCommand(intent, 0, startIds.merge(name, 1, Integer::sum));
            }
        }
    }

    /** MyApplication is up; starts the launcher activity and the activity it opens. */
    public static Activity launch() {
        return launch(StandInBandGatt.attach(new StandInBand()), false);
    }

    /**
     * As launch(), with the given band in reach; paired: stored as the paired band first, so the
     * app connects to it at start.
     */
    public static Activity launch(StandInBand band, boolean paired) {
        return launch(StandInBandGatt.attach(band), paired);
    }

    /**
     * As launch(StandInBand, boolean), with the band of the given link (StandInBandGatt.attach) in reach; paired:
     * stored as the paired band first, so the app connects to it at start.
     */
    public static Activity launch(StandInBandGatt link, boolean paired) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.CAMERA, android.Manifest.permission.POST_NOTIFICATIONS);
        phone(app);
        // An earlier start's app is gone, but Java statics outlive it: the binder lets go of its
        // service and receiver, as MainActivity's onDestroy does, and this start binds anew.
        // (Android calls no onServiceDisconnected on an unbind.)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        BHUartBinder.getInstance().onMainActivityDestroy(app);
        if (paired) link.rememberAsPaired(app);
        service(BHUartService.class);
        service(AGpsService.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherClass(launcher), launcher).setup();
        started.add(splash);
        idle(1);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<? extends Activity> main = Robolectric.buildActivity(activityClass(next), next).setup().visible();
        started.add(main);
        idle(2);
        return main.get();
    }

    /**
     * Plays the phone's part for what any phone has: a default ringtone (the app's raw gear_sound,
     * which the media player can play) and a MediaStore for images. (Its camera's picture:
     * ShadowCameraFrame.)
     */
    private static void phone(Application app) {
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + R.raw.gear_sound));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new MediaInfo());
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * Starts the app with the band of the given link in reach (launch(link, false)) and pairs it as a
     * user does: Home's title-bar button opens the search screen (location on, as the search needs),
     * the band advertises, a tap on it in the list connects it. Returns the main activity once the
     * app is back home with the band connected and its sync done.
     */
    public static Activity launchPaired(StandInBandGatt link) {
        Activity main = launch(link, false);
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        NavigationFragment nav = homeNav((FragmentActivity) main);
        rightTitle(nav);
        idle(1);
        link.advertise();
        idle(1);
        ListView list = find(nav.getTopFragment().requireView(), ListView.class);
        int position = 0;
        while (!link.getDevice().equals(((ExtendedBluetoothDevice) list.getItemAtPosition(position)).device)) position++;
        list.performItemClick(list.getChildAt(position), position, position);
        waitFor("back home, band connected", () -> !(nav.getTopFragment() instanceof SearchFragment)
                && BHUartBinder.getInstance().isConnected() && link.getBand().isHandshaken());
        // The sync that follows reads the band's settings, then its records (today's exercises,
        // 0x89 / 0x04, are the last of today's reads).
        waitFor("records read", () -> link.getBand().getReceivedFrames().stream().anyMatch(f -> f[0] == (byte) 0x89 && f[1] == 0x04));
        waitForIdleLink(link.getBand());
        return main;
    }

    /**
     * Runs the app until its commands to the band are done: none in flight and no frame sent for
     * 1.5 s (a command without reply completes 1 s after it is sent). isSyncingData alone is
     * false between two commands too.
     */
    public static void waitForIdleLink(StandInBand band) {
        long[] quietSince = {System.nanoTime()};
        int[] frames = {-1};
        waitFor("link idle", () -> {
            int sent = band.getReceivedFrames().size();
            if (sent != frames[0] || BHUartBinder.getInstance().isSyncingData()) {
                frames[0] = sent;
                quietSince[0] = System.nanoTime();
            }
            return System.nanoTime() - quietSince[0] > 1_500_000_000L;
        });
    }

    /**
     * Plays the system's part at a test's end, as when the user leaves the app: pauses and stops the
     * activities that launch() started, newest first, so that their screens stop observing and
     * polling the band (Java statics outlive each test's application), and stops the GPS of gps().
     * Call it first in a test's tear-down, while the band is still connected.
     */
    public static void end() {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop();
        started.clear();
        idle(1);
        stopGps();
        services.clear();
        startIds.clear();
        delivered.clear();
    }

    /**
     * Plays the system's part for one of the app's services: creates it, hands its binder to
     * whoever binds it and the intents it is started with to onStartCommand (deliverStarts())
     * (Robolectric runs no service by itself). Returns the running service.
     */
    public static <T extends Service> T service(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        T service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        services.put(type.getName(), service);
        return service;
    }

    /**
     * Runs the main looper in step with the real clock until the condition holds: the band, the
     * command queue and its time-outs run on real threads. Fails after 120 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + 120_000_000_000L;
        long last = System.nanoTime();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.nanoTime();
            deliverStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    public static void idle(int seconds) {
        deliverStarts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent launcher) {
        return activityClass(launcher);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Home tab's navigation stack (BHSportsFragment's, or HomeFragment's with the home-page switch on). */
    public static NavigationFragment homeNav(FragmentActivity activity) {
        NavigationFragment nav = findHomeNav(activity.getSupportFragmentManager());
        if (nav == null) throw new AssertionError("no Home navigation");
        return nav;
    }

    private static NavigationFragment findHomeNav(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NavigationFragment && (((NavigationFragment) f).getRootFragment() instanceof BHSportsFragment
                    || ((NavigationFragment) f).getRootFragment() instanceof HomeFragment)) {
                return (NavigationFragment) f;
            }
            NavigationFragment inner = f.isAdded() ? findHomeNav(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the right title of the top fragment's title bar. */
    public static void rightTitle(NavigationFragment nav) {
        UITitleBar bar = find(nav.getTopFragment().requireView(), UITitleBar.class);
        bar.getChildAt(2).performClick();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown views, depth-first, one a line, indented by depth. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, 0, sb, null);
        return sb.toString();
    }

    /** covers: null for all shown views, else only the texts on screen: the bounds on screen of the windows over the view's. */
    private static void texts(View view, int depth, StringBuilder sb, List<Rect> covers) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && (covers == null || onScreen((TextView) view, covers))) {
            sb.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), depth + 1, sb, covers);
        }
    }

    /** Whether some of the view's text lies within its window (not on an off-screen page) and under none of the covers. */
    private static boolean onScreen(TextView view, List<Rect> covers) {
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r)) return false;
        Layout layout = view.getLayout();
        if (layout != null) {
            // Across the view, only the part that its lines take.
            float left = Float.MAX_VALUE, right = -Float.MAX_VALUE;
            for (int i = 0; i < layout.getLineCount(); i++) {
                left = Math.min(left, layout.getLineLeft(i));
                right = Math.max(right, layout.getLineRight(i));
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            int x = at[0] + view.getCompoundPaddingLeft() - view.getScrollX();
            if (!r.intersect(x + (int) left, r.top, x + (int) Math.ceil(right), r.bottom)) return false;
        }
        int[] at = new int[2];
        view.getRootView().getLocationOnScreen(at);
        r.offset(at[0], at[1]);
        for (Rect cover : covers) if (cover.contains(r)) return false;
        return true;
    }

    /**
     * Writes what is on screen: the activity's window and the dialogs and pop-ups over it, bottom
     * first, the topmost dialog's dim behind it.
     */
    private static void write(Activity activity, File out) throws Exception {
        out.mkdirs();
        List<View> windows = windows(activity);
        List<Rect> covers = new ArrayList<>();
        int dimmed = -1;
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            // A dialog's window pads its card with a see-through margin.
            covers.add(new Rect(at[0] + window.getPaddingLeft(), at[1] + window.getPaddingTop(),
                    at[0] + window.getWidth() - window.getPaddingRight(), at[1] + window.getHeight() - window.getPaddingBottom()));
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) dimmed = covers.size() - 1;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < windows.size(); i++) {
            View window = windows.get(i);
            if (i == dimmed) canvas.drawColor(Color.argb(((WindowManager.LayoutParams) window.getLayoutParams()).dimAmount, 0, 0, 0));
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
            texts(window, 0, sb, covers.subList(i + 1, covers.size()));
        }
        try (PrintWriter w = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            w.print(sb);
        }
        try (FileOutputStream f = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    /**
     * The shown windows, stacked as the window manager does (by window type, then in the order
     * added): of the activity windows only the given activity's (the launcher activity's lies under it).
     */
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && root.getWindowVisibility() == View.VISIBLE
                    && (type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION || root == activity.getWindow().getDecorView())) {
                windows.add(root);
            }
        }
        windows.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return windows;
    }
}
