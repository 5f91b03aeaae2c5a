/*
 * Holds one alarm row's content text, formatted time and enabled flag. The flag is kept in step
 * with either the alarmSet byte or the switchState integer, and S_Tools.is_S_OR_Z decides which
 * one updateValueText trusts.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.fragments.alarms.BHAlarmsFragment;
import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.boAt.wearables.R;

import java.util.Date;

public class AlarmClockCellModel extends UITableViewCellModel {

    public String alarmContent;
    private String dateFormat;
    public byte ringSet;

    public AlarmClockCellModel(){
        this.viewType = AlarmClockCell.VIEW_TYPE;
        // The time pattern is read once, from BHAlarmsFragment.timeFormat, when the model is
        // built.
        this.dateFormat = BHAlarmsFragment.timeFormat;
    }

    public boolean enabled;

    public byte alarmSet;

    public Date date;

    public int switchState;

    public void setDate(Date date){
        this.date = date;
        updateValueText();
    }

    /**
     * Recomputes enabled and the time text, so call it after changing alarmSet, switchState or
     * date. In the non-S_OR_Z mode a switchState of 0 means off and any other value means on.
     */
    public void updateValueText(){

        if(S_Tools.is_S_OR_Z) {
            enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
        } else {
            if(switchState == 0){
                enabled = false;
            }else {
                enabled = true;
            }
        }
        CharSequence dateValue = DateFormat.format(this.dateFormat, this.date);
        this.detailText = dateValue;

    }

    /**
     * Updates the flag and the enabled bit in alarmSet, but leaves switchState as it was.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
    }

    /**
     * Unlike setEnabled, this also sets switchState to 1 or 0, so a later updateValueText in the
     * non-S_OR_Z mode reads the same state back.
     */
    public void S_setEnabled(boolean enabled){
        if(enabled){
            switchState = 1;
        }else {
            switchState = 0;
        }
        this.enabled = enabled;
        alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
    }
}
