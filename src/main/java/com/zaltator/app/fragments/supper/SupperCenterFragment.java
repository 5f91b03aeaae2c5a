/*
 * Builds a one-section, four-row support menu as a table view made in code, and reports screen
 * views to Mixpanel and Firebase Analytics. onViewCreated identifies the user with an id kept in
 * the activity's preferences, tracks a view event with the date and time, logs a Firebase screen
 * view, fills the row model once, and then attaches a data source and a delegate that both read
 * mTableViewModel. A tap maps the row's cell id to a sub-page pushed on the navigation fragment.
 * onResume registers a first-view property and tracks a resume event, so it depends on
 * onViewCreated having set mMixpanel. onDestroy flushes queued events.
 */
package com.zaltator.app.fragments.supper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.settings.FAQFragment;
import com.boAt.wearables.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SupperCenterFragment extends BaseFragment {

    /**
     * Each row model stores one of these ids, and the delegate switches on it, so the ids must
     * stay distinct and a new id needs its own case there.
     */
    private static final int CELL_ID_UNABLE_CONNECT = 0;
    private static final int CELL_ID_EASY_BROKEN = 1;
    private static final int CELL_ID_UNABLE_PUSH_MESSAGE = 2;
    private static final int CELL_ID_FAQ = 3;
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Used as the SharedPreferences key under which the generated distinct id is stored.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "FAQ Activity";
    private MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;
    private UITableView mTableView;
    /**
     * Created in its field initializer, which runs before the one for mDataSourceAdapter further
     * down, so the adapter receives this same non-null model.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * The model outlives the view, so this flag stops the rows from being appended a second time
     * when onViewCreated runs again on the same instance.
     */
    private boolean mTableViewModelFilled;

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, which is why getLayoutId returns 0.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        String myDistinctId, dateKey, timeKey;
        // Both strings use the default locale and time zone, with patterns dd-MM-yyyy and
        // HH:mm:ss, and each takes its own new Date().
        dateKey = new SimpleDateFormat("dd-MM-yyyy",
                Locale.getDefault()).format(new Date());
        timeKey = new SimpleDateFormat("HH:mm:ss",
                Locale.getDefault()).format(new Date());
        myDistinctId = getTrackingDistinctId();
        mMixpanel = MixpanelAPI.getInstance(this.getContext(), MIXPANEL_TOKEN);
        // The same id is given to event tracking and to the people profile, so both refer to one
        // user.
        mMixpanel.identify(myDistinctId);
        mMixpanel.getPeople().identify(myDistinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", dateKey);
            props.put("time of the day", timeKey);
            mMixpanel.track("FAQ", props);
        } catch (JSONException e) {
            // A JSONException from building the properties becomes an unchecked exception and
            // stops view creation.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "FAQ");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FAQ Activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        // The model is filled before the data source is attached, so the table sees all four rows
        // the first time it reads.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    private String getTrackingDistinctId() {
        // getPreferences is scoped to the hosting activity. The first call generates an id and
        // writes it synchronously with commit, and later calls return the stored id.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            SharedPreferences.Editor prefsWriter = prefs.edit();
            prefsWriter.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            prefsWriter.commit();
        }
        return distinctId;
    }


    /**
     * 32 random bytes in Base64 with no padding or line wrap give a 43-character string: 256 bits
     * divided by 6 bits per character, rounded up.
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onViewCreated has created the
        // Mixpanel instance.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    private long hoursSinceEpoch() {
        // Integer division truncates toward zero, for example 7,200,000 ms divided by 3,600,000
        // gives 2.
        return ((new Date()).getTime() / (1000L * 60 * 60));
    }

    private int hourOfTheDay() {
        // Returns 0 to 23 in the device's default time zone.
        return java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
    }

    public void onResume() {
        super.onResume();
        long hoursSinceEpoch;
        int hourOfTheDay;
        hoursSinceEpoch = hoursSinceEpoch();
        hourOfTheDay = hourOfTheDay();
        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", hoursSinceEpoch);
            props.put("user domain", "(Enigma User)");
            // registerSuperPropertiesOnce leaves an existing value unchanged, so "first viewed on"
            // keeps the hour count from the first resume and is not overwritten on later resumes.
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }
        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hourOfTheDay);
            mMixpanel.track("App Resumed On FAQ", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        // Shows a pending Mixpanel in-app notification, if there is one, over the host activity.
        mMixpanel.getPeople().showNotificationIfAvailable(getActivity());
    }


    @Override
    protected void onNavigationBarCreated(NavigationBar actionBar) {
        super.onNavigationBarCreated(actionBar);
        actionBar.setTitle(R.string.supper_center);
        actionBar.setFillStatusBar(true);
    }

    private void initTableViewModel() {
        if (mTableViewModelFilled) {
            return;
        }
        mTableViewModelFilled = true;

        UITableViewSectionModel section = mTableViewModel.appendNewSectionModel();

        UITableViewCellModel unableConnect = new UITableViewCellModel();
        unableConnect.setCellId(CELL_ID_UNABLE_CONNECT);
        unableConnect.setTitleText(getString(R.string.supper_center_unable_connect));
        section.addCellModel(unableConnect);


        UITableViewCellModel easyBroken = new UITableViewCellModel();
        easyBroken.setCellId(CELL_ID_EASY_BROKEN);
        easyBroken.setTitleText(getString(R.string.supper_center_easy_broken));
        section.addCellModel(easyBroken);

        UITableViewCellModel unablePush = new UITableViewCellModel();
        unablePush.setCellId(CELL_ID_UNABLE_PUSH_MESSAGE);
        unablePush.setTitleText(getString(R.string.supper_center_unable_push_message));
        section.addCellModel(unablePush);

        UITableViewCellModel faq = new UITableViewCellModel();
        faq.setCellId(CELL_ID_FAQ);
        faq.setTitleText(getString(R.string.setting_faq));
        section.addCellModel(faq);
    }

    /**
     * Wraps the default cell creation to give each cell a minimum height of 60 dp and an
     * indentation of 16 dp. Both are converted to pixels through mActivity's application context
     * when the cell is created.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int cellId) {
            UITableViewCell cell = super.createTableViewCell(tableView, cellId);
            View textContentView = cell.getContentView();
            textContentView.setMinimumHeight(Dimens.dp2px(mActivity.getApplicationContext(), 60));
            cell.setIndentationWidth(Dimens.dp2px(mActivity.getApplicationContext(), 16));
            return cell;
        }
    };

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // The id is looked up in the model rather than taken from the row position, so rows
            // can be reordered without changing the switch. An id with no case is ignored.
            UITableViewCellModel model = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (model.getCellId()) {
                case CELL_ID_UNABLE_CONNECT:
                    // Each tap pushes a new fragment instance.
                    requireNavigationFragment().pushFragment(new UnableConnectFragment(), true);
                    break;
                case CELL_ID_EASY_BROKEN:
                    requireNavigationFragment().pushFragment(new EasyBrokenFragment(), true);
                    break;
                case CELL_ID_UNABLE_PUSH_MESSAGE:
                    requireNavigationFragment().pushFragment(new UnableMessageFragment(), true);
                    break;
                case CELL_ID_FAQ:
                    requireNavigationFragment().pushFragment(new FAQFragment(), true);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // 0 because the content view comes from onCreateViewInProgram and not from a layout
        // resource.
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

}
