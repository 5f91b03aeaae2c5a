/*
 * Table cell that shows one schedule's time and content text from an AlarmScheduleCellModel. Its
 * child views are found once after inflation and filled in setModelInternal. Unlike the alarm cell
 * it has no switch, so it only reads the model.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.boAt.wearables.R;

public class AlarmScheduleCell extends UITableViewCell<AlarmScheduleCellModel> {

    /**
     * The layout resource id doubles as the view type, matching the viewType that
     * AlarmScheduleCellModel sets.
     */
    public final static int VIEW_TYPE = R.layout.tableviewcell_alarm_schedule;

    public static AlarmScheduleCell newInstance(Context context){
        return (AlarmScheduleCell)instanceFromLayout(context, VIEW_TYPE);
    }

    public AlarmScheduleCell(Context context) {
        super(context);
    }

    public AlarmScheduleCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmScheduleCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mIconImageView;
    private TextView timeTextView;
    private TextView contentTextView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconImageView = findViewById(R.id.alarmScheduleCell_imageView);
        timeTextView = findViewById(R.id.alarmScheduleCell_timeTextView);
        contentTextView = findViewById(R.id.alarmScheduleCell_contentTextView);
    }

    @Override
    protected void setModelInternal(AlarmScheduleCellModel model) {
        super.setModelInternal(model);

        // With a null model this method leaves the text views unchanged.
        if(model != null){
            timeTextView.setText(model.getDetailText());
            contentTextView.setText(model.scheduleContent);
        }
    }

}
