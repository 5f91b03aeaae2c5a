/*
 * Builds the app-level settings screen as a single-section table constructed in code rather than
 * from a layout. The rows cover background auto-start, notification-access permission, toggles
 * shown only when their product flags are set (sound effect, Google Fit, home page switch), data
 * export and deletion, problem feedback and about. In onCreate it logs the same kind of Mixpanel
 * and Firebase screen events as the manual screen, then sets up a UserInfoDelegate and the Google
 * Fit options. Plain rows are dispatched by cell ID in mTableViewDelegate, while switch rows act
 * through their own listeners. The delegate runs only while the view is visible; each user-info
 * update refreshes the notification-permission detail and reloads the table on the UI thread.
 * needsResetUserModel lets a return from a permission screen or child fragment skip one user-info
 * request.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCell;
import app.ralnovan.assistant.uitableview.cell.SwitchTableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.MainActivity;
import com.zaltator.app.MainActivity2;
import com.zaltator.app.MyApplication;
import com.zaltator.app.SplashActivity;
import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.app.fragments.AboutFragment;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.feedback.ProblemFeedbackFragment;
import com.zaltator.app.fragments.settings.csv.CsvFragment;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.app.utils.AppUtils;
import com.zaltator.app.utils.NotificationUtils;
import com.zaltator.app.utils.Util;
import com.zaltator.product.ProductConfig;
import com.zaltator.protocol.UserDefaults;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.googlefit.GoogleFitSync;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsFragment extends BaseFragment implements UserInfoDelegate.OnUserInfoUpdateListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * Used as the event name, as the preferences key of this screen's distinct ID, and as the
     * Firebase screen class. The key differs from AppManualFragment's, so the two screens keep
     * separate IDs.
     */
    private static final String MIXPANEL_DISTINCT_ID_NAME = "AppSettingsActivity";
    private MixpanelAPI mMixpanel;
    /**
     * Passed to NotificationUtils when asking for notification access, and matched in
     * onActivityResult to refresh the permission row.
     */
    private static final int REQUEST_CODE_AUTHORITY = 5383;

    /**
     * Tags given to rows through setCellId so onTableViewCellClicked can dispatch on them; a row
     * tagged with a value not handled there does nothing when tapped.
     */
    private static final int CELL_ID_AUTHORITY = 0;
    private static final int CELL_ID_ABOUT = 1;
    private static final int CELL_ID_PROBLEM_FEEDBACK = 2;
    private static final int CELL_ID_EXPORT_DATA = 3;
    private static final int CELL_ID_DELETE_DATA = 4;
    private static final int CELL_ID_SELF_STARTING = 5;

    private UserInfoDelegate mUserInfoDelegate;
    private UITableView mTableView;

    private UITableViewModel mTableViewModel = new UITableViewModel();
    /**
     * Set once the rows have been appended. mTableViewModel lives as long as the fragment
     * instance, so recreating the view must not append the rows a second time.
     */
    private boolean mTableViewModelFilled;
    /**
     * Recorded on every tap so onFragmentResult can reload the row that opened the child screen.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * Request code for both the sign-in intent and the Fit permission request. Both are started
     * from mActivity, so their results go to the activity.
     */
    private static final int GOOGLE_SIGN_IN = 10;
    private FitnessOptions fitnessOptions;
    private Tools tools;
    /**
     * True by default. onFragmentResult and onActivityResult clear it, so the next onViewAppeared
     * skips requireUserInfo once and sets it back to true. For example, returning from the
     * notification permission screen does not trigger a user-info reload, but the appearance after
     * that does.
     */
    private boolean needsResetUserModel = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String DistinctId = getTrackingDistinctId();
        String dateofday = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        String hourofday = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        mMixpanel = MixpanelAPI.getInstance(getContext(), MIXPANEL_TOKEN);
        mMixpanel.identify(DistinctId);
        mMixpanel.getPeople().identify(DistinctId);

        try {
            JSONObject props = new JSONObject();
            props.put("date of the day", dateofday);
            props.put("time of the day", hourofday);
            mMixpanel.track(MIXPANEL_DISTINCT_ID_NAME, props);
        } catch (JSONException e) {
            throw new RuntimeException("Could not encode hour of the day in JSON");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "ApplicationSettings");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MIXPANEL_DISTINCT_ID_NAME);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Created here but not started until onViewAppeared, and stopped again in
        // onViewDisappeared.
        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);

        tools = Tools.getInstance(getContext());
        //用Google
        fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        // The whole content view is this table built in code, which is why getLayoutId returns 0.
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The model is filled before the data source is attached, so the table's first load
        // already sees every row.
        initTableViewModel();

        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);

        navigationBar.setTitle(R.string.settings_app);
        navigationBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.new_share));

        navigationBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentActivity activity = AppSettingsFragment.this.getActivity();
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

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The delegate is started before user info is requested.
        mUserInfoDelegate.onStart();

        if (needsResetUserModel) {
            mUserInfoDelegate.requireUserInfo();
        } else {
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mUserInfoDelegate.onStop();
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }


    private String getTrackingDistinctId() {
        final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
        String ret = prefs.getString(MIXPANEL_DISTINCT_ID_NAME, null);

        if (ret == null) {
            ret = generateDistinctId();
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(MIXPANEL_DISTINCT_ID_NAME, ret);
            prefsEditor.commit();
        }

        return ret;
    }

    private String generateDistinctId() {
        final Random random = new Random();
        final byte[] randomBytes = new byte[32];
        random.nextBytes(randomBytes);
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMixpanel is assigned in onCreate, so unlike the manual screen no null check is made.
        mMixpanel.flush();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
        // Any child result clears the flag, whatever its code, but only RESULT_OK reloads the row
        // that was last tapped.
        needsResetUserModel = false;
        if (resultCode == Activity.RESULT_OK) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    /**
     * Field initializers run in declaration order, and mTableViewModel is declared above, so the
     * adapter receives the same non-null model that initTableViewModel fills. Moving that
     * declaration below this one would pass null.
     */
    private TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            UITableViewCell cell;
            // Switch rows get a SwitchTableViewCell and every other view type gets the default
            // cell. Each cell then gets a 60 dp minimum height and 16 dp indentation, converted to
            // pixels for the current screen.
            if (viewType == SwitchTableViewCell.VIEW_TYPE) {
                cell = new SwitchTableViewCell(mActivity);
            } else {
                cell = super.createTableViewCell(tableView, viewType);
            }

            cell.getContentView().setMinimumHeight(Dimens.dp2px(mActivity.getApplicationContext(), 60));
            cell.setIndentationWidth(Dimens.dp2px(mActivity.getApplicationContext(), 16));
            return cell;
        }
    };

    private UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Stored before dispatch so that a later onFragmentResult knows which row to reload.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (cellModel.getCellId()) {
                case CELL_ID_AUTHORITY:
                    // The result returns through onActivityResult with REQUEST_CODE_AUTHORITY,
                    // which updates the permission row.
                    NotificationUtils.requestAuthorityForMonitoringNotifications(AppSettingsFragment.this, REQUEST_CODE_AUTHORITY);
                    break;
                case CELL_ID_ABOUT:
                    requireNavigationFragment().pushFragment(new AboutFragment(), true);
                    break;
                case CELL_ID_PROBLEM_FEEDBACK:
                    requireNavigationFragment().pushFragment(new ProblemFeedbackFragment(), true);
                    break;
                case CELL_ID_EXPORT_DATA:
                    requireNavigationFragment().pushFragment(new CsvFragment(), true);
                    break;
                case CELL_ID_DELETE_DATA:
                    // Deletion happens only after it is confirmed in the action sheet.
                    alertToDeleteUserData();
                    break;
                case CELL_ID_SELF_STARTING:
                    Util.startToAutoStartSetting(getContext());
                    break;
            }
        }
    };

    private void initTableViewModel() {
        // Makes the method idempotent, because onViewCreated calls it every time the view is
        // created.
        if (mTableViewModelFilled) {
            return;
        }
        mTableViewModelFilled = true;
        UITableViewCellModel cellModel;
        // Every row goes into this one section in the order appended: auto-start, notification
        // permission, the optional switches, export, delete, feedback, about.
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        // 启动自启动
        cellModel = new UITableViewCellModel();
        cellModel.setTitleText(getText(R.string.settting_app_background_runtime_permission));
        cellModel.setCellId(CELL_ID_SELF_STARTING);
        sectionModel.addCellModel(cellModel);

        // 权限授权设置
        mMonitoringNotificationCellModel = new UITableViewCellModel();
        mMonitoringNotificationCellModel.setCellId(CELL_ID_AUTHORITY);
        // VALUE1 cells show the detail text that updateNotificationMonitoringAuthority sets to
        // authorized or unauthorized.
        mMonitoringNotificationCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        mMonitoringNotificationCellModel.accessoryType = 3;
        mMonitoringNotificationCellModel.setTitleText(getText(R.string.settings_permission_access_notification));
        sectionModel.addCellModel(mMonitoringNotificationCellModel);

        if (AppUtils.isSwatch) {
            SwitchTableViewCellModel SoundCellModel = new SwitchTableViewCellModel();
            SoundCellModel.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {
                    // Each toggle is written to the preferences at once; the next build of the row
                    // reads it back through isSoundEffectEnable.
                    UserDefaults.setPrefSoundEffectEnable(getContext(), cellModel.checked);
                }
            };
            SoundCellModel.setTitleText(getString(R.string.settings_other_sound_effect));
            SoundCellModel.checked = UserDefaults.isSoundEffectEnable(getContext());
            sectionModel.addCellModel(SoundCellModel);
        }

        if (ProductConfig.isGoogleFit()) {
            SwitchTableViewCellModel GfitCellModel = new SwitchTableViewCellModel();
            GfitCellModel.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {
                    // Without Fit permission the toggle starts sign-in or a permission request
                    // instead of saving, so the stored preference is left unchanged.
                    if (!hasOAuthPermission()) {
                        connectGoogle();
                    } else {
                        if (cellModel.checked) {
                            UserDefaults.setGoogleFit(MyApplication.getInstance(), true);
                        } else {
                            UserDefaults.setGoogleFit(MyApplication.getInstance(), false);
                        }

                    }
                }
            };
            GfitCellModel.setTitleText("Google Fit");
            // The switch shows on only when both hold. For example, a stored true with permission
            // no longer granted shows off.
            GfitCellModel.checked = hasOAuthPermission() && UserDefaults.isGoogleFit(getContext());
            sectionModel.addCellModel(GfitCellModel);
        }

        if (ProductConfig.isCtfit()) {
            SwitchTableViewCellModel HomePageCellModel = new SwitchTableViewCellModel();
            HomePageCellModel.onCheckedValueChangedListener = new SwitchTableViewCellModel.OnCheckedValueChangedListener() {
                @Override
                public void onCheckedValueChanged(SwitchTableViewCellModel cellModel) {
                    // The change is only persisted if the user chooses continue in the dialog.
                    notificationSwitchHomePage(cellModel.checked);
                }
            };
            HomePageCellModel.setTitleText(getString(R.string.switcher_view));
            // The initial state mirrors the current AppUtils.isSwatch flag, not the stored
            // SWITCH_HOME_PAGE_INTERFACE value.
            HomePageCellModel.checked = AppUtils.isSwatch;
            sectionModel.addCellModel(HomePageCellModel);
        }


        // 数据操作区域
        UITableViewCellModel dataSysCellModel;

        dataSysCellModel = new UITableViewCellModel();
        dataSysCellModel.setCellId(CELL_ID_EXPORT_DATA);
        dataSysCellModel.setTitleText(getString(R.string.settings_export_personal_data));
        sectionModel.addCellModel(dataSysCellModel);

        dataSysCellModel = new UITableViewCellModel();
        dataSysCellModel.setCellId(CELL_ID_DELETE_DATA);
        dataSysCellModel.setTitleText(getString(R.string.settings_remove_user_data));
        sectionModel.addCellModel(dataSysCellModel);

        // 帮助和其他 区域
        UITableViewCellModel otherCellModel;

        otherCellModel = new UITableViewCellModel();
        otherCellModel.setTitleText(getString(R.string.setting_proplem_feedback_title));
        otherCellModel.setCellId(CELL_ID_PROBLEM_FEEDBACK);
        sectionModel.addCellModel(otherCellModel);

        otherCellModel = new UITableViewCellModel();
        otherCellModel.setTitleText(getText(R.string.about_title));
        otherCellModel.setCellId(CELL_ID_ABOUT);
        sectionModel.addCellModel(otherCellModel);
    }

    /**
     * Asks only for the default sign-in scopes plus email; Fit scopes are requested separately by
     * sunbscrerib once an account exists.
     */
    private void signIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn
                .getClient(mActivity, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);

    }

    /**
     * With no signed-in account it starts sign-in; otherwise it requests Fit permissions if they
     * are missing. Any exception is printed and swallowed, so a failure leaves the toggle with no
     * effect.
     */
    public void connectGoogle() {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
            if (account == null)
                signIn();
            else
                sunbscrerib(account);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasOAuthPermission() {
        FitnessOptions fitnessOptions = GoogleFitSync.getInstance().getFitnessOptions();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        return GoogleSignIn.hasPermissions(account, fitnessOptions);
    }

    /**
     * Asks for permissions only when the account lacks them; if they are already granted, nothing
     * happens and the preference is not written here.
     */
    private void sunbscrerib(GoogleSignInAccount account) {
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(mActivity, GOOGLE_SIGN_IN, account, fitnessOptions);
        }
    }

    private void notificationSwitchHomePage(final boolean checked) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.notification_switcher_home_page);
        dialog.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved under SWITCH_HOME_PAGE_INTERFACE, then SplashActivity is
                // launched and System.exit(0) ends the process, so the app starts again with the
                // new home page setting.
                tools.putBoolean("SWITCH_HOME_PAGE_INTERFACE", checked);
                dialog.dismiss();
                Intent intent = new Intent(getContext(), SplashActivity.class);
                startActivity(intent);
                System.exit(0);
            }
        });
        dialog.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void alertToDeleteUserData() {
        ActionSheet actionSheet = new ActionSheet(getContext());
        actionSheet.setMessage(R.string.settings_msg_confirm_to_delete_userdata);
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_delete, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet sheet, AlertAction which) {
                // The S_Tools.is_S_OR_Z flag picks which stores are cleared. When it is set, all
                // user data in BHDataManager and the AGPS table go; otherwise the S user data and
                // the S database go. The success toast is shown after either branch returns.
                if (S_Tools.is_S_OR_Z) {
                    BHDataManager.getInstance().deleteAllUserData();
                    AGpsSqlHelper sqlHelper = new AGpsSqlHelper(getContext());
                    sqlHelper.clearTable();
                } else {
                    BHDataManager.getInstance().deleteSUserData();
                    S_DataManager.getInstance().deleteSDatabase();
                }
                ToastUtils.toast(getContext(), R.string.settings_msg_remove_userdata_success);
            }
        }));
        // The cancel action has no handler, so choosing it performs no deletion.
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.show(true);
    }

    /**
     * Assigned in initTableViewModel and reused afterwards to update and reload the permission
     * row.
     */
    UITableViewCellModel mMonitoringNotificationCellModel;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTHORITY) {
            // Like a fragment result, this skips the next user-info request.
            needsResetUserModel = false;
            updateNotificationMonitoringAuthority();
            // Only this row is reloaded, and its position is looked up from the model rather than
            // from mLastSelectedIndexPath.
            mTableView.reloadRowAtIndexPath(mTableViewModel.indexPathForCellModel(mMonitoringNotificationCellModel));
        }
    }

    private void updateNotificationMonitoringAuthority() {
        // The application context is used for the check, and the result picks either the
        // authorized or the unauthorized detail text for the row.
        boolean isAuthored = NotificationUtils.checkNotificationAuthority(mActivity.getApplicationContext());
        if (isAuthored) {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_authorized));
        } else {
            mMonitoringNotificationCellModel.setDetailText(getText(R.string.settings_state_unauthorized));
        }
    }

    @Override
    public void onUserInfoUpdate(BHUserInfoExtension userInfo, BHDrinkInfoExtension drinkInfo) {
        // Updates are posted to the UI thread before they touch the model and the view.
        // reload(false) refreshes all rows, not just the permission row.
        runOnUiThread(() -> {
            updateNotificationMonitoringAuthority();
            mTableView.reload(false);
        });
    }
}
