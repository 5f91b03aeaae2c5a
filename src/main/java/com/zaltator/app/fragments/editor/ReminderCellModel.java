/*
 * Holds a reminder's enabled flag, time window and ring settings, and renders them into the cell's
 * detailText as "start~end", or as disableText when disabled. There are two renderers:
 * updateValueText uses whole hours, and S_updateValueText also uses the minute fields. setEnabled
 * and setIs12Hours pick one by S_Tools.is_S_OR_Z, while setTimePeriod and the deprecated hour
 * setters always use the hour-only one. Most setters re-render only when the value actually
 * changes.
 */
package com.zaltator.app.fragments.editor;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.s.S_Tools;

import java.util.Date;

public class ReminderCellModel extends UITableViewCellModel {

    public boolean  enabled;
    public int      startHour;
    public int      endHour;
    /**
     * The minute fields are read only by S_updateValueText.
     */
    public int startMinue;
    public int endMinuse;
    public byte     ringSet;
    public String   disableText;
    public String   hourUnit;
    public boolean isAaronLi;
    private boolean is12Hours;
    private String  dateFormat;


    public int          sedentaryInterval;

    public ReminderCellModel(){
        super();
        viewType = UITableViewCell.VIEW_TYPE_VALUE1;
        accessoryType = 0;
        // This matches is12Hours starting false; the k pattern runs from 1 to 24, so midnight
        // renders as 24:00.
        dateFormat = "kk:mm";
    }

    public boolean isIs12Hours() {
        return is12Hours;
    }

    public void setIs12Hours(boolean is12Hours) {
        if(this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if(is12Hours) {
                dateFormat = "hh:mmaa";
            } else {
                dateFormat = "kk:mm";
            }
            if(S_Tools.is_S_OR_Z) {
                updateValueText();
            }else {
                S_updateValueText();
            }
        }
    }

    @Deprecated
    public void setStartHour(int startHour) {
        if(this.startHour != startHour) {
            this.startHour = startHour;
            updateValueText();
        }
    }
    @Deprecated
    public void setEndHour(int endHour) {
        if(this.endHour != endHour) {
            this.endHour = endHour;
            updateValueText();
        }
    }

    /**
     * Unlike the other setters, this one re-renders even when nothing changed.
     */
    public void setTimePeriod(final int start, final int end){
        this.startHour = start;
        this.endHour = end;
        updateValueText();
    }


    public void setEnabled(boolean enabled) {
        if(this.enabled != enabled) {
            this.enabled = enabled;
            if(S_Tools.is_S_OR_Z) {
                updateValueText();
            }else {
                S_updateValueText();
            }
        }
    }

    public void S_updateValueText() {
        if(this.enabled) {

            // Both renderers clamp the fields themselves, not just the text: start 22 with end 8
            // leaves endHour at 22.
            if(startHour > endHour) {
                endHour = startHour;
            }

            // Within a single hour, a later start minute pulls the end up, so 9:40 to 9:15 becomes
            // 9:40~9:40.
            if(startHour == endHour){
                if (startMinue > endMinuse){
                    endMinuse = startMinue;
                }
            }

            Date start = CalendarUtils.dateFromHour(startHour, startMinue);
            Date end = CalendarUtils.dateFromHour(endHour, endMinuse);
            this.detailText = String.format("%s~%s", DateFormat.format(dateFormat, start).toString(),
                    DateFormat.format(dateFormat, end).toString());


        } else {
            this.detailText = disableText;
        }
    }

    public void updateValueText() {
        if(this.enabled) {

            if(startHour > endHour) {
                endHour = startHour;
            }

            // The window covers whole hours, from minute 0 of the start hour to minute 59 of the
            // end hour, so 8 to 10 shows 08:00~10:59.
            Date start = CalendarUtils.dateFromHour(startHour, 0);
            Date end = CalendarUtils.dateFromHour(endHour, 59);
            this.detailText = String.format("%s~%s", DateFormat.format(dateFormat, start).toString(),
                    DateFormat.format(dateFormat, end).toString());


        } else {
            this.detailText = disableText;
        }
    }

}
