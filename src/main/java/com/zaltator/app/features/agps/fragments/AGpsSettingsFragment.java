/*
 * Shows a settings table with one section for choosing the map source, backed by a
 * UITableViewModel through TableViewDataSourceAdapter. onViewCreated drops any old model, creates
 * the data source (which makes a new model), attaches the delegate, and then calls configureData
 * to fill that same model. configureData adds the section and its cell, then preselects the row
 * that matches the stored map source. When a row in section 0 is selected, the delegate writes the
 * value back to AGpsUserDefaults: row 0 stores 1 and row 1 stores 2. Because the adapter and
 * configureData must share one model instance, the data source has to be created before
 * configureData runs.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.TableViewDataSourceAdapter;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.features.agps.models.AGpsUserDefaults;
import com.zaltator.app.fragments.BaseFragment;
import com.boAt.wearables.R;

public class AGpsSettingsFragment extends BaseFragment {

    private UITableView mTableView;
    /**
     * Shared by the data source adapter and configureData; it is reset on every view creation.
     */
    private UITableViewModel mTableViewModel;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setFillStatusBar(true);
        navigationBar.setTitle(R.string.settings_title);
    }

    @NonNull
    @Override
    protected View onCreateViewInProgram(@NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        mTableView = new UITableView(container.getContext());
        rootLayout.addView(mTableView, -1, -1);
        return rootLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getSupportNavigationBar() != null) {
            getSupportNavigationBar().setTitle(R.string.settings_title);
        }
        mTableView.setSelectionMode(1);
        // Resetting to null makes onCreateTableViewDataSource build a fresh model. Without this,
        // configureData would append a second map-source section to the old model each time the
        // view is recreated.
        mTableViewModel = null;
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(mTableViewDelegate);
        configureData();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Reloads on every appearance so the table shows the current model and selection.
        mTableView.reload();
    }

    private final UITableViewDelegate mTableViewDelegate = new UITableViewDelegate() {
        @Override
        public void onTableViewCellSelected(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
            if (indexPath.section == 0) {
                if (indexPath.row == 0) {
                    // The stored values 1 and 2 are the same ones configureData compares against
                    // when it picks the preselected row.
                    AGpsUserDefaults.setMapSource(1, getContext());
                } else if (indexPath.row == 1) {
                    AGpsUserDefaults.setMapSource(2, getContext());
                }
            }
        }
    };

    private void configureData() {
        // Normally the model already exists here, created by onCreateTableViewDataSource; the
        // guard only covers a call made before that.
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        // The index of the section just appended, which is 0 on a fresh model. That is the section
        // the delegate checks for.
        int sectionIndex = mTableViewModel.numberOfSections() - 1;
        sectionModel.setSectionHeaderTitle(getString(R.string.agps_map_source));

        UITableViewCellModel cellModel = new UITableViewCellModel();
        cellModel.setViewType(UITableViewCell.VIEW_TYPE_DEFAULT_SELECTABLE);
        cellModel.setTitleText(getString(R.string.all_google_map));
        cellModel.setSelectionStyle(0);
        sectionModel.addCellModel(cellModel);

        // A stored value other than 1 or 2 preselects nothing.
        final int mapSource = AGpsUserDefaults.getMapSource(getContext());
        if (mapSource == 1) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 0));
        } else if (mapSource == 2) {
            mTableView.presetSelectedCell(new NSIndexPath(sectionIndex, 1));
        }
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        if (mTableViewModel == null) {
            mTableViewModel = new UITableViewModel();
        }
        // The adapter wraps the model instance that configureData fills afterwards, so rows appear
        // once the table reloads.
        return new TableViewDataSourceAdapter(mTableViewModel) {
            @Override
            public void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                // Adds nothing to the adapter's own binding, which draws each cell from its cell
                // model.
                super.onBindTableViewCell(tableView, cell, indexPath);
            }
        };
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }
}
