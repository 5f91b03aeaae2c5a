/*
 * Lets the user edit profile values in a one-section table and saves them when the screen is
 * closed. initTableViewModel builds the rows once with default selections. onUserInfoUpdate,
 * called by UserInfoDelegate, then fills the rows and keeps the record as mShownUserInfo. Tapping
 * a row records its index path and opens either the portrait picker or an editor fragment that
 * gets that row's cell model. onFragmentResult redraws the row and stops the next onViewAppeared
 * from reloading stored values over the edit. On finish, the cell values are copied into a clone
 * of mShownUserInfo and stored only when it differs; the portrait is kept apart, as a file path in
 * this screen's own preferences.
 */
package com.zaltator.app.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.app.fragments.editor.BloodCellModel;
import com.zaltator.app.fragments.settings.personal.BloodEditFragment;
import com.zaltator.app.fragments.settings.personal.LengthCellModel;
import com.zaltator.app.fragments.settings.personal.LengthEditFragment;
import com.zaltator.app.fragments.settings.personal.SingleSelectCellModel;
import com.zaltator.app.fragments.settings.personal.SingleSelectFragment;
import com.zaltator.app.fragments.settings.personal.WeightCellModel;
import com.zaltator.app.fragments.settings.personal.WeightEditFragment;
import com.zaltator.app.managers.TakePortraitManager;
import com.zaltator.app.managers.UserInfoDelegate;
import com.zaltator.protocol.data.BHUserInfo;
import com.zaltator.protocol.extension.BHDrinkInfoExtension;
import com.zaltator.protocol.extension.BHUserInfoExtension;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.boAt.wearables.R;

/**
 * The profile screen (Settings -> profile): portrait, gender, height, weight, used hand and blood
 * pressure reference. Each row opens its editor; the edits are kept in the cell models and saved
 * as user info when the screen is left. The band family (S_Tools.is_S_OR_Z) gets them through
 * UserInfoDelegate; the watch family has no user-info command, so there they are stored on the
 * phone (the same BHUserInfo record, kept in preferences).
 */
public class PersonalFragment extends BaseFragment
        implements UserInfoDelegate.OnUserInfoUpdateListener, TakePortraitManager.OnPickPortraitCallback {

    /**
     * Cell ids identify rows in the click switch and also serve as the request codes of the
     * editors presented for result.
     */
    private static final int CELL_ID_PORTRAIT = 1;
    private static final int CELL_ID_GENDER = 2;
    private static final int CELL_ID_HEIGHT = 3;
    private static final int CELL_ID_WEIGHT = 4;
    private static final int CELL_ID_USED_HAND = 5;
    private static final int CELL_ID_BLOOD = 6;

    /**
     * Preferences file used only by this screen, and only for the portrait path; all other values
     * go through the user info record.
     */
    private static final String SHP_NAME = "PersonalFragment";
    private static final String SHP_KEY_PORTRAIT_PATH = "PortraitPath";

    private UITableView mTableView;
    private final UITableViewModel mTableViewModel = new UITableViewModel();
    private UserInfoDelegate mUserInfoDelegate;
    private TakePortraitManager mTakePortraitManager;
    /**
     * Index path of the last tapped row, used by onFragmentResult to redraw just that row; stays
     * null until the first tap.
     */
    private NSIndexPath mLastSelectedIndexPath;
    /**
     * True means the next onViewAppeared asks the delegate for stored user info; onFragmentResult
     * clears it for one appearance so edits made in an editor are not replaced.
     */
    private boolean needsResetUserModel = true;

    private UITableViewCellModel portraitCellModel;
    private SingleSelectCellModel genderCellModel;
    private LengthCellModel heightCellModel;
    private WeightCellModel weightCellModel;
    private SingleSelectCellModel usedHandCellModel;
    private BloodCellModel bloodCellModel;
    /**
     * Portrait shown in the first row; loaded from the saved path during setup and replaced by the
     * picker callback.
     */
    private Drawable mPortraitDrawable;

    /**
     * The user info the rows were filled from; the values to save are written into a copy of it.
     */
    private BHUserInfoExtension mShownUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers take this fragment as listener or callback and live until onDestroy, where
        // the portrait manager is destroyed.
        mUserInfoDelegate = new UserInfoDelegate(getContext(), this);
        mTakePortraitManager = new TakePortraitManager(this, this);
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the table view is built in code by onCreateViewInProgram.
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        mTableView = new UITableView(getContext());
        return mTableView;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.settings_profile);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The model is filled before the data source is attached, because the adapter reads its
        // rows from mTableViewModel.
        initTableViewModel();
        mTableView.setTableViewDataSource(mDataSourceAdapter);
        mTableView.setTableViewDelegate(mTableViewDelegate);
    }

    private void initTableViewModel() {
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();

        portraitCellModel = new UITableViewCellModel();
        portraitCellModel.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        portraitCellModel.accessoryType = 3;
        portraitCellModel.setCellId(CELL_ID_PORTRAIT);
        portraitCellModel.setTitleText(getText(R.string.wc_profile_portrait));
        sectionModel.addCellModel(portraitCellModel);
        // A missing key leaves mPortraitDrawable null, so the portrait row shows no image.
        String portraitPath = getPreferences().getString(SHP_KEY_PORTRAIT_PATH, null);
        if (portraitPath != null) {
            mPortraitDrawable = Drawable.createFromPath(portraitPath);
        }

        genderCellModel = new SingleSelectCellModel(SingleSelectCellModel.typeGender);
        genderCellModel.setCellId(CELL_ID_GENDER);
        genderCellModel.setTitleText(getText(R.string.settings_profile_gender));
        genderCellModel.setOptionsArray(getResources().getStringArray(R.array.wc_options_gender));
        // Defaults shown until user info arrives: row 0 here and row 1 for used hand.
        // onUserInfoUpdate replaces both.
        genderCellModel.setSelectedRow(0);
        sectionModel.addCellModel(genderCellModel);

        heightCellModel = new LengthCellModel(LengthCellModel.LengthTypeHeight);
        heightCellModel.setCellId(CELL_ID_HEIGHT);
        heightCellModel.setTitleText(getText(R.string.settings_profile_height));
        heightCellModel.setMetricUnit(getString(R.string.unit_cm));
        heightCellModel.setFootUnit(getString(R.string.unit_foot_ft));
        heightCellModel.setInchUnit(getString(R.string.unit_inch_in));
        sectionModel.addCellModel(heightCellModel);

        weightCellModel = new WeightCellModel();
        weightCellModel.setCellId(CELL_ID_WEIGHT);
        weightCellModel.setTitleText(getText(R.string.settings_profile_weight));
        weightCellModel.metricUnit = getString(R.string.wc_unit_kg);
        weightCellModel.imperialUnit = getString(R.string.wc_unit_lb);
        sectionModel.addCellModel(weightCellModel);

        usedHandCellModel = new SingleSelectCellModel(SingleSelectCellModel.typeUsedHand);
        usedHandCellModel.setCellId(CELL_ID_USED_HAND);
        usedHandCellModel.setTitleText(getText(R.string.wc_profile_used_hand));
        usedHandCellModel.setOptionsArray(getResources().getStringArray(R.array.wc_options_used_hand));
        usedHandCellModel.setSelectedRow(1);
        sectionModel.addCellModel(usedHandCellModel);

        bloodCellModel = new BloodCellModel();
        bloodCellModel.setCellId(CELL_ID_BLOOD);
        bloodCellModel.setTitleText(getText(R.string.wc_profile_blood));
        bloodCellModel.bloodUnit = getString(R.string.wc_unit_mmhg);
        sectionModel.addCellModel(bloodCellModel);
    }

    private SharedPreferences getPreferences() {
        // Resolved on each call through requireContext, so it may be used only while the fragment
        // is attached.
        return requireContext().getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Built at field initialisation around the final model instance, so the rows that
     * initTableViewModel adds later are seen by the adapter.
     */
    private final TableViewDataSourceAdapter mDataSourceAdapter = new TableViewDataSourceAdapter(mTableViewModel) {
        @SuppressWarnings("unchecked")
        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            super.onBindTableViewCell(tableView, cell, indexPath);
            // Only the portrait row shows an image; a recycled cell must not keep it.
            cell.setImageDrawable(mTableViewModel.cellModelAtIndexPath(indexPath) == portraitCellModel ? mPortraitDrawable : null);
        }
    };

    private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // Stored before dispatch so the row can be redrawn when its editor returns a result.
            mLastSelectedIndexPath = indexPath;
            UITableViewCellModel cellModel = mTableViewModel.cellModelAtIndexPath(indexPath);
            switch (cellModel.getCellId()) {
                case CELL_ID_PORTRAIT:
                    mTakePortraitManager.showActionSheet();
                    break;
                case CELL_ID_GENDER:
                case CELL_ID_USED_HAND: {
                    SingleSelectFragment fragment = new SingleSelectFragment();
                    // Gender and used hand share one editor type; the cell id passed as request
                    // code tells the two apart, and the cast holds because both rows were created
                    // as SingleSelectCellModel.
                    fragment.requestCode = cellModel.getCellId();
                    fragment.toEditCellModel = (SingleSelectCellModel) cellModel;
                    presentFragmentForResult(cellModel.getCellId(), fragment);
                    break;
                }
                case CELL_ID_HEIGHT: {
                    LengthEditFragment fragment = new LengthEditFragment();
                    fragment.requestCode = CELL_ID_HEIGHT;
                    // The editor gets a reference to the row's model, not a copy; onFragmentResult
                    // only redraws the row, and saveUserInfo reads the value from this same model.
                    fragment.toEditLengthCellModel = heightCellModel;
                    presentFragmentForResult(CELL_ID_HEIGHT, fragment);
                    break;
                }
                case CELL_ID_WEIGHT: {
                    WeightEditFragment fragment = new WeightEditFragment();
                    fragment.requestCode = CELL_ID_WEIGHT;
                    fragment.toEditWeightCellModel = weightCellModel;
                    presentFragmentForResult(CELL_ID_WEIGHT, fragment);
                    break;
                }
                case CELL_ID_BLOOD: {
                    BloodEditFragment fragment = new BloodEditFragment();
                    fragment.requestCode = CELL_ID_BLOOD;
                    fragment.toBloodCellModel = bloodCellModel;
                    presentFragmentForResult(CELL_ID_BLOOD, fragment);
                    break;
                }
            }
        }
    };

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // The delegate is started only while the view is shown; onViewDisappeared stops it.
        mUserInfoDelegate.onStart();
        // Coming back from an editor keeps the edited rows instead of reloading the stored values.
        if (needsResetUserModel) {
            // Refills every row from stored values through onUserInfoUpdate, replacing any unsaved
            // state in the cell models.
            mUserInfoDelegate.requireUserInfo();
        } else {
            // Reset here, so only the first appearance after an editor result skips the reload.
            needsResetUserModel = true;
        }
    }

    @Override
    protected void onViewDisappeared() {
        super.onViewDisappeared();
        mUserInfoDelegate.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTakePortraitManager.destroy();
    }

    @Override
    public void onUserInfoUpdate(BHUserInfoExtension userInfoExtension, BHDrinkInfoExtension drinkInfoExtension) {
        // Posted to the UI thread; a null extension leaves the rows and mShownUserInfo unchanged.
        runOnUiThread(() -> {
            if (userInfoExtension == null) {
                return;
            }
            mShownUserInfo = userInfoExtension;
            BHUserInfo userInfo = userInfoExtension.getUserInfo();
            // On the band family the unit choice comes from the user info; otherwise it comes from
            // the watch's received settings, where metricSystem 2 selects imperial.
            boolean isImperial = S_Tools.is_S_OR_Z ? userInfoExtension.isImperial()
                    : S_DataManager.getInstance().getRecSettingData().metricSystem == 2;

            // Gender 1 maps to row 1 and any other value to row 0; for used hand, 0 maps to row 0
            // and any other value to row 1.
            genderCellModel.setSelectedRow(userInfo.gender == 1 ? 1 : 0);
            usedHandCellModel.setSelectedRow(userInfo.usedHand == 0 ? 0 : 1);

            heightCellModel.setLengthMetric(userInfo.height);
            heightCellModel.setImperial(isImperial);
            // Called after both the metric value and the unit flag are set for the row.
            heightCellModel.onImperialChanged();

            weightCellModel.setWeightMetric(userInfo.weight);
            weightCellModel.setImperial(isImperial);
            weightCellModel.onImperialChanged();

            bloodCellModel.setBooldScope(userInfo.bloodMin, userInfo.bloodMax);
            // One reload redraws all rows after every model is updated.
            mTableView.reload(false);
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Any editor result, including a cancel, stops the next appearance from reloading stored
        // values over the rows.
        needsResetUserModel = false;
        // Only an OK result redraws the edited row.
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null) {
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the portrait manager, which reports a chosen portrait
        // through onPickPortraitCallback.
        mTakePortraitManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPickPortraitCallback(Drawable thumbnail, String savedPath) {
        mPortraitDrawable = thumbnail;
        // Only the path is persisted; on the next setup, initTableViewModel rebuilds the drawable
        // from the file at that path.
        getPreferences().edit().putString(SHP_KEY_PORTRAIT_PATH, savedPath).apply();
        mTableView.reload(false);
    }

    /**
     * Leaving saves the rows when any differs from the user info they were filled from.
     */
    @Override
    protected void onFinish() {
        saveUserInfo();
        super.onFinish();
    }

    private void saveUserInfo() {
        // With no record loaded there is nothing to compare with or copy from, so leaving saves
        // nothing.
        if (mShownUserInfo == null) {
            return;
        }
        // Working on a clone keeps mShownUserInfo as the baseline for the comparison below, and
        // leaves fields this screen does not show as they were.
        BHUserInfoExtension toSave = mShownUserInfo.clone();
        BHUserInfo userInfo = toSave.getUserInfo();
        // Row indexes go straight into the byte fields, so row 0 or 1 becomes 0 or 1, the reverse
        // of the mapping in onUserInfoUpdate.
        userInfo.gender = (byte) genderCellModel.getSelectedRow();
        userInfo.usedHand = (byte) usedHandCellModel.getSelectedRow();
        userInfo.height = heightCellModel.getLengthMetric();
        userInfo.weight = weightCellModel.getWeightMetric();
        userInfo.bloodMin = bloodCellModel.bloodMinValue;
        userInfo.bloodMax = bloodCellModel.bloodMaxValue;
        // If no row changed, the copy equals the original and nothing is sent or stored; this
        // depends on equals comparing the field values.
        if (toSave.equals(mShownUserInfo)) {
            return;
        }
        // On the band family the delegate sends the record; otherwise it is saved to preferences
        // and also set as the data manager's current userInfoExtension.
        if (S_Tools.is_S_OR_Z) {
            mUserInfoDelegate.trySaveSettings(toSave);
        } else {
            toSave.saveToPreference(requireContext());
            getDataManager().userInfoExtension = toSave;
        }
    }
}
