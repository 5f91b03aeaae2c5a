/*
 * Shows a PDF user manual bundled in the app's assets under a navigation bar, and logs one screen
 * view to Mixpanel and Firebase Analytics when the view is created. onViewCreated first gets a
 * tracking ID, either read from the activity's preferences or generated and stored on first use.
 * It then identifies the user in Mixpanel, tracks an event carrying the current date and time,
 * logs a Firebase screen_view, and finally loads the PDF behind a progress bar that is hidden
 * after five seconds. The navigation bar's right button passes a share request to the hosting
 * activity, and pending Mixpanel events are flushed when the fragment is destroyed.
 */
package com.zaltator.app.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.utils.AppUtils;
import com.boAt.wearables.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManualFragment extends BaseFragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    private MixpanelAPI mMixpanel;
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Serves as the Mixpanel event name, the preferences key under which the distinct ID is
     * stored, and the Firebase screen class.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "UserManual Activity";
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.manualfragment_layout;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String DistinctId = getTrackingDistinctId();
        // Two separate Date objects are formatted: day-first date and 24-hour time, both in the
        // device's default locale.
        String dateofday = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String hourofday = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        // The same ID is given to the event stream and to the People profile, so tracked events
        // and profile data attach to one user.
        mMixpanel.identify(DistinctId);
        mMixpanel.getPeople().identify(DistinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", dateofday);
            props.put("time of the day", hourofday);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            // Rethrown as an unchecked exception so onViewCreated need not declare JSONException.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "UserManual");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MIXPANEL_DISTINCT_ID_NAME);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        openpdf();
    }

    /**
     * Needs the fragment to be attached, because getActivity() is dereferenced directly.
     * getPreferences is scoped to the hosting activity, and the key differs from the one
     * AppSettingsFragment uses, so each screen keeps its own ID.
     */
    private String getTrackingDistinctId() {
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String ret = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);

        if (ret == null) {
            ret = generateDistinctId();
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(MIXPANEL_DISTINCT_ID_NAME, ret);
            // commit() writes synchronously, so the new ID is persisted before it is returned, and
            // later calls read it back instead of generating a new one.
            prefsEditor.commit();
        }

        return ret;
    }

    /**
     * 32 random bytes encoded as Base64 without padding or line breaks give a 43-character string
     * (32 × 4 / 3 = 42.67, rounded up).
     */
    private String generateDistinctId() {
        final Random random = new Random();
        final byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMixpanel is only set in onViewCreated, so it can still be null here if the view was
        // never created.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    /**
     * Must run after the layout is inflated, since both views are looked up by ID.
     */
    private void openpdf() {
        progressBar = findViewById(R.id.Usermanual_progress);
        progressBar.setVisibility(View.VISIBLE);

        // The no-argument Handler binds to the current thread's looper, which here is the main
        // thread. The bar is hidden after a fixed 5000 ms whether or not the PDF has finished
        // loading.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 5000);

        PDFView pdfView = findViewById(R.id.pdfView);
        // Pages scroll vertically because horizontal swiping is off, display starts at the first
        // page (0), and the file is opened with no password.
        pdfView.fromAsset("boAtmanual.pdf")
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                // spacing between pages in dp. To define spacing color, set view background
                .spacing(0)
                .load();
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.setting_manual);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));

        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = AppManualFragment.this.getActivity();
                // The flag decides which activity type receives the share request; if the host is
                // not of that type, or the fragment is detached, the click does nothing.
                if (AppUtils.isSwatch) {
                    if (activity instanceof MainActivity2) {
                        ((MainActivity2) activity).onShareAction();
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onShareAction();
                    }
                }
            }
        });

        navigationBar.setFillStatusBar(true);
    }
}
