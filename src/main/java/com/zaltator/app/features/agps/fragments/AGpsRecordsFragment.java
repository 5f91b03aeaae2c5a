/*
 * Shows the list of recorded tracks in a table built in code, with the row count, titles,
 * subtitles and icons all read from an AgpsRecordsPresenter. The fragment creates that presenter
 * in onActivityCreated and tells it each time the view appears. Row taps and swipe actions are
 * handed to the presenter. The presenter answers through this class's view callbacks: reload,
 * alertToDelete, showTrackResult and showRemarkEditor. A remark edit runs in two steps:
 * showRemarkEditor remembers the index path, and the editor's result comes back through
 * onFragmentResult, which renames that track and redraws only its row.
 */
package com.zaltator.app.features.agps.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDataSource;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;
import app.ralnovan.assistant.widget.NavigationBar;

import com.zaltator.app.annotations.SportTypeExtension;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.presenters.AgpsRecordsPresenter;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

/**
 * 运动轨迹记录列表
 */
@SuppressWarnings("rawtypes")
public class AGpsRecordsFragment extends BaseFragment implements AgpsRecordsPresenter.AgpsRecordsView {
    private UITableView mTableView;
    private AgpsRecordsPresenter mRecordsPresenter;
    /**
     * Set only by showRemarkEditor and read by onFragmentResult to find the row an editor result
     * belongs to; while it is still null, every editor result is ignored.
     */
    private NSIndexPath mLastSelectedIndexPath;

    @Override
    protected boolean shouldCreateNavigationBar() {
        return true;
    }

    @Override
    protected void onNavigationBarCreated(NavigationBar navigationBar) {
        super.onNavigationBarCreated(navigationBar);
        navigationBar.setTitle(R.string.agps_track_history);
        navigationBar.setFillStatusBar(true);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(@NonNull ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rootLayout = new LinearLayout(container.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        mTableView = new UITableView(container.getContext());
        // The data source, delegate and swipe delegate are all attached here, before the table is
        // added to the layout, so its first layout pass already has rows and swipe handling.
        mTableView.setContentTopOffset(0);
        mTableView.setTableViewDataSource(onCreateTableViewDataSource());
        mTableView.setTableViewDelegate(onCreateTableViewDelegate());
        mTableView.setSwipeActionEnabled(true);
        mTableView.setSwipeDelegate(onCreateSwipeDelegate());
        // Keeps parent views from intercepting touch events while a row is being swiped sideways.
        mTableView.setDisallowParentInterceptWhenSwiping(true);

        // The two -1 values are MATCH_PARENT, so the table fills the root layout in both
        // directions.
        rootLayout.addView(mTableView, -1, -1);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check makes sure the presenter is built only once, even if this callback runs
        // again for the same fragment instance.
        if (mRecordsPresenter == null) {
            mRecordsPresenter = new AgpsRecordsPresenter(getContext(), this);
        }
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // Relies on onActivityCreated having already created the presenter.
        mRecordsPresenter.onViewAppeared();
    }

    private UITableViewDataSource onCreateTableViewDataSource() {
        return new UITableViewDataSource() {
            @Override
            public int numberOfRowsInSection(@NonNull UITableView tableView, int section) {
                // Reports zero rows until the presenter exists, so a layout pass that runs before
                // onActivityCreated shows an empty table.
                return mRecordsPresenter == null ? 0 : mRecordsPresenter.recordsCount();
            }

            @Override
            public int viewTypeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                return UITableViewCell.VIEW_TYPE_SUBTITLE;
            }

            @NonNull
            @Override
            public UITableViewCell createTableViewCell(@NonNull UITableView tableView, int viewType) {
                return new UITableViewCell<>(getContext(), viewType);
            }

            @Override
            public void onBindTableViewCell(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                // Only the row is used to look up the track, so the list is treated as one
                // section.
                AgpsTrack track = mRecordsPresenter.recordItem(indexPath.row);
                cell.setTitleText(mRecordsPresenter.parseTitle(track));
                cell.setDetailText(mRecordsPresenter.parseSubtitle(track));
                // A static flag picks which of the two icon sets is used; both are keyed by the
                // track's sportType.
                if (S_Tools.is_S_OR_Z){
                    cell.setImageDrawable(SportTypeExtension.getAgpsSportIcon(track.sportType, getContext()));
                }else {
                    cell.setImageDrawable(SportTypeExtension.S_getAgpsSportIcon(track.sportType, getContext()));
                }
            }
        };
    }

    private UITableViewDelegate onCreateTableViewDelegate() {
        return new UITableViewDelegate() {
            @Override
            public void onTableViewCellClicked(@NonNull UITableView tableView, @NonNull UITableViewCell cell, @NonNull NSIndexPath indexPath) {
                // The whole index path goes to the presenter, which decides what loading means;
                // showTrackResult is the view callback that opens a result screen.
                mRecordsPresenter.loadTrack(indexPath);
            }
        };
    }

    private UITableViewDelegate.SwipeDelegate onCreateSwipeDelegate() {
        return new UITableViewDelegate.SwipeDelegate() {
            @Override
            public boolean canSwipeForCell(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                // Every row can be swiped.
                return true;
            }

            @Nullable
            @Override
            public SwipeActionsConfiguration trailingSwipeActions(@NonNull UITableView tableView, @NonNull NSIndexPath indexPath) {
                // The trailing actions do not depend on the row, since the index path is not
                // passed on; a null presenter gives null, so no actions appear.
                return mRecordsPresenter != null ? mRecordsPresenter.getTrailingSwipeActions() : null;
            }

            @Override
            public void didSelectSwipeAction(@NonNull UITableView tableView, @NonNull SwipeAction action, @NonNull NSIndexPath indexPath) {
                mRecordsPresenter.performSwipeAction(action, indexPath);
            }
        };
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle payload) {
        // Acts only when all three hold: the result is OK, an editor row was remembered, and a
        // payload exists. The request code is not checked; showRemarkEditor passes the row number
        // as that code.
        if (resultCode == Activity.RESULT_OK && mLastSelectedIndexPath != null && payload != null) {
            // Bundle.getString returns null if the key is missing, and that null would become the
            // track's new name.
            final String markName = payload.getString("ARGUMENT_MARK_NAME");
            AgpsTrack track = mRecordsPresenter.recordItem(mLastSelectedIndexPath.row);
            // The presenter's own track object is renamed in place, then the presenter is told
            // about it. After that only the remembered row is reloaded, not the whole table.
            track.name = markName;
            mRecordsPresenter.onTrackNameUpdated(track);
            mTableView.reloadRowAtIndexPath(mLastSelectedIndexPath);
        }
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    @Override
    public void reload() {
        mTableView.reload();
    }

    @Override
    public void alertToDelete(CharSequence sequence, NSIndexPath indexPath) {
        ActionSheet actionSheet = new ActionSheet(requireContext());
        actionSheet.setMessage(sequence);
        // The confirm action deletes the record at the index path given to alertToDelete, passing
        // false as the second argument. The cancel action has no handler.
        actionSheet.addAlertAction(new AlertAction(2, R.string.btn_sure, new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet actionSheet, AlertAction action) {
                mRecordsPresenter.deleteTrackRecord(indexPath, false);
            }
        }));
        actionSheet.addAlertAction(new AlertAction(1, R.string.btn_cancel, null));
        actionSheet.show(true);
    }

    @Override
    public void showTrackResult(AgpsResultData resultData) {
        AGpsResultFragment resultFragment = AGpsResultFragment.create(resultData);
        requireNavigationFragment().pushFragment(resultFragment, true);
    }

    @Override
    public void showRemarkEditor(NSIndexPath indexPath, AgpsTrack track) {
        // The index path must be saved before the editor opens, because onFragmentResult gets only
        // a request code and a payload and needs this path to find the row. The editor is seeded
        // with the track's startTime and current name.
        mLastSelectedIndexPath = indexPath;
        RemarkEditorFragment.create(track.startTime, track.name).showForResult(indexPath.row, this);
    }
}
