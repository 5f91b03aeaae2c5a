/*
 * Picker model with an hour column and a minute column that keeps the selected hour and minute, a
 * Date built from them, and a formatted detail text. setDate and picker selection
 * (didSelectedRowInComponent, then updateDate) write hour and minute into one shared Calendar,
 * rebuild date, and call updateValueText. setIs12Hours only swaps the display pattern. A block
 * minute pins the minute: the minute column shrinks to a single entry and every computed time uses
 * that minute.
 */
package com.zaltator.app.cells;

import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class TimePickerCellModel extends PickerCellModel {
    private boolean is12Hours;
    private int hour;
    private int minute;
    /**
     * -1 means no block minute; any value of 0 or more pins the minute.
     */
    private int blockMinute = -1;
    private Date date;
    private Calendar calendar = Calendar.getInstance();

    private String[] ampmsArray = DateFormatSymbols.getInstance().getAmPmStrings();
    /**
     * is12Hours is still false when fields are initialised, so the hour titles are zero-padded
     * "00" to "23", and row index i holds hour i.
     */
    private String[] hoursArray = createHoursArray();
    private String[] minutesArray = createMinutesArray();

    private String dateFormat;

    public TimePickerCellModel() {
        optionsArray = new String[][] {
            hoursArray,
            minutesArray
        };
        selectedRows = new int[2];
        dateFormat = "kk:mm";
    }

    public void setIs12Hours(boolean is12Hours) {
        if (this.is12Hours != is12Hours) {
            this.is12Hours = is12Hours;
            dateFormat = is12Hours ? "aahh:mm" : "kk:mm";
            if (date != null) {
                updateValueText();
            }
        }
    }

    public void setDate(Date date) {
        this.date = date;

        // Expects a non-null date, because Calendar.setTime dereferences it.
        calendar.setTime(date);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // With a block minute of 30, an input of 07:45 becomes 07:30. Row 1 is set to 0 because
        // the minute column then holds only "30".
        minute = isBlockMinute() ? blockMinute : calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.MINUTE, minute);
        this.date = calendar.getTime();

        selectedRows[0] = hour;
        selectedRows[1] = isBlockMinute() ? 0 : minute;
        updateValueText();
    }

    /**
     * Only the hour and minute of the shared calendar change; its day and seconds stay as they
     * were.
     */
    public void setDate(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        this.selectedRows[0] = this.hour;
        this.selectedRows[1] = minute;

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        date = calendar.getTime();

        updateValueText();
    }

    public Date getDate() {
        return date;
    }

    public boolean isBlockMinute() {
        return blockMinute >= 0;
    }

    public void setBlockMinute(int minute) {
        // Values above 59 are clamped, so 75 becomes a single "59" entry. A negative value clears
        // the block and restores all 60 minute entries.
        minute = minute > 59 ? 59 : minute;
        this.blockMinute = minute;
        minutesArray = null;
        minutesArray = createMinutesArray();
        optionsArray[1] = minutesArray;
        if (isBlockMinute()) {
            selectedRows[1] = 0;
        }
    }

    @Override
    public void didSelectedRowInComponent(int component, int row) {
        super.didSelectedRowInComponent(component, row);
        updateDate();
    }

    public void updateDate() {
        // Reads the titles of the selected rows and parses them back into ints: hour row 7 gives
        // "07", which becomes 7.
        String text = getTitle(selectedRows[0], 0);
        hour = Integer.valueOf(text);

        // With a block minute, the minute column is bypassed and the pinned minute is used.
        minute = isBlockMinute() ? blockMinute : Integer.valueOf(getTitle(selectedRows[1], 1));

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        date = calendar.getTime();

        updateValueText();
    }

    public void updateValueText() {
        detailText = DateFormat.format(dateFormat, date);
    }

    @Override
    public CharSequence getDetailText() {
        // If a detailValueCreator is set, it overrides the stored detail text.
        if (detailValueCreator != null) {
            return detailValueCreator.createDetailValue(this);
        }
        return detailText;
    }

    private String[] createHoursArray() {
        String pattern = is12Hours ? "%d" : "%02d";
        String[] hours = new String[24];
        for (int i = 0; i < 24; ++i) {
            hours[i] = String.format(pattern, i);
        }
        return hours;
    }
    /**
     * A block minute yields one zero-padded entry, so 5 gives "05".
     */
    private String[] createMinutesArray() {
        if (isBlockMinute()) {
            return new String[] { String.format("%02d", blockMinute) };
        }
        String[] minutes = new String[60];
        for (int i = 0; i < 60; ++i) {
            minutes[i] = String.format("%02d", i);
        }
        return minutes;
    }
}
