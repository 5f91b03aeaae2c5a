/*
 * Computes week ranges as Date2 pairs: the current week, and the week before or after a given
 * date, with the week starting on Monday or Sunday. Each method sets the first day of the week,
 * clears the time fields through CalendarUtils.clearTimeField, then moves the calendar by setting
 * DAY_OF_WEEK. That move stays inside the week that the first-day setting defines.
 */
package com.zaltator.app.fragments.chart;

import com.zaltator.app.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekUtility {
    public static Date2 getThisWeekDate2(boolean pastToToday, boolean isMondayFirst) {
        int firstDay;
        int lastDay;
        if(isMondayFirst) {
            firstDay = Calendar.MONDAY;
            lastDay = Calendar.SUNDAY;
        } else {
            firstDay = Calendar.SUNDAY;
            lastDay = Calendar.SATURDAY;
        }

        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDay);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();
        Date endDate;
        // With Monday first and today a Wednesday, pastToToday gives Monday to Wednesday;
        // otherwise the end moves to Sunday, giving Monday to Sunday. The end is read before the
        // start because setting DAY_OF_WEEK moves the calendar.
        if(pastToToday) {
            endDate = calendar.getTime();
            date2.setEndDate(endDate);
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, lastDay);
            endDate = calendar.getTime();
            date2.setEndDate(endDate);
        }

        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        Date startDate = calendar.getTime();
        date2.setStartDate(startDate);

        return date2;
    }

    public static Date2 getPreWeekDate2(Date date, boolean isMondayFirst) {
        int firstDay;
        if(isMondayFirst) {
            firstDay = Calendar.MONDAY;
        } else {
            firstDay = Calendar.SUNDAY;
        }
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDay);
        calendar.setTime(date);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();

        // The day before this week's first day is the last day of the previous week
        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        // For a Wednesday with Monday first, moving to Monday and then one day back gives the
        // previous Sunday, the end. Moving to Monday from there lands on the previous week's
        // Monday, the start.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        date2.setEndDate(calendar.getTime());

        calendar.set(Calendar.DAY_OF_WEEK, firstDay);
        date2.setStartDate(calendar.getTime());

        return date2;
    }

    public static Date2 getNextWeekDate2(Date date, boolean isMondayFirst) {
        int firstDay;
        int lastDay;
        if(isMondayFirst) {
            firstDay = Calendar.MONDAY;
            lastDay = Calendar.SUNDAY;
        } else {
            firstDay = Calendar.SUNDAY;
            lastDay = Calendar.SATURDAY;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(firstDay);
        calendar.setTime(date);
        CalendarUtils.clearTimeField(calendar);

        Date2 date2 = new Date2();
        Date startDate, endDate;

        // The day after this week's last day is the first day of the next week
        calendar.set(Calendar.DAY_OF_WEEK, lastDay);
        // For a Wednesday with Monday first, moving to that week's Sunday and adding one day gives
        // the next Monday, the start. Moving to Sunday again then gives the end of that new week.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        startDate = calendar.getTime();
        date2.setStartDate(startDate);

        calendar.set(Calendar.DAY_OF_WEEK, lastDay);
        endDate = calendar.getTime();
        date2.setEndDate(endDate);

        return date2;
    }
}
