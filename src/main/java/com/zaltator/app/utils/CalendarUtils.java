/*
 * Date and time helpers built on Calendar in the default time zone and locale: dates at a given
 * hour and minute, single field reads, today and yesterday checks, and the text for an alarm's
 * weekday bit mask. Each method makes its own Calendar, so calls share no state apart from the
 * weekday-name table built once when the class loads.
 */
package com.zaltator.app.utils;

import android.content.res.Resources;

import com.boAt.wearables.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the pickers, charts and alarm screens.
 */
public class CalendarUtils {

    /** Short weekday names, Sunday first (index 0 = Sunday ... 6 = Saturday). */
    public static final String[] SHORT_WEEK_SYMBOLS = createShortWeekSymbols();

    private static String[] createShortWeekSymbols() {
        // getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7) with
        // slot 0 unused, so the loop shifts by Calendar.SUNDAY to get a 0-based, Sunday-first
        // array; names keep the locale active at class load.
        String[] symbols = new DateFormatSymbols().getShortWeekdays();
        String[] result = new String[7];
        for (int i = 0; i < 7; i++) {
            result[i] = symbols[Calendar.SUNDAY + i];
        }
        return result;
    }

    /** Today at hour:minute:00.000. */
    public static Date dateFromHour(int hour, int minute) {
        return dateBySettingHourMinute(new Date(), hour, minute);
    }

    public static Date dateFromHourMinute(int hour, int minute) {
        // Identical to dateFromHour; hour is on the 24-hour clock.
        return dateFromHour(hour, minute);
    }

    /** The day of date at hour:minute:00.000. */
    public static Date dateBySettingHourMinute(Date date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Values are not checked: Calendar is lenient by default, so hour 25 becomes 01:00 of the
        // next day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** {hour of day, minute}. */
    public static int[] hourMinuteOfDate(Date date) {
        return new int[]{hourFromDate(date), minuesFromDate(date)};
    }

    public static int hourFromDate(Date date) {
        // HOUR_OF_DAY runs 0 to 23, so a time of 14:30 gives 14, not 2.
        return getDateField(date, Calendar.HOUR_OF_DAY);
    }

    public static int minuesFromDate(Date date) {
        return getDateField(date, Calendar.MINUTE);
    }

    public static int getDateField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the real length of that month, so February gives 28 or 29
        // depending on the year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Sets hour, minute, second and millisecond to 0. */
    public static void clearTimeField(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static boolean isDateInToday(Date date) {
        // Same day means equal year and day of year in the default time zone; a null date is not
        // today.
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isDateInYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        // Adding -1 lets Calendar roll back across month and year boundaries.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(date, yesterday);
    }

    private static boolean isSameDay(Date date, Calendar day) {
        if (date == null) return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Repeat text of an alarm's week byte: bit i (0 to 6) is the weekday SHORT_WEEK_SYMBOLS[i]
     * (bit 0 = Sunday); bit 7 is the enabled flag and is ignored here. All seven days give
     * "Every day", none gives "Never".
     */
    public static String getSelectedWeekTxt(byte weekSet, Resources resources) {
        // Masking drops the enabled bit and the sign extension of the byte, so a negative byte
        // still compares correctly: 0x85 becomes 0x05, Sunday and Tuesday.
        int days = weekSet & 0x7F;
        if (days == 0x7F) {
            return resources.getString(R.string.week_every_day);
        }
        if (days == 0) {
            return resources.getString(R.string.week_never);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((days & (1 << i)) != 0) {
                // A space goes only between names, so the text has no leading or trailing space.
                if (sb.length() > 0) sb.append(' ');
                sb.append(SHORT_WEEK_SYMBOLS[i]);
            }
        }
        return sb.toString();
    }
}
