// Stand-in for com.prolificinteractive.materialcalendarview.MaterialCalendarView (not served here):
// a small View drawing a month (or a week) with a title bar, previous / next arrows, weekday
// labels and the days; a tap on a day within the minimum / maximum dates toggles its selection
// (single or multiple) and reports it to the OnDateSelectedListener.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A single View drawn by hand that changes month only through the arrows in its title row, unlike
 * the library's calendar, a ViewGroup whose pages can also be swiped.
 */
public class MaterialCalendarView extends View {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private int mSelectionMode = SELECTION_MODE_SINGLE;
    private CharSequence[] mWeekDayLabels;
    private final List<CalendarDay> mSelected = new ArrayList<>();
    private OnDateSelectedListener mListener;
    private State mState = new State(new StateBuilder());
    private int mFirstDayOfWeek = Calendar.SUNDAY;
    /** The first day of the shown month (MONTHS) or week (WEEKS). */
    private Calendar mShown;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectionColor = Color.rgb(0x3F, 0x51, 0xB5);

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only View, so calendar attributes set in layout XML have no effect
     * here, unlike the library, which reads its own styled attributes.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mSelectionPaint.setColor(mSelectionColor);
        showDate(CalendarDay.today());
    }

    public void setSelectionMode(int mode) {
        // Any int is stored, so an unknown mode behaves like MULTIPLE here, while the library
        // falls back to NONE for it.
        mSelectionMode = mode;
        if (mode == SELECTION_MODE_NONE) {
            mSelected.clear();
        } else if (mode == SELECTION_MODE_SINGLE && mSelected.size() > 1) {
            CalendarDay last = mSelected.get(mSelected.size() - 1);
            mSelected.clear();
            mSelected.add(last);
        }
        invalidate();
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /** Labels Sunday first (index 0 = Sunday). */
    public void setWeekDayLabels(CharSequence[] labels) {
        // Null or an array not of seven labels is accepted here, and drawing then falls back to
        // the locale's short weekday names, while the library throws IllegalArgumentException for
        // such an array.
        mWeekDayLabels = labels;
        invalidate();
    }

    public void setSelectionColor(int color) {
        mSelectionColor = color;
        mSelectionPaint.setColor(color);
        invalidate();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    public void setDateSelected(Date date, boolean selected) {
        setDateSelected(CalendarDay.from(date), selected);
    }

    /** Selects or clears a day without telling the listener. */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null || mSelectionMode == SELECTION_MODE_NONE) return;
        if (selected) {
            if (mSelectionMode == SELECTION_MODE_SINGLE) mSelected.clear();
            if (!mSelected.contains(day)) mSelected.add(day);
        } else {
            mSelected.remove(day);
        }
        invalidate();
    }

    public CalendarDay getSelectedDate() {
        return mSelected.isEmpty() ? null : mSelected.get(mSelected.size() - 1);
    }

    public List<CalendarDay> getSelectedDates() {
        return new ArrayList<>(mSelected);
    }

    /**
     * Clears without telling the listener, unlike the library, whose clearSelection reports each
     * cleared day as unselected.
     */
    public void clearSelection() {
        mSelected.clear();
        invalidate();
    }

    public State state() {
        return mState;
    }

    public CalendarDay getMinimumDate() {
        return mState.minDate;
    }

    public CalendarDay getMaximumDate() {
        return mState.maxDate;
    }

    /** The first day of the month (or week) on screen. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(mShown);
    }

    /** Shows the month (or week) holding the day. */
    public void setCurrentDate(CalendarDay day) {
        showDate(day);
    }

    public void goToPrevious() {
        // Moves back with no limit, and goToNext likewise forward, while the library does not page
        // before the month holding the minimum date or after the one holding the maximum.
        mShown.add(mState.mode == CalendarMode.WEEKS ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, -1);
        invalidate();
    }

    public void goToNext() {
        mShown.add(mState.mode == CalendarMode.WEEKS ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
        invalidate();
    }

    private void showDate(CalendarDay day) {
        Calendar c = day.getCalendar();
        if (mState.mode == CalendarMode.WEEKS) {
            while (c.get(Calendar.DAY_OF_WEEK) != mFirstDayOfWeek) c.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        mShown = c;
        invalidate();
    }

    /** The first day of the grid (the week start on or before the shown month's first day). */
    private Calendar gridStart() {
        Calendar c = (Calendar) mShown.clone();
        while (c.get(Calendar.DAY_OF_WEEK) != mFirstDayOfWeek) c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    private int rows() {
        return mState.mode.visibleWeeksCount + 2;   // title row, weekday row, weeks
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (320 * getResources().getDisplayMetrics().density);
        }
        int cell = width / 7;
        int height = cell * rows();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = getWidth() / 7f;
        float ch = getHeight() / (float) rows();
        float baseline = ch / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;

        mTextPaint.setColor(Color.BLACK);
        String title = new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(mShown.getTime());
        canvas.drawText(title, getWidth() / 2f, baseline, mTextPaint);
        canvas.drawText("<", cw / 2f, baseline, mTextPaint);
        canvas.drawText(">", getWidth() - cw / 2f, baseline, mTextPaint);

        mTextPaint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (mFirstDayOfWeek - 1 + i) % 7;   // 0 = Sunday
            CharSequence label = mWeekDayLabels != null && mWeekDayLabels.length == 7 ? mWeekDayLabels[dayOfWeek]
                    : new java.text.DateFormatSymbols().getShortWeekdays()[dayOfWeek + 1];
            canvas.drawText(label.toString(), cw * i + cw / 2f, ch + baseline, mTextPaint);
        }

        Calendar c = gridStart();
        for (int row = 0; row < mState.mode.visibleWeeksCount; row++) {
            for (int col = 0; col < 7; col++) {
                CalendarDay day = CalendarDay.from(c);
                float cx = cw * col + cw / 2f;
                float cy = ch * (row + 2) + ch / 2f;
                boolean inMonth = mState.mode == CalendarMode.WEEKS || day.getMonth() == mShown.get(Calendar.MONTH);
                if (inMonth) {
                    if (mSelected.contains(day)) {
                        canvas.drawCircle(cx, cy, Math.min(cw, ch) / 2f - 2f, mSelectionPaint);
                        mTextPaint.setColor(Color.WHITE);
                    } else {
                        mTextPaint.setColor(day.isInRange(mState.minDate, mState.maxDate) ? Color.BLACK : Color.LTGRAY);
                    }
                    canvas.drawText(String.valueOf(day.getDay()), cx, ch * (row + 2) + baseline, mTextPaint);
                }
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /** The day drawn at a point, or null (title row, weekday row, days outside the shown month). */
    public CalendarDay dayAt(float x, float y) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / (float) rows();
        int row = (int) (y / ch) - 2;
        int col = (int) (x / cw);
        if (row < 0 || row >= mState.mode.visibleWeeksCount || col < 0 || col > 6) return null;
        Calendar c = gridStart();
        c.add(Calendar.DAY_OF_MONTH, row * 7 + col);
        CalendarDay day = CalendarDay.from(c);
        if (mState.mode == CalendarMode.MONTHS && day.getMonth() != mShown.get(Calendar.MONTH)) return null;
        return day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float ch = getHeight() / (float) rows();
        float cw = getWidth() / 7f;
        if (event.getY() < ch) {
            if (event.getX() < cw) goToPrevious();
            else if (event.getX() > getWidth() - cw) goToNext();
            return true;
        }
        CalendarDay day = dayAt(event.getX(), event.getY());
        if (day != null) {
            onDateClicked(day);
        }
        return true;
    }

    /** A tap on a day: toggles it when it is within the allowed range and reports the change. */
    public void onDateClicked(CalendarDay day) {
        if (mSelectionMode == SELECTION_MODE_NONE || !day.isInRange(mState.minDate, mState.maxDate)) {
            return;
        }
        boolean selected = !mSelected.contains(day);
        if (selected && mSelectionMode == SELECTION_MODE_SINGLE && !mSelected.isEmpty()) {
            List<CalendarDay> cleared = new ArrayList<>(mSelected);
            mSelected.clear();
            for (CalendarDay d : cleared) {
                if (mListener != null) mListener.onDateSelected(this, d, false);
            }
        }
        setDateSelected(day, selected);
        if (mListener != null) {
            mListener.onDateSelected(this, day, selected);
        }
    }

    private void commit(State state) {
        mState = state;
        if (mSelectionMode != SELECTION_MODE_NONE) {
            List<CalendarDay> kept = new ArrayList<>();
            for (CalendarDay d : mSelected) {
                if (d.isInRange(state.minDate, state.maxDate)) kept.add(d);
            }
            mSelected.clear();
            mSelected.addAll(kept);
        }
        mFirstDayOfWeek = state.firstDayOfWeek;
        showDate(CalendarDay.from(mShown));
        requestLayout();
    }

    /** The display settings: mode, first day of week, minimum and maximum dates. */
    public class State {
        final CalendarMode mode;
        final int firstDayOfWeek;
        final CalendarDay minDate;
        final CalendarDay maxDate;

        State(StateBuilder builder) {
            mode = builder.mode;
            firstDayOfWeek = builder.firstDayOfWeek;
            minDate = builder.minDate;
            maxDate = builder.maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private CalendarMode mode = CalendarMode.MONTHS;
        private int firstDayOfWeek = Calendar.SUNDAY;
        private CalendarDay minDate;
        private CalendarDay maxDate;

        StateBuilder() {
        }

        StateBuilder(State state) {
            mode = state.mode;
            firstDayOfWeek = state.firstDayOfWeek;
            minDate = state.minDate;
            maxDate = state.maxDate;
        }

        public StateBuilder setFirstDayOfWeek(int day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
            return this;
        }

        public StateBuilder setMinimumDate(Date date) {
            minDate = CalendarDay.from(date);
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(Date date) {
            maxDate = CalendarDay.from(date);
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maxDate = day;
            return this;
        }

        public void commit() {
            MaterialCalendarView.this.commit(new State(this));
        }
    }
}
