/*
 * Table cell that shows one alarm's time, content text and an on/off switch, bound to an
 * AlarmClockCellModel. The child views are looked up once after inflation, and setModelInternal
 * copies the model into them. Toggling the switch writes the new state back into the model through
 * setEnabled or S_setEnabled, depending on S_Tools.is_S_OR_Z.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

public class AlarmClockCell extends UITableViewCell<AlarmClockCellModel> {

    /**
     * The layout resource id doubles as the view type, and AlarmClockCellModel sets its viewType
     * to this value.
     */
    public final static int VIEW_TYPE = R.layout.tableviewcell_alarm_clock;

    public static AlarmClockCell newInstance(Context context){
        // Inflates the cell from the layout whose id is VIEW_TYPE.
        return (AlarmClockCell)instanceFromLayout(context, VIEW_TYPE);
    }

    public AlarmClockCell(Context context) {
        super(context);
    }

    public AlarmClockCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmClockCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView mIconImageView;
    private TextView timeTextView;
    private TextView contentTextView;
    private Switch switchView;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconImageView = findViewById(R.id.alarmClockCell_imageView);
        timeTextView = findViewById(R.id.alarmClockCell_timeTextView);
        contentTextView = findViewById(R.id.alarmClockCell_contentTextView);
        switchView = findViewById(R.id.alarmClockCell_switchView);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                // The inequality check skips the write when setModelInternal's setChecked fires
                // this listener with the model's own value. The null check covers a cell with no
                // model bound yet.
                if(mModel != null && mModel.enabled != enabled){
                   if(S_Tools.is_S_OR_Z) {
                        mModel.setEnabled(enabled);
                    }else {
                        mModel.S_setEnabled(enabled);
                    }
                }
            }
        });
    }

    @Override
    protected void setModelInternal(AlarmClockCellModel model) {
        super.setModelInternal(model);
        if(model != null){
            timeTextView.setText(model.getDetailText());
            contentTextView.setText(model.alarmContent);
            // setChecked can fire the listener above, which then does nothing because the value
            // already matches model.enabled.
            switchView.setChecked(model.enabled);
        }
    }

}
