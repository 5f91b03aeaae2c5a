/*
 * Checks the capability-string reader and the calendar helpers that the week, month and alarm
 * views use, under Robolectric so the weekday text can read real resources. isFunction is expected
 * to read one character per capability index and to answer false for an index past the end or for
 * a null string. The date helpers are traced on a fixed leap-year afternoon, and on the clock's
 * current time for the today and yesterday checks.
 */
package com.zaltator.app.utils;

import android.content.res.Resources;

import com.boAt.wearables.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

/** Capability string and the calendar helpers the week / month / alarm views rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void isFunctionReadsOneCharacterPerCapability() {
        // Characters at indexes 2, 4 and 7 are '1' and index 3 is '0', so those three read as
        // present and index 3 as absent.
        String caps = "00101001";
        assertTrue(AppUtils.isFunction(caps, 2));
        assertTrue(AppUtils.isFunction(caps, 4));
        assertTrue(AppUtils.isFunction(caps, 7));
        assertFalse(AppUtils.isFunction(caps, 3));
        // Index 8 is one past the end of this eight-character string: it must read as absent
        // rather than throw.
        assertFalse(AppUtils.isFunction(caps, 8));
        // Index 6 lies past the end of a four-character string, so it is absent too.
        assertFalse(AppUtils.isFunction("0010", 6));
        assertFalse(AppUtils.isFunction(null, 0));
    }

    @Test
    public void calendarHelpersOfMonthAndWeekViews() {
        // A leap-year February afternoon; its 15:30 time lets the later steps show what the
        // helpers clear or replace.
        Date leapFeb = new GregorianCalendar(2024, Calendar.FEBRUARY, 10, 15, 30).getTime();
        assertEquals(29, CalendarUtils.getDaysOfMonth(leapFeb));
        assertEquals(30, CalendarUtils.getDaysOfMonth(new GregorianCalendar(2026, Calendar.NOVEMBER, 30).getTime()));
        assertEquals(Calendar.FEBRUARY, CalendarUtils.getDateField(leapFeb, Calendar.MONTH));

        Calendar cal = Calendar.getInstance();
        cal.setTime(leapFeb);
        // The 15:30 time is cut to midnight of the same day, which is what the date-only
        // GregorianCalendar on the next line holds.
        CalendarUtils.clearTimeField(cal);
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 10).getTime(), cal.getTime());
        // Replacing hour and minute gives 07:05 on that same day; the two getters read the values
        // back.
        Date at = CalendarUtils.dateBySettingHourMinute(leapFeb, 7, 5);
        assertEquals(7, CalendarUtils.hourFromDate(at));
        assertEquals(5, CalendarUtils.minuesFromDate(at));

        assertTrue(CalendarUtils.isDateInToday(new Date()));
        // Exactly 24 hours before now is expected to fall on the previous calendar day.
        assertTrue(CalendarUtils.isDateInYesterday(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        assertFalse(CalendarUtils.isDateInToday(leapFeb));

        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(res.getString(R.string.week_every_day), CalendarUtils.getSelectedWeekTxt((byte) 0xFF, res));
        // 0x80 sets only the eighth bit, outside day bits 0 to 6, so no day is chosen; 0xFF above
        // sets every day bit.
        assertEquals(res.getString(R.string.week_never), CalendarUtils.getSelectedWeekTxt((byte) 0x80, res));
        // Bit 0 is Sunday: 0x41 = Sunday and Saturday.
        assertEquals(CalendarUtils.SHORT_WEEK_SYMBOLS[0] + " " + CalendarUtils.SHORT_WEEK_SYMBOLS[6],
                CalendarUtils.getSelectedWeekTxt((byte) 0x41, res));
    }
}
