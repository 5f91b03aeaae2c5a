package com.zaltator.app.features.agps.presenters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.swipe.SwipeAction;
import app.ralnovan.assistant.uitableview.swipe.SwipeActionsConfiguration;

import com.zaltator.app.assets.Units;
import com.zaltator.app.features.agps.data.AgpsResultData;
import com.zaltator.app.features.agps.data.AgpsTrack;
import com.zaltator.app.features.agps.models.AGpsSqlHelper;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

import java.util.ArrayList;

/**
 * The run history: the saved runs (newest first), their titles, the trailing swipe actions
 * (rename, delete) and what they do.
 */
public class AgpsRecordsPresenter {

    private static final int ACTION_RENAME = 1;
    private static final int ACTION_DELETE = SwipeAction.IDENTITY_DELETE;

    public interface AgpsRecordsView {
        void reload();

        void alertToDelete(CharSequence sequence, NSIndexPath indexPath);

        void showTrackResult(AgpsResultData resultData);

        void showRemarkEditor(NSIndexPath indexPath, AgpsTrack track);
    }

    private final Context mContext;
    private final AgpsRecordsView mView;
    private final AGpsSqlHelper mSqlHelper;
    private ArrayList<AgpsTrack> mRecords = new ArrayList<>();

    public AgpsRecordsPresenter(Context context, AgpsRecordsView view) {
        mContext = context;
        mView = view;
        mSqlHelper = new AGpsSqlHelper(context);
    }

    /**
     * Reads the list again, so a run saved meanwhile shows up.
     */
    public void onViewAppeared() {
        mRecords = mSqlHelper.queryTracks();
        mView.reload();
    }

    public int recordsCount() {
        return mRecords.size();
    }

    public AgpsTrack recordItem(int index) {
        return mRecords.get(index);
    }

    /**
     * The remark name when the run has one, otherwise the sport name.
     */
    public CharSequence parseTitle(AgpsTrack track) {
        if (!TextUtils.isEmpty(track.name)) {
            return track.name;
        }
        return new AgpsResultData(track).sportName(mContext);
    }

    /**
     * Date, distance and duration, e.g. "Today  10:42   3.20 km   00:25:13".
     */
    public CharSequence parseSubtitle(AgpsTrack track) {
        AgpsResultData data = new AgpsResultData(track);
        CharSequence unit = mContext.getText(Units.Distance.isImperial ? R.string.unit_mile : R.string.unit_km);
        return TextUtils.concat(data.trackDateFormat(mContext),
                StringUtils.format("   %s %s   %s", data.distanceFormatInKm(), unit, data.durationFormatHms()));
    }

    /**
     * Opens the result of the run at indexPath, points read from the table.
     */
    public void loadTrack(NSIndexPath indexPath) {
        if (indexPath.row < 0 || indexPath.row >= mRecords.size()) {
            return;
        }
        AgpsTrack track = mSqlHelper.loadTrack(mRecords.get(indexPath.row).startTime);
        if (track != null) {
            mView.showTrackResult(new AgpsResultData(track));
        }
    }

    public SwipeActionsConfiguration getTrailingSwipeActions() {
        SwipeAction rename = new SwipeAction(ACTION_RENAME, SwipeAction.STYLE_NORMAL, mContext.getText(R.string.agps_record_rename));
        rename.setBackgroundColor(Color.GRAY);
        SwipeAction delete = new SwipeAction(ACTION_DELETE, SwipeAction.STYLE_DESTRUCTIVE, mContext.getText(R.string.btn_delete));
        return new SwipeActionsConfiguration(rename, delete);
    }

    public void performSwipeAction(SwipeAction action, NSIndexPath indexPath) {
        if (indexPath.row < 0 || indexPath.row >= mRecords.size()) {
            return;
        }
        AgpsTrack track = mRecords.get(indexPath.row);
        if (action.getIdentity() == ACTION_RENAME) {
            mView.showRemarkEditor(indexPath, track);
        } else if (action.getIdentity() == ACTION_DELETE) {
            mView.alertToDelete(mContext.getText(R.string.agps_message_confirm_to_delete_record), indexPath);
        }
    }

    /**
     * Stores the name the remark editor returned.
     */
    public void onTrackNameUpdated(AgpsTrack track) {
        mSqlHelper.updateTrackName(track.startTime, track.name);
    }

    /**
     * Deletes the run at indexPath from the table and the list. The list is reloaded unless
     * keepList is true (the caller then updates the table view itself).
     */
    public void deleteTrackRecord(NSIndexPath indexPath, boolean keepList) {
        if (indexPath.row < 0 || indexPath.row >= mRecords.size()) {
            return;
        }
        AgpsTrack track = mRecords.remove(indexPath.row);
        mSqlHelper.deleteTrack(track.startTime);
        if (!keepList) {
            mView.reload();
        }
    }
}
