/*
 * Holds one schedule row's content, date and time text. The text is built from the date with a
 * 24-hour or 12-hour pattern, picked from the device setting when the model is constructed.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.boAt.wearables.R;

import java.util.Date;

import org.litepal.LitePalApplication;

public class AlarmScheduleCellModel extends UITableViewCellModel {

    public String scheduleContent;
    public static Context psContext;
    public Date date;

    private String dateFormat;

    public byte ringSet;
    public byte scheduleSet;

    public AlarmScheduleCellModel(){
        // Every new model starts with scheduleSet at 1.
        this.scheduleSet = 1;
        // psContext is static, so each construction overwrites the one value shared by all models.
        psContext = LitePalApplication.getContext();
        this.viewType = AlarmScheduleCell.VIEW_TYPE;
        // Here 'kk' gives hours 0-23 and 'hh' gives 1-12; for example, 13:05 shows as 13:05 or
        // 01:05, and 00:05 as 00:05 or 12:05.
        boolean is24Format = DateFormat.is24HourFormat(LitePalApplication.getContext());
        if(is24Format){
            this.dateFormat = "yyyy-MM-dd kk:mm";
        }else {
            this.dateFormat = "yyyy-MM-dd hh:mm";
        }
    }

    /**
     * Setting the date refreshes detailText at once, and the cell shows that text as the time.
     */
    public void setDate(Date date){
        this.date = date;
        updateValueText();
    }

    public void updateValueText(){
        CharSequence dateValue = DateFormat.format(this.dateFormat, this.date);
        this.detailText = dateValue;

    }
}
