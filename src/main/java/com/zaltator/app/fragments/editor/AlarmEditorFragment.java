/*
 * Edits one alarm or schedule entry on two pager pages: page 0 holds the time and label, page 1
 * the vibration type and repeat count, and next and previous buttons link them. onCreate builds
 * both pages and loadContentLayout puts them into a wrap-content pager. onActivityCreated fills
 * the pages from alarmEditorModel; for alarm rows it checks flags kept in tools to choose between
 * the entry's own ring byte and a fixed fallback. onPositiveAction writes the pages back into the
 * model before the base save runs, so alarmEditorModel and setRowAndSect must be set before the
 * fragment is created.
 */
package com.zaltator.app.fragments.editor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zaltator.app.assistant.ASViewPager;
import com.zaltator.app.features.agps.uitls.Tools;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.manager.BHRingSet;

public class AlarmEditorFragment extends PagerEditorFragment {

    private AlarmEditorView mAlarmEditorView;
    private VibrationEditorView mVibrationEditorView;

    /**
     * Must be assigned by the caller; onActivityCreated leaves both pages at their defaults when
     * it is null.
     */
    public AlarmEditorView.AlarmEditorModel alarmEditorModel;

    private SharedPreferences.Editor ed;
    private SharedPreferences sp;
    private Tools tools;
    /**
     * Read from keys "isRow1" to "isRow4", which onPositiveAction sets only when a row is saved
     * while the device link is connected.
     */
    private boolean isRow1;
    private boolean isRow2;
    private boolean isRow3;
    private boolean isRow4;
    /**
     * True once all four alarm rows have been saved; read from the "first" key on each open.
     */
    private boolean isNoFirst;
    /**
     * Read from keys "1" to "4"; each holds its row index (0 to 3) after that row was saved, and
     * -1 after a reset.
     */
    private int row1;
    private int row2;
    private int row3;
    private int row4;
    private int mRow;
    private boolean isAlarm;
    private boolean isInfo;

    /**
     * The views are built here, before any layout, so viewForItem and onActivityCreated can use
     * them; the button listeners are inherited from the pager base.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tools = Tools.getInstance(getContext());

        mAlarmEditorView = new AlarmEditorView(getContext());
        mAlarmEditorView.getNextButton().setOnClickListener(mNextListener);

        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);
    }

    @Override
    protected void loadContentLayout() {
        // Wrap-content sizing lets the pager take the height of its pages; -1, -2 add it with
        // match-parent width and wrap-content height.
        mViewPager = new ASViewPager(requireContext());
        mViewPager.setNeedsWrapContent(true);
        mViewPager.setAdapter(new EditorPagerAdapter());
        mContentLayout.addView(mViewPager, -1, -2);
    }

    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    @Override
    protected View viewForItem(final int position) {
        if (position == 0) {
            return mAlarmEditorView;
        } else {
            return mVibrationEditorView;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (alarmEditorModel == null) return;
        //AlarmEditorView
        mAlarmEditorView.setTime(alarmEditorModel.getHourOfDay(), alarmEditorModel.getMinute());
        mAlarmEditorView.setContent(alarmEditorModel.getContent());
        // Only alarm rows go through the stored-row checks; every other entry shows its own ring
        // byte (final else).
        if (isAlarm) {
            isInfo = tools.getBoolean("info");
            // With "info" set and no connection, the row keys are reset to -1 and "first" to
            // false, and "info" is cleared, so this reset runs once.
            if (isInfo && !BHUartBinder.getInstance().isConnected()) {
                tools.putBoolean("info", false);
                tools.putInt("1", -1);
                tools.putInt("2", -1);
                tools.putInt("3", -1);
                tools.putInt("4", -1);
                tools.putBoolean("first", false);
            }
            //获取isNoFirst
            isNoFirst = tools.getBoolean("first");
            isRow1 = tools.getBoolean("isRow1");
            isRow2 = tools.getBoolean("isRow2");
            isRow3 = tools.getBoolean("isRow3");
            isRow4 = tools.getBoolean("isRow4");
            //获取row
            if (!isNoFirst) {
                // Row values are read only while "first" is false; when all four equal 0, 1, 2, 3,
                // "first" is stored as true, which counts from the next open because isNoFirst was
                // already read.
                row1 = tools.getInt("1");
                row2 = tools.getInt("2");
                row3 = tools.getInt("3");
                row4 = tools.getInt("4");
                //判断是否第一次
                if (row1 == 0 && row2 == 1 && row3 == 2 && row4 == 3)
                    tools.putBoolean("first", true);
            }
            // Connected: the entry's ring byte is shown if all rows are saved or the row's isRow
            // flag is set, else the fallback. The third branch catches every remaining connected
            // case. Disconnected: the ring byte is shown if the row key holds its index or the
            // isRow flag is set. Example: mRow 2, disconnected, "3" holding 2 shows the entry's
            // values; "3" at -1 with isRow3 false gives the fallback.
            if (isNoFirst && BHUartBinder.getInstance().isConnected()) {
                //VibrationEditorView
                mVibrationEditorView
                        .setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
                mVibrationEditorView
                        .setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
            } else if (mRow == 0 && row1 == 0 && isRow1 || mRow == 1 && row2 == 1 && isRow2 || mRow == 2 && row3 == 2 && isRow3 || mRow == 3 && row4 == 3 && isRow4) {
                mVibrationEditorView
                        .setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
                mVibrationEditorView
                        .setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
            } else if (BHUartBinder.getInstance().isConnected()) {
                if (mRow == 0 && isRow1 || mRow == 1 && isRow2 || mRow == 2 && isRow3 || mRow == 3 && isRow4) {
                    //VibrationEditorView
                    mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
                    mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
                } else {
                    // The fallback takes both values from one fixed ring byte instead of the
                    // entry's.
                    mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType((byte) 33));
                    mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount((byte) 33));
                }
            } else if (mRow == 0 && row1 == 0 || mRow == 1 && row2 == 1 || mRow == 2 && row3 == 2 || mRow == 3 && row4 == 3) {
                //VibrationEditorView
                mVibrationEditorView
                        .setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
                mVibrationEditorView
                        .setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
            } else if (mRow == 0 && isRow1 || mRow == 1 && isRow2 || mRow == 2 && isRow3 || mRow == 3 && isRow4) {
                //VibrationEditorView
                mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
                mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
            } else {
                //VibrationEditorView
                mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType((byte) 33));
                mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount((byte) 33));
            }

        } else {
            //other not alarm page
            //VibrationEditorView
            mVibrationEditorView.setVibrationType(BHRingSet.getRingVibrateType(alarmEditorModel.getRingSet()));
            mVibrationEditorView.setRepetitionCount(BHRingSet.getRingRepeatCount(alarmEditorModel.getRingSet()));
        }
    }

    /**
     * Only rows 0 to 3 match any row check; call this before onActivityCreated and
     * onPositiveAction, which both read these fields.
     */
    public void setRowAndSect(int row, boolean section) {
        mRow = row;
        isAlarm = section;
    }

    // save
    @Override
    protected void onPositiveAction() {
        // Until all rows are saved, saving an alarm row marks it, e.g. mRow 1 stores 1 under "2".
        // Its isRow flag is set only when connected, and a row already marked is skipped.
        if (isAlarm && !isNoFirst) {
            if (mRow == 0 && row1 != 0) {
                //1
                tools.putInt("1", 0);
                if (BHUartBinder.getInstance().isConnected()) {
                    tools.putBoolean("isRow1", true);
                }
            } else if (mRow == 1 && row2 != 1) {
                //2
                tools.putInt("2", 1);
                if (BHUartBinder.getInstance().isConnected()) {
                    tools.putBoolean("isRow2", true);
                }
            } else if (mRow == 2 && row3 != 2) {
                //3
                tools.putInt("3", 2);
                if (BHUartBinder.getInstance().isConnected()) {
                    tools.putBoolean("isRow3", true);
                }
            } else if (mRow == 3 && row4 != 3) {
                //4
                tools.putInt("4", 3);
                if (BHUartBinder.getInstance().isConnected()) {
                    tools.putBoolean("isRow4", true);
                }
            }
        }
        alarmEditorModel
                .setTime(mAlarmEditorView.getHourOfDay(), mAlarmEditorView.getMinute());
        alarmEditorModel.setContent(mAlarmEditorView.getContent());

        // Repeat count and vibration type from page 1 are applied to the existing ring byte in
        // turn, and the result is stored back.
        byte ringSet = alarmEditorModel.getRingSet();
        ringSet = BHRingSet.setRingRepeatCount(ringSet, (byte) mVibrationEditorView.getRepetitionCount());
        ringSet = BHRingSet.setRingVibrateType(ringSet, (byte) mVibrationEditorView.getVibrationType());
        alarmEditorModel.setRingSet(ringSet);

        // Called last so the model already holds the edited values when the base save completes.
        super.onPositiveAction();
    }
}
