/*
 * A vertical editor page with a 24-hour TimePicker, a next button placed inside the picker, a
 * label and a content field, together with AlarmEditorModel, the value holder the editor reads and
 * fills. The model copies hour, minute, label and ring byte from either an alarm cell or a
 * schedule cell and keeps a weak reference to that cell. Each setter updates its own field and
 * writes through to the cell while the cell is still reachable. Time access branches on API level,
 * because TimePicker's hour and minute methods exist only from API 23.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Build;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.assistant.TimePickerHelper;
import com.zaltator.app.cells.AlarmCellModel;
import com.zaltator.app.cells.ScheduleCellModel;
import com.zaltator.app.utils.CalendarUtils;
import com.boAt.wearables.R;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AlarmEditorView extends LinearLayout {

    public static class AlarmEditorModel {
        private int hourOfDay;
        private int minute;
        private CharSequence content;
        private byte ringSet;

        /**
         * Only the reference for the constructor used is set and the other stays null, which is
         * why every setter checks both.
         */
        WeakReference<AlarmCellModel> mAlarmCellModelWeak;
        WeakReference<ScheduleCellModel> mScheduleCellModelWeak;

        public AlarmEditorModel(final AlarmCellModel model) {
            // hm[0] is taken as the hour and hm[1] as the minute.
            int[] hm = CalendarUtils.hourMinuteOfDate(model.time);
            hourOfDay = hm[0];
            minute = hm[1];
            ringSet = model.ringSet;
            content = model.alarmLabel;
            mAlarmCellModelWeak = new WeakReference<>(model);
        }

        public AlarmEditorModel(final ScheduleCellModel model) {
            mScheduleCellModelWeak = new WeakReference<>(model);

            int[] hm = CalendarUtils.hourMinuteOfDate(model.scheduleDate);
            hourOfDay = hm[0];
            minute = hm[1];
            ringSet = model.ringSet;
            content = model.scheduleContent;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        /**
         * The alarm cell gets a time built from hour and minute alone, while the schedule cell's
         * time is rebuilt from its existing date with the new hour and minute. If a cell has been
         * collected, only this model changes.
         */
        public void setTime(final int hourOfDay, final int minute) {
            this.hourOfDay = hourOfDay;
            this.minute = minute;

            if (mAlarmCellModelWeak != null && mAlarmCellModelWeak.get() != null) {
                mAlarmCellModelWeak.get().time = CalendarUtils.dateFromHourMinute(hourOfDay, minute);
            }

            if (mScheduleCellModelWeak != null && mScheduleCellModelWeak.get() != null) {
                Date date = mScheduleCellModelWeak.get().scheduleDate;
                mScheduleCellModelWeak.get().scheduleDate = CalendarUtils.dateBySettingHourMinute(date, hourOfDay, minute);
            }
        }

        public byte getRingSet() {
            return ringSet;
        }

        /**
         * Writes through like setTime; a cell that is no longer reachable is skipped.
         */
        public void setRingSet(byte ringSet) {
            this.ringSet = ringSet;

            if (mAlarmCellModelWeak != null && mAlarmCellModelWeak.get() != null) {
                mAlarmCellModelWeak.get().ringSet = ringSet;
            }

            if (mScheduleCellModelWeak != null && mScheduleCellModelWeak.get() != null) {
                mScheduleCellModelWeak.get().ringSet = ringSet;
            }
        }

        public CharSequence getContent() {
            return content;
        }

        public void setContent(final CharSequence content) {
            this.content = content;

            if (mAlarmCellModelWeak != null && mAlarmCellModelWeak.get() != null) {
                mAlarmCellModelWeak.get().alarmLabel = content;
            }

            if (mScheduleCellModelWeak != null && mScheduleCellModelWeak.get() != null) {
                mScheduleCellModelWeak.get().scheduleContent = content;
            }
        }

    }


    private TimePicker mTimePicker;
    private ImageButton mNextButton;

    private TextView mTipTextView;
    private EditText mContentEditText;

    public AlarmEditorView(final Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setOrientation(VERTICAL);

        loadSubviews();
    }

    private void loadSubviews() {
        final int dp16 = Dimens.dp16(getContext());

        mTimePicker = new TimePicker(getContext());
        mTimePicker.setIs24HourView(true);
        TimePickerHelper.hideToggleButton(mTimePicker);
        TimePickerHelper.setHeaderHeight(mTimePicker, Dimens.dp2px(getContext(), 44));
        TimePickerHelper.setHeaderTextSize(mTimePicker, 22);
        // -1, -2 mean match-parent width and wrap-content height.
        addView(mTimePicker, -1, -2);
        // Must run after mTimePicker exists, because the button is added into the picker.
        getNextButton();

        mTipTextView = new TextView(getContext());
        mTipTextView.setText(R.string.settings_alarms_content);
        mTipTextView.setTextSize(13);
        LayoutParams lp = new LayoutParams(-2, -2);
        lp.setMarginStart(dp16);
        addView(mTipTextView, lp);

        mContentEditText = new EditText(getContext());
        mContentEditText.setHint(R.string.settings_alarms_content_hint);
        mContentEditText.setBackgroundColor(0xffefeff4);
        mContentEditText.setTextSize(13);
        lp = new LayoutParams(-1, -2);
        lp.setMarginStart(dp16);
        lp.setMarginEnd(dp16);
        lp.topMargin = Dimens.dp8(getContext());
        addView(mContentEditText, lp);
    }

    /**
     * Built on the first call and reused afterwards. nextButton sets FrameLayout params, so the
     * cast holds. The 44 dp top margin equals the header height set above, which places the button
     * just below the header.
     */
    public ImageButton getNextButton() {
        if (mNextButton == null) {
            mNextButton = EditorDialogFragment.nextButton(getContext(), 0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mNextButton.getLayoutParams();
            lp.topMargin = Dimens.dp2px(getContext(), 44);
            mTimePicker.addView(mNextButton);
        }

        return mNextButton;
    }

    public void setIs24Hours(final boolean is24HourView) {
        mTimePicker.setIs24HourView(is24HourView);
    }

    /**
     * Below API 23 the deprecated setCurrentHour and setCurrentMinute are used instead.
     */
    public void setTime(final int hourOfDay, final int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hourOfDay);
            mTimePicker.setMinute(minute);
        } else {
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minute);
        }
    }

    public int getHourOfDay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mTimePicker.getHour();
        } else {
            // getCurrentHour returns an Integer, which is unboxed here.
            return mTimePicker.getCurrentHour();
        }
    }

    public int getMinute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mTimePicker.getMinute();
        } else {
            return mTimePicker.getCurrentMinute();
        }
    }

    public void setContent(final CharSequence content) {
        mContentEditText.setText(content);
    }

    /**
     * Returns the EditText's current text object rather than a String.
     */
    public CharSequence getContent() {
        return mContentEditText.getText();
    }

}
