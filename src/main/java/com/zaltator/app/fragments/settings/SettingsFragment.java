/*
 * Shows the main settings menu, whose seven entries lead to profile, device, sports, alarms, app
 * settings, user manual and support-center screens. The entries exist twice: as rows of a table
 * model whose delegate routes by row index, and as layout rows whose shared click handler routes
 * by view id; both routes push the same screens. Analytics are sent to Mixpanel and Firebase when
 * the navigation bar is created and on every resume, keyed by a random id stored in the activity's
 * preferences. onResume calls methods on mMixpanel, which is assigned only in
 * onNavigationBarCreated, so that callback has to run first.
 */
package com.zaltator.app.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.cells.SettingsCategoryCell;
import com.zaltator.app.cells.SettingsCategoryCellModel;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.alarms.BHAlarmsFragment;
import com.zaltator.app.fragments.supper.SupperCenterFragment;
import com.zaltator.app.utils.AppUtils;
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

public class SettingsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Assigned in onNavigationBarCreated; onResume uses it directly, and onDestroy checks it for
     * null before flushing.
     */
    private com.mixpanel.android.mpmetrics.MixpanelAPI mMixpanel;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Serves as the preferences key for the stored tracking id and as the Firebase screen_class
     * value.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "Settings Activity";
    /**
     * Token passed to MixpanelAPI.getInstance to pick the project the events go to.
     */
    public  static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Assigned at the end of onViewCreated; both alarm entries write the "info" flag through it
     * when clicked.
     */
    private Tools tools;
    private UITableView mTableView;
    /**
     * Filled with one section in onViewCreated; the adapter below reads its cells from it.
     */
    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Seven layout rows looked up in onViewCreated, each sending its clicks to onClick.
     */
    private RelativeLayout relPersonal,relDevice,relSports,relAlarms,relSettings,relUserManual,relFaq;
    /**
     * Every cell is built the same way whatever the identifier, with a gray selection background.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell onCreateTableViewCell(UITableView tableView, int identifier) {
            SettingsCategoryCell cell = SettingsCategoryCell.newInstance(getContext());
            cell.setUserSelectionDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.selector_bg_cell_gray));
            return cell;
        }
    };

    /**
     * Row indexes must match the order in which onViewCreated adds cell models: 0 profile, 1
     * device, 2 sports, 3 alarms, 4 app settings, 5 user manual, 6 support center. Reordering the
     * cells without updating this chain opens the wrong screen, and any other row does nothing.
     */
    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            super.onTableViewCellClicked(tableView, cell, indexPath);
            if (indexPath.row == 0) {
                requireNavigationFragment().pushFragment(new PersonalFragment(), true);
            } else if (indexPath.row == 1) {
                requireNavigationFragment().pushFragment(new DeviceSettingsFragment(), true);
            } else if (indexPath.row == 2) {
                requireNavigationFragment().pushFragment(new SportSettingsFragment(), true);
            } else if (indexPath.row == 3) {
                // Sets the "info" flag before opening the alarms screen, exactly as onClick does
                // for the alarms layout row.
                tools.putBoolean("info",true);
                requireNavigationFragment().pushFragment(new BHAlarmsFragment(), true);
            } else if (indexPath.row == 4) {
                requireNavigationFragment().pushFragment(new AppSettingsFragment(), true);
            } else if (indexPath.row == 5) {
                requireNavigationFragment().pushFragment(new AppManualFragment(), true);
            } else if (indexPath.row == 6) {
                requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_settings_fragments;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built in code as a table view painted with the home background colour.
        mTableView = new UITableView(getContext());
        mTableView.setBackgroundColor(getColor(R.color.home_background));
        return mTableView;
    }

    @Override
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        // Gets or creates the persistent id before identifying, so every event from this device
        // shares one id. The time pattern uses HH, a 24-hour clock, so 2 pm is sent as "14:..".
        String distinctId = getTrackingDistinctId();
        SimpleDateFormat today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String date = today.format(new Date());
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeString = time.format(new Date());
        mMixpanel = com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        // The same id is given to both event tracking and the people profile, linking the two.
        mMixpanel.identify(distinctId);
        mMixpanel.getPeople().identify(distinctId);
        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", date);
            props.put("time of the day", timeString);
            mMixpanel.track("Settings Activity", props);
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, which ends this callback before the
            // Firebase event and bar setup below.
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }
        Context context = getContext();
        // Logs a standard screen_view event naming this screen, independent of the Mixpanel event
        // above.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String name = MIXPANEL_DISTINCT_ID_NAME;
        Bundle params = new Bundle();
        params.putString("screen_name", "Settings");
        params.putString("screen_class", name);
        mFirebaseAnalytics.logEvent("screen_view", params);
        navigationBar.setTitle(R.string.settings_title);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));
        // Same share routing as the FAQ screen: the host activity type expected depends on
        // AppUtils.isSwatch.
        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity fragmentActivity = getActivity();
                if (AppUtils.isSwatch) {
                    if (fragmentActivity instanceof MainActivity2) {
                        ((MainActivity2)fragmentActivity).onShareAction();
                    }
                } else if (fragmentActivity instanceof MainActivity) {
                    ((MainActivity)fragmentActivity).onShareAction();
                }
            }
        });
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        relPersonal = findViewById(R.id.relPersonal);
        relDevice = findViewById(R.id.relDevice);
        relSports = findViewById(R.id.relSports);
        relAlarms = findViewById(R.id.relAlarms);
        relSettings = findViewById(R.id.relSettings);
        relUserManual = findViewById(R.id.relUsermanual);
        relFaq = findViewById(R.id.relFaq);

        // All seven rows share one handler, which tells them apart by view id.
        relPersonal.setOnClickListener(this::onClick);
        relDevice.setOnClickListener(this::onClick);
        relSports.setOnClickListener(this::onClick);
        relAlarms.setOnClickListener(this::onClick);
        relSettings.setOnClickListener(this::onClick);
        relUserManual.setOnClickListener(this::onClick);
        relFaq.setOnClickListener(this::onClick);

        // Builds one section with seven cells; their order fixes the row indexes used by
        // mTableViewDelegate.
        UITableViewSectionModel mSectionModel = mTableViewModel.appendNewSectionModel();
        SettingsCategoryCellModel cellModel = new SettingsCategoryCellModel();
        cellModel.setTitleText(getText(R.string.settings_profile));
        cellModel.detailText = descriptionForPersonal();
        cellModel.categoryIcon = R.drawable.new_setng_personal;
        cellModel.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel);

        SettingsCategoryCellModel cellModel1 = new SettingsCategoryCellModel();
        cellModel1.setTitleText(getText(R.string.settings_device));
        cellModel1.detailText = descriptionForDevice();
        cellModel1.categoryIcon = R.drawable.new_stng_device;
        mSectionModel.addCellModel(cellModel1);

        SettingsCategoryCellModel cellModel2 = new SettingsCategoryCellModel();
        cellModel2.setTitleText(getText(R.string.settings_sports));
        cellModel2.detailText = descriptionForSport();
        cellModel2.categoryIcon = R.drawable.new_stng_sports;
        cellModel2.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel2);

        SettingsCategoryCellModel cellModel3 = new SettingsCategoryCellModel();
        cellModel3.setTitleText(getText(R.string.settings_alarms));
        cellModel3.detailText = descriptionForAlarms();
        cellModel3.categoryIcon = R.drawable.new_stng_alarm;
        cellModel3.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel3);

        SettingsCategoryCellModel cellModel4 = new SettingsCategoryCellModel();
        cellModel4.setTitleText(getText(R.string.settings_app));
        cellModel4.detailText = descriptionForDevice();
        cellModel4.categoryIcon = R.drawable.new_stng_applications;
        cellModel4.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel4);

        SettingsCategoryCellModel cellModel5 = new SettingsCategoryCellModel();
        cellModel5.setTitleText(getText(R.string.user_manual));
        cellModel5.detailText = descriptionForDevice();
        cellModel5.categoryIcon = R.drawable.new_stng_manual;
        cellModel5.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel5);

        SettingsCategoryCellModel cellModel6 = new SettingsCategoryCellModel();
        cellModel6.setTitleText(getText(R.string.supper_center));
        cellModel6.detailText = descriptionForDevice();
        cellModel6.categoryIcon = R.drawable.new_stng_faq;
        cellModel6.setSelectionStyle(1);
        mSectionModel.addCellModel(cellModel6);

        // Obtained after the rows are wired, so it is set by the time a user can click an alarms
        // entry.
        tools = Tools.getInstance(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The support bar may be absent, so the title is set only when one exists.
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setCenterTitle(getText(R.string.settings_title));
        }
    }

    // Reads the stored tracking id, creating and saving one on first use.
    private String getTrackingDistinctId() {
        // Activity.getPreferences uses a file private to the host activity, so the id is per
        // activity, not app-wide.
        SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        // A null default marks first use; only then is a new id generated and saved.
        String distinctId = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);
        if (distinctId == null) {
            distinctId = generateDistinctId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MIXPANEL_DISTINCT_ID_NAME, distinctId);
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit();
        }
        return distinctId;
    }

    /**
     * Encodes 32 random bytes in Base64 with no padding or line breaks, giving a 43-character id
     * (256 bits need 42.67 six-bit characters, rounded up).
     */
    private String generateDistinctId() {
        Random random = new Random();
        byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends any queued Mixpanel events before the fragment goes away.
        if (mMixpanel != null) {
            mMixpanel.flush();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSuperPropertiesOnce keeps values already registered, so "first viewed on"
        // records the first resume and later resumes do not overwrite it. The hour-of-day event,
        // by contrast, is tracked on every resume.
        long first_viewed_on = hoursSinceEpoch();
        int hour_of_the_day = hourOfTheDay();
        try {
            JSONObject props = new JSONObject();
            props.put("first viewed on", first_viewed_on);
            props.put("user domain", "(Enigma User)");
            mMixpanel.registerSuperPropertiesOnce(props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour first viewed as JSON");
        }

        try {
            JSONObject props = new JSONObject();
            props.put("hour of the day", hour_of_the_day);
            mMixpanel.track("App Resumed On Settings Activity", props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mMixpanel.getPeople().showNotificationIfAvailable(getActivity());
    }

    /**
     * Hour in the default time zone, from 0 to 23.
     */
    private int hourOfTheDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Each integer division truncates: 7,200,000 ms gives 7200 s, 120 min and 2 h, while 7,199,999
     * ms gives 7199 s, 119 min and only 1 h.
     */
    private long hoursSinceEpoch() {
        Date now = new Date();
        long millis = now.getTime();
        long secs = millis / (long)1000;
        long mins = secs / (long)60;
        long hours = mins / (long)60;
        return hours;
    }

    private String descriptionForPersonal() {
        // Profile fields are separated by four spaces on one line; the other descriptions put each
        // field on its own line.
        return getString(R.string.settings_profile_name) + "    "
                + getString(R.string.settings_profile_gender) + "    "
                + getString(R.string.settings_profile_height) + "    "
                + getString(R.string.settings_profile_weight);
    }

    private String descriptionForSport() {
        return getString(R.string.settings_sports_walking_stride) + "\n"
                + getString(R.string.settings_sports_running_stride) + "\n"
                + getString(R.string.settings_sports_steps_goal);
    }

    private String descriptionForAlarms() {
        return getString(R.string.settings_alarms_title) + "\n"
                + getString(R.string.settings_alarms_title_schedules);
    }

    private String descriptionForDevice() {
        return getString(R.string.settings_device_units_system) + "\n"
                + getString(R.string.settings_device_calling_reminder) + "\n"
                + getString(R.string.third_app_other);
    }

    @Override
    public void onClick(View v) {
        // Maps layout rows to the same screens as the table delegate; an id not listed falls
        // through and does nothing.
        switch (v.getId()){
            case R.id.relPersonal:
                requireNavigationFragment().pushFragment(new PersonalFragment(), true);
                break;
            case R.id.relDevice:
                requireNavigationFragment().pushFragment(new DeviceSettingsFragment(), true);
                break;
            case R.id.relSports:
                requireNavigationFragment().pushFragment(new SportSettingsFragment(), true);
                break;
            case R.id.relAlarms:
                tools.putBoolean("info",true);
                requireNavigationFragment().pushFragment(new BHAlarmsFragment(), true);
                break;
            case R.id.relSettings:
                requireNavigationFragment().pushFragment(new AppSettingsFragment(), true);
                break;
            case R.id.relUsermanual:
                requireNavigationFragment().pushFragment(new AppManualFragment(), true);
                break;
            case R.id.relFaq:
                requireNavigationFragment().pushFragment(new SupperCenterFragment(), true);
                break;
        }
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        // Returns true, so the shared support navigation bar is hidden while this fragment shows
        // its own bar.
        return true;
    }
}
