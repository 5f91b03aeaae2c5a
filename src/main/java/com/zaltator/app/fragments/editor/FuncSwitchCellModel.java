/*
 * A table cell model that shows a switchable time range as detail text: "start~end" in 24-hour
 * kk:mm or 12-hour hh:mmaa, or disableText when disabled. updateValueText works on whole hours,
 * using minute 0 for the start and 59 for the end, while S_updateValueText uses the stored
 * startMinue and endMinuse. setEnabled and setIs12Hours pick the formatter by S_Tools.is_S_OR_Z;
 * setTimePeriod and the deprecated setters always use updateValueText.
 */
package com.zaltator.app.fragments.editor;

import android.text.format.DateFormat;

import app.ralnovan.assistant.uitableview.UITableViewCell;
import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.app.utils.CalendarUtils;
import com.zaltator.protocol.s.S_Tools;

import java.util.Date;

public class FuncSwitchCellModel extends UITableViewCellModel {
    public String hourUnit;
    public boolean enabled;///< YES 表示启动， NO表示不启动
    public String disableText;///< 不启动时显示的文字
    public int startHour;
    public int endHour;
    public int startMinue;
    public int endMinuse;

    public int drinkInterval;
    private boolean is12Hours;
    private String dateFormat = "kk:mm";

    public FuncSwitchCellModel() {
        super();
        this.viewType = UITableViewCell.VIEW_TYPE_VALUE1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (S_Tools.is_S_OR_Z) updateValueText();
        else S_updateValueText();
    }

    public boolean isIs12Hours() {
        return is12Hours;
    }

    public void setIs12Hours(boolean is12Hours) {
        // The text is rebuilt only when the mode actually changes.
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            if (is12Hours) {
                this.dateFormat = "hh:mmaa";
            } else {
                this.dateFormat = "kk:mm";
            }
            if (S_Tools.is_S_OR_Z) updateValueText();
            else S_updateValueText();
        }
    }

    @Deprecated
    public void setStartHour(int startHour) {
        this.startHour = startHour;
        updateValueText();
    }

    @Deprecated
    public void setEndHour(int endHour) {
        this.endHour = endHour;
        updateValueText();
    }

    public void setTimePeriod(int startHour, int endHour) {
        this.startHour = startHour;
        this.endHour = endHour;

        updateValueText();
    }

    /**
     * The clamps write into the fields so the end is never before the start: the end hour rises to
     * the start hour, and within the same hour the end minute rises to the start minute. For
     * example, 8:30 to 8:10 becomes 8:30 to 8:30.
     */
    public void S_updateValueText() {
        if (enabled) {
            if (this.startHour > this.endHour) this.endHour = this.startHour;
            if (this.startHour == this.endHour && this.startMinue > this.endMinuse)
                this.endMinuse = this.startMinue;
            Date startDate = CalendarUtils.dateFromHour(this.startHour, this.startMinue);
            Date endDate = CalendarUtils.dateFromHour(this.endHour, this.endMinuse);
            this.detailText = String.format("%s~%s",
                    DateFormat.format(this.dateFormat, startDate).toString(),
                    DateFormat.format(this.dateFormat, endDate).toString());
        } else {
            this.detailText = this.disableText;
        }
    }

    public void updateValueText() {
        if (enabled) {
            // A start after the end, e.g. 22 and 7, sets endHour to 22, so the range shrinks to
            // that single hour.
            if (this.startHour > this.endHour) this.endHour = this.startHour;
            Date startDate = CalendarUtils.dateFromHour(startHour, 0);
            Date endDate = CalendarUtils.dateFromHour(endHour, 59);
            this.detailText = String.format("%s~%s",
                    DateFormat.format(this.dateFormat, startDate).toString(),
                    DateFormat.format(this.dateFormat, endDate).toString());
        } else {
            this.detailText = this.disableText;
        }
    }
}
