/*
 * Shows the seven weekdays as rows whose check marks mirror the low seven bits of weekSet, and
 * flips a day's bit on each tap. The byte is returned only on save, through the base class's
 * onFinish and callback. Back returns RESULT_CANCELED, and the edits are dropped.
 */
package com.zaltator.app.fragments.alarms;

import android.app.Activity;
import android.os.Bundle;

import app.ralnovan.assistant.uitableview.NSIndexPath;
import app.ralnovan.assistant.uitableview.UITableView;
import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.UITableViewDelegate;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;
import app.ralnovan.assistant.uitableview.models.UITableViewSectionModel;

import com.boAt.wearables.R;

import java.text.DateFormatSymbols;

/**
 * Picks the repeat days of an alarm. weekSet is the alarm's week byte: bit i (0 to 6) is a weekday
 * starting with Sunday, bit 7 (the enabled flag) is passed through unchanged. Each weekday row
 * toggles its bit; save returns the byte under KeyWeekdatRepeat.
 */
public class BHWeekRepetionFragment extends EditTableViewFragment {

    public static final String KeyWeekdatRepeat = "KeyWeekdatRepeat";

    public byte weekSet;

    /**
     * Row i, bit i and weekdays[i + 1] all refer to the same day.
     */
    private final UITableViewCellModel[] mDayCellModels = new UITableViewCellModel[7];

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setMainTitleText(getText(R.string.alarm_Repeat));
    }

    @Override
    protected void initViewModels() {
        super.initViewModels();
        UITableViewSectionModel sectionModel = mTableViewModel.appendNewSectionModel();
        // getWeekdays() is indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        for (int i = 0; i < 7; i++) {
            UITableViewCellModel cellModel = new UITableViewCellModel();
            cellModel.viewType = UITableViewCell.VIEW_TYPE_DEFAULT;
            // i = 0 takes weekdays[1], Sunday, which matches bit 0.
            cellModel.setTitleText(weekdays[i + 1]);
            mDayCellModels[i] = cellModel;
            sectionModel.addCellModel(cellModel);
        }
        updateCheckMarks();
        // Replaces the delegate so that taps reach the toggling in MyDelegate.
        mTableView.setTableViewDelegate(new MyDelegate());
    }

    private void updateCheckMarks() {
        for (int i = 0; i < 7; i++) {
            // Example: weekSet 0x85 sets bits 0, 2 and 7, so Sunday and Tuesday are checked; bit 7
            // has no row.
            mDayCellModels[i].accessoryType = (weekSet & (1 << i)) != 0 ? UITableViewCell.ACCESSORY_CHECKMARK : 0;
        }
    }

    @Override
    protected void callback() {
        Bundle bundle = new Bundle();
        bundle.putByte(KeyWeekdatRepeat, weekSet);
        setResult(Activity.RESULT_OK, bundle);
    }

    class MyDelegate extends UITableViewDelegate {
        @Override
        public void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath) {
            // XOR flips only the tapped day, and tapping the same row twice restores the byte; row
            // runs 0 to 6 here, so bit 7 is never touched.
            weekSet = (byte) (weekSet ^ (1 << indexPath.row));
            updateCheckMarks();
            mTableView.reloadRowAtIndexPath(indexPath);
        }
    }
}
