/*
 * Drives the date bar through its day, week, month and year modes, recording the title that each
 * move reports through the selection listener. One test walks backwards through every mode from a
 * fixed Sunday afternoon to check the selected ranges and the title formats. The other starts from
 * today, and from one year back, to check that next() refuses to move past the current period and
 * says so by returning false.
 */
package com.zaltator.app.widgets;

import com.zaltator.app.fragments.chart.Date2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.*;

/** The date bar of the day / week / month / year pages. */
@RunWith(RobolectricTestRunner.class)
public class DateBarTest {

    /**
     * Midnight of the given day; the month is zero-based, as in Calendar.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month, day).getTime();
    }

    @Test
    public void movesByItsPeriodAndReportsIt() {
        DateBar bar = new DateBar(RuntimeEnvironment.getApplication());
        List<CharSequence> reported = new ArrayList<>();
        // One title per reported change; the five entries checked at the end match the five moves,
        // so switching mode alone adds none.
        bar.setOnDateSelectionChangedListener(b -> reported.add(b.getTitle()));
        // Starts at 15:30 on a Sunday; the day assertions compare with midnight, so the selected
        // day carries no time of day.
        bar.initializeWithDate(new GregorianCalendar(2024, Calendar.MARCH, 31, 15, 30).getTime().getTime());

        bar.previous();                                   // day
        assertEquals(day(2024, Calendar.MARCH, 30), bar.getSelectedDay());
        // Back to the start day, which lies in the past, so the move is allowed and returns true.
        assertTrue(bar.next());
        bar.setMode(DateBar.MODE_WEEK);
        bar.previous();                                   // Sun 24 .. Sat 30 March
        Date2 week = bar.getSelectedWeek();
        assertEquals(day(2024, Calendar.MARCH, 24), week.getStartDate());
        assertEquals(day(2024, Calendar.MARCH, 30), week.getEndDate());
        bar.setMode(DateBar.MODE_MONTH);
        bar.previous();                                   // 24 March -> 24 February
        // The month is reported as its first day at midnight.
        assertEquals(day(2024, Calendar.FEBRUARY, 1), bar.getSelectedMonth());
        bar.setMode(DateBar.MODE_YEAR);
        bar.previous();
        // One year back, reported as the first day of that year.
        assertEquals(day(2023, Calendar.JANUARY, 1), bar.getSelectedYear());
        // Title formats in order: day as year-month-day, week as month/day of its first and last
        // days joined by '~', month as year-month, and the year alone.
        assertEquals("[2024-03-30, 2024-03-31, 03/24~03/30, 2024-02, 2023]", reported.toString());
        assertFalse(bar.isTodaySelected());
    }

    @Test
    public void neverMovesPastToday() {
        DateBar bar = new DateBar(RuntimeEnvironment.getApplication());
        // A new bar starts on the current period, so in month mode today is already selected and
        // next() has nowhere to go.
        bar.setMode(DateBar.MODE_MONTH);
        assertTrue(bar.isTodaySelected());
        assertFalse(bar.next());
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // From one year back in year mode, next() may step forward once to the current year, after
        // which today is selected again and a further next() fails.
        bar.initializeWithDate(lastYear.getTimeInMillis());
        bar.setMode(DateBar.MODE_YEAR);
        assertTrue(bar.next());
        assertTrue(bar.isTodaySelected());
        // The bar's own "now" is never later than the real clock.
        assertFalse(bar.getNowDate().after(new Date()));
        assertFalse(bar.next());
    }
}
