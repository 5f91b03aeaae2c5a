package com.zaltator.app.fragments.alarms;

import android.app.Activity;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;

import com.zaltator.app.fragments.BaseFragment;
import com.boAt.wearables.R;

/**
 * Base of the table editors pushed for a result (RingEdit, StrideEdit, GoalEdit, ...): a title bar
 * with back on the left and save on the right, above a table served from mTableViewModel.
 * Subclasses fill the title in initTitleBar and the rows in initViewModels; save runs callback(),
 * where they write the edits back and call setResult, and then leaves. Back leaves without
 * callback, so the pushing fragment gets RESULT_CANCELED.
 */
public abstract class EditTableViewFragment extends BaseFragment {

    protected UITableView mTableView;
    protected UITableViewModel mTableViewModel;

    /**
     * The request code the pushing fragment gives; informational, the result goes to the code
     * passed to presentFragmentForResult.
     */
    public int requestCode;
    /**
     * The band's version string, for editors whose rows depend on the band's functions.
     */
    public String deviceVersionHigh = "00000000";

    private boolean isSaveClicked;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_tableview;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * Runs once, when the view is built: the table gets the default data source, then the
     * subclass hooks run. Subclasses may set their own data source in initViewModels or later.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        mTableView = findViewById(R.id.fragment_edit_tableView);
        mTableViewModel = new UITableViewModel();
        mTableView.setTableViewDataSource(new MTableViewDataSource());
        initTitleBar();
        initViewModels();
    }

    protected void initTitleBar() {
        if (titleBar != null) {
            titleBar.setLeftTitleDrawable(R.drawable.ic_back);
            titleBar.setLeftTitleText(getText(R.string.lookgps_back));
            titleBar.setRightTitleText(getText(R.string.btn_save));
        }
    }

    protected void initViewModels() {
    }

    /**
     * Called on save, before leaving: write the edits to the edited model and setResult.
     */
    protected void callback() {
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onRightTitleClicked() {
        isSaveClicked = true;
        popOut();
    }

    @Override
    protected void onFinish() {
        if (isSaveClicked) {
            callback();
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onFinish();
    }

    /**
     * Serves mTableViewModel: sections, rows, view types, section titles, and plain cells of the
     * model's view type. Subclasses extend it for their own cell types.
     */
    public class MTableViewDataSource extends UITableViewDataSource {

        @Override
        public int numberOfSections(UITableView tableView) {
            return mTableViewModel.numberOfSections();
        }

        @Override
        public int numberOfRowsInSection(UITableView tableView, int section) {
            return mTableViewModel.numberOfRowsInSection(section);
        }

        @Override
        public int viewTypeForCell(UITableView tableView, NSIndexPath indexPath) {
            return mTableViewModel.viewTypeAtIndexPath(indexPath);
        }

        @Override
        public CharSequence titleForHeaderInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForHeaderInSection(section);
        }

        @Override
        public CharSequence titleForFooterInSection(UITableView tableView, int section) {
            return mTableViewModel.titleForFooterInSection(section);
        }

        @Override
        public UITableViewCell createTableViewCell(UITableView tableView, int viewType) {
            return new UITableViewCell(getContext(), viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindTableViewCell(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            cell.setModel(mTableViewModel.cellModelAtIndexPath(indexPath));
        }
    }
}
