/*
 * Binds a ScheduleCellModel to a row that shows a clock icon, time, label and date texts, and an
 * on/off switch. onFinishInflate looks up the child views and attaches a switch listener.
 * setModelInternal then copies the model's texts and enabled flag into those views. The listener
 * writes each toggle back into the model, so the enabled flag is kept in step in both directions.
 * The text setters ignore null and leave the view alone when the text already matches.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.boAt.wearables.R;

public class ScheduleCell extends UITableViewCell<ScheduleCellModel> {
    /**
     * The layout resource id doubles as the view type, and ScheduleCellModel assigns it as its
     * viewType.
     */
    public static final int VIEW_TYPE = R.layout.cell_alarms_schedule;

    public static ScheduleCell newInstance(Context context) {
        return (ScheduleCell)instanceFromLayout(context, R.layout.cell_alarms_schedule);
    }

    private ImageView mScheduleImageView;
    private TextView mScheduleTimeTextView;
    private TextView mScheduleLabelTextView;
    private TextView mScheduleDateTextView;
    private Switch mScheduleSwitchView;

    public ScheduleCell(Context context, int resourceId) {
        super(context, resourceId);
    }

    public ScheduleCell(Context context) {
        super(context);
    }

    public ScheduleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScheduleImageView = findViewById(R.id.scheduleCell_imageView_clock);
        mScheduleTimeTextView = findViewById(R.id.scheduleCell_textView_time);
        mScheduleLabelTextView = findViewById(R.id.scheduleCell_textView_label);
        mScheduleDateTextView = findViewById(R.id.scheduleCell_textView_date);
        mScheduleSwitchView = findViewById(R.id.scheduleCell_switch_alarm);
        // The listener fires both for user toggles and for setChecked calls made while binding a
        // model.
        mScheduleSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The icon follows the switch state even when no model is bound.
                mScheduleImageView.setEnabled(isChecked);

                if (mModel == null) {
                    return;
                }

                // When binding, the model already holds this state, so the write happens only on a
                // real user change.
                if (mModel.isScheduleEnable() != isChecked) {
                    mModel.setScheduleEnable(isChecked);
                }
            }
        });
    }

    @Override
    protected void setModelInternal(ScheduleCellModel model) {
        super.setModelInternal(model);
        // A null model leaves the previous texts and switch state on screen.
        if (model == null) {
            return;
        }
        setScheduleTime(mModel.getTimeText());
        setScheduleLabel(mModel.scheduleContent);
        setScheduleDate(mModel.getDateText());
        // setChecked may fire the listener above, but the model already matches, so nothing is
        // written back.
        mScheduleSwitchView.setChecked(mModel.isScheduleEnable());
        mScheduleImageView.setEnabled(mModel.isScheduleEnable());
    }

    public void setScheduleTime(CharSequence timeText) {
        if (timeText == null) {
            return;
        }
        // Comparing with the shown text skips setText when rebinding the same value: if "07:30" is
        // shown and "07:30" is passed, the method returns early.
        String time = mScheduleTimeTextView.getText().toString();
        if (timeText.equals(time)) {
            return;
        }
        mScheduleTimeTextView.setText(timeText);
    }

    public void setScheduleDate(CharSequence dateText) {
        if (dateText == null) {
            return;
        }
        String date = mScheduleDateTextView.getText().toString();
        if (dateText.equals(date)) {
            return;
        }
        mScheduleDateTextView.setText(dateText);
    }

    public void setScheduleLabel(CharSequence labelText) {
        if (labelText == null) {
            return;
        }
        String label = mScheduleLabelTextView.getText().toString();
        if (labelText.equals(label)) {
            return;
        }
        mScheduleLabelTextView.setText(labelText);
    }
}
