// Stand-in for MaterialCalendarView's com.prolificinteractive.materialcalendarview.OnDateSelectedListener (not served here).
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
