package com.zaltator.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.fragments.chart.Date2;
import com.boAt.wearables.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A "&lt; title &gt;" bar that selects a day (mode 0), week (1), month (2) or year (3). It starts
 * at today; previous and next move by one period of the mode and report the change to the
 * OnDateSelectionChangedListener. Moving past the period holding today is refused. Weeks run
 * Sunday to Saturday.
 */
public class DateBar extends LinearLayout {

    public interface OnDateSelectionChangedListener {
        void onDateSelectionChanged(DateBar dateBar);
    }

    public static final int MODE_DAY = 0;
    public static final int MODE_WEEK = 1;
    public static final int MODE_MONTH = 2;
    public static final int MODE_YEAR = 3;

    private int mMode = MODE_DAY;
    /**
     * The date the bar shows; time fields are kept as they were set.
     */
    private final Calendar mCalendar = Calendar.getInstance();

    private TextView mPreviousView;
    private TextView mTitleView;
    private TextView mNextView;
    private OnDateSelectionChangedListener mListener;

    public DateBar(Context context) {
        super(context);
        initialize();
    }

    public DateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        applyAttributes(attrs);
    }

    public DateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        applyAttributes(attrs);
    }

    /**
     * Layout attribute dateBarMode (0 day, 1 week, 2 month, 3 year).
     */
    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DateBar);
        setMode(a.getInt(R.styleable.DateBar_dateBarMode, MODE_DAY));
        a.recycle();
    }

    private void initialize() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = dp(44);

        mPreviousView = createTextView("<");
        mPreviousView.setOnClickListener(v -> previous());
        addView(mPreviousView, new LayoutParams(height, height));

        mTitleView = createTextView(null);
        addView(mTitleView, new LayoutParams(0, height, 1));

        mNextView = createTextView(">");
        mNextView.setOnClickListener(v -> next());
        addView(mNextView, new LayoutParams(height, height));

        updateViews();
    }

    private TextView createTextView(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.DKGRAY);
        textView.setText(text);
        return textView;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnDateSelectionChangedListener(OnDateSelectionChangedListener listener) {
        mListener = listener;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Changes the period type; the date stays, so the new period is the one holding it. The
     * listener is not called.
     */
    public void setMode(int mode) {
        mMode = mode;
        updateViews();
    }

    /**
     * Shows the given time; 0 or less (no time supplied) keeps the current date. The listener is
     * not called.
     */
    public void initializeWithDate(long timeMillis) {
        if (timeMillis <= 0) {
            return;
        }
        mCalendar.setTimeInMillis(timeMillis);
        updateViews();
    }

    /**
     * Back to now. The listener is not called.
     */
    public void reset() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        updateViews();
    }

    /**
     * One period back; always possible.
     */
    public void previous() {
        mCalendar.add(periodField(), -1);
        updateViews();
        notifyChanged();
    }

    /**
     * One period forward, unless the period holding today is shown already.
     *
     * @return whether the bar moved
     */
    public boolean next() {
        if (!canMoveNext()) {
            return false;
        }
        mCalendar.add(periodField(), 1);
        // Never show a date after now, e.g. from Jan 31 a month forward into the current month.
        if (mCalendar.getTimeInMillis() > System.currentTimeMillis()) {
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        updateViews();
        notifyChanged();
        return true;
    }

    public boolean canMoveNext() {
        return !isTodaySelected();
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onDateSelectionChanged(this);
        }
    }

    private int periodField() {
        switch (mMode) {
            case MODE_WEEK:
                return Calendar.WEEK_OF_YEAR;
            case MODE_MONTH:
                return Calendar.MONTH;
            case MODE_YEAR:
                return Calendar.YEAR;
            default:
                return Calendar.DAY_OF_MONTH;
        }
    }

    /**
     * The date shown, as set (today: now).
     */
    public Date getNowDate() {
        return mCalendar.getTime();
    }

    /**
     * Whether the period shown holds today (in day mode: the day shown is today).
     */
    public boolean isTodaySelected() {
        Date start = periodStart(mCalendar.getTime());
        return start.equals(periodStart(new Date()));
    }

    /**
     * The day shown, at 00:00.
     */
    public Date getSelectedDay() {
        Calendar calendar = startOfDay(mCalendar.getTime());
        return calendar.getTime();
    }

    /**
     * The week holding the date shown: Sunday 00:00 to Saturday 00:00.
     */
    public Date2 getSelectedWeek() {
        Calendar calendar = startOfDay(mCalendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Date start = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return new Date2(start, calendar.getTime());
    }

    /**
     * The first day of the month shown, at 00:00.
     */
    public Date getSelectedMonth() {
        Calendar calendar = startOfDay(mCalendar.getTime());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * January 1st of the year shown, at 00:00.
     */
    public Date getSelectedYear() {
        Calendar calendar = startOfDay(mCalendar.getTime());
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * The text shown: "2026-12-17" for a day, "12/13~12/19" for a week, "2026-12" for a month,
     * "2026" for a year.
     */
    public CharSequence getTitle() {
        switch (mMode) {
            case MODE_WEEK: {
                Date2 week = getSelectedWeek();
                return DateFormat.format("MM/dd", week.getStartDate()) + "~"
                        + DateFormat.format("MM/dd", week.getEndDate());
            }
            case MODE_MONTH:
                return DateFormat.format("yyyy-MM", mCalendar);
            case MODE_YEAR:
                return DateFormat.format("yyyy", mCalendar);
            default:
                return DateFormat.format("yyyy-MM-dd", mCalendar);
        }
    }

    private Date periodStart(Date date) {
        Calendar calendar = startOfDay(date);
        switch (mMode) {
            case MODE_WEEK:
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                break;
            case MODE_MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case MODE_YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
        }
        return calendar.getTime();
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private void updateViews() {
        mTitleView.setText(getTitle());
        mNextView.setEnabled(canMoveNext());
        mNextView.setVisibility(canMoveNext() ? View.VISIBLE : View.INVISIBLE);
    }
}
