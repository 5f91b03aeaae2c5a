// Stand-in for MaterialCalendarView's com.prolificinteractive.materialcalendarview.CalendarMode (not served here).
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS(6), WEEKS(1);

    final int visibleWeeksCount;

    CalendarMode(int visibleWeeksCount) {
        this.visibleWeeksCount = visibleWeeksCount;
    }
}
