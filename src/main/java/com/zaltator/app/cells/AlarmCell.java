/*
 * onFinishInflate looks up the child views and attaches the switch listener. setModelInternal
 * copies a model's time, label and enabled flag into those views. The listener writes user toggles
 * back into the model stored as mModel. Binding calls setChecked, which fires the same listener.
 * The listener's equality check keeps a rebind from writing the model's own value back.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.fragments.alarms.BHAlarmsFragment;
import com.boAt.wearables.R;

/**
 * Alarm row of the older AlarmsFragment: clock icon, time, label and an on/off switch that writes
 * the enabled bit of the model's alarmSet.
 */
public class AlarmCell extends UITableViewCell<AlarmCellModel> {
    /**
     * The layout id doubles as the view type, and it is the same layout newInstance inflates.
     */
    public static final int VIEW_TYPE = R.layout.cell_alarms_clock;

    public static AlarmCell newInstance(Context context) {
        // The cast relies on the root of cell_alarms_clock being an AlarmCell.
        return (AlarmCell)instanceFromLayout(context, R.layout.cell_alarms_clock);
    }

    private ImageView mClockImageView;
    private TextView mTimeTextView;
    private TextView mLabelTextView;
    private Switch mSwitchView;

    public AlarmCell(Context context) {
        super(context);
    }

    public AlarmCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClockImageView = findViewById(R.id.alarmCell_imageView_clock);
        mTimeTextView = findViewById(R.id.alarmCell_textView_time);
        mLabelTextView = findViewById(R.id.alarmCell_textView_label);
        mSwitchView = findViewById(R.id.alarmCell_switch_alarm);
        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The icon follows the switch on both user toggles and rebinding.
                mClockImageView.setEnabled(isChecked);
                // Rebinding sets the model's own value; only a real change is written back.
                if (mModel != null && mModel.isAlarmEnabled() != isChecked) {
                    mModel.setAlarmEnabled(isChecked);
                }
            }
        });
    }

    @Override
    protected void setModelInternal(AlarmCellModel model) {
        super.setModelInternal(model);
        if (model == null) {
            // A null model leaves the views showing whatever the row held before.
            return;
        }
        // BHAlarmsFragment.timeFormat is set once that screen was shown; 24-hour otherwise.
        CharSequence pattern = BHAlarmsFragment.timeFormat != null ? BHAlarmsFragment.timeFormat : "kk:mm";
        // Example: with "kk:mm", 7:05 shows as "07:05"; a null time shows "00:00".
        mTimeTextView.setText(model.time != null ? DateFormat.format(pattern, model.time) : "00:00");
        mLabelTextView.setText(model.alarmLabel);
        // setChecked fires the listener above, which writes nothing because the value already
        // matches the model.
        mSwitchView.setChecked(model.isAlarmEnabled());
        mClockImageView.setEnabled(model.isAlarmEnabled());
    }
}
