/*
 * Builds the day's exercise rows from either a band record or a list of watch sport structs and
 * draws the heart rates of the selected row. Both entry points clear the list and chart, add one
 * row per non-null item through addRow, and then call finish. finish switches between the empty
 * text and the chart and clicks the last row, so the click listener selects that row just as a tap
 * would. mSelectedRow is the selection state shared by clear and the row listeners.
 */
package com.zaltator.app.fragments.exercise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.protocol.data.BHExerciseInfo;
import com.zaltator.protocol.data.BHExerciseItem;
import com.zaltator.protocol.s.datamodel.SportStruct;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's exercise list on the sport day page (view_exercise_detail): one row per exercise
 * (icon, name, time, steps / calories) and a heart-rate line chart of the selected row. A tap on a
 * row selects it; the last exercise is selected when data arrives.
 */
public class ExerciseDetailView extends LinearLayout {

    private LinearLayout mListLayout;
    private TextView mEmptyTextView;
    private LineChart mLineChart;
    /**
     * Highlighted row; reset by clear so a stale row from an earlier load is never deselected.
     */
    private View mSelectedRow;

    public ExerciseDetailView(Context context) {
        super(context);
        init(context);
    }

    public ExerciseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Inflates the layout into this view, so the findViewById lookups below search the
        // inflated children.
        inflate(context, R.layout.view_exercise_detail, this);
        mListLayout = findViewById(R.id.exerciseDetailView_list);
        mEmptyTextView = findViewById(R.id.exerciseDetailView_textView_empty);
        mLineChart = findViewById(R.id.exerciseDetailView_lineChart);
        // Chart styling is applied once here; showHearts only swaps the data.
        ExerciseUtility.initExerciseHeartLineChart(context, mLineChart);
    }

    /**
     * Band branch. Null or an empty record clears the list.
     */
    public void setExerciseData(BHExerciseInfo exerciseInfo) {
        clear();
        if (exerciseInfo == null || exerciseInfo.exerciseItems == null) {
            return;
        }
        // Caps the loop at both the declared length and the real array size, e.g. exerciseLength 5
        // with 3 items gives 3 rows, and a negative length gives none.
        int count = Math.min(exerciseInfo.exerciseLength, exerciseInfo.exerciseItems.length);
        View lastRow = null;
        for (int i = 0; i < count; i++) {
            final BHExerciseItem item = exerciseInfo.exerciseItems[i];
            // Null items get no row, and lastRow keeps pointing at the previous row.
            if (item == null) {
                continue;
            }
            // Steps and calories with their unit strings, separated by two spaces.
            String detail = StringUtils.format("%d %s  %d %s", item.exerciseSteps,
                    getContext().getString(R.string.unit_steps), item.exerciseCalories,
                    getContext().getString(R.string.unit_calorie));
            // lastRow is updated on each row so finish selects the last added one.
            lastRow = addRow(ExerciseUtility.exerciseIconRes(getContext(), item.exerciseMode),
                    ExerciseUtility.exerciseName(getContext(), item.exerciseMode),
                    item.getDurationString(), detail, item.exerciseHearts);
        }
        finish(lastRow);
    }

    /**
     * Watch branch. Null or an empty list clears the list.
     */
    public void S_setExerciseData(List<SportStruct> array) {
        clear();
        if (array == null) {
            return;
        }
        View lastRow = null;
        for (SportStruct struct : array) {
            if (struct == null) {
                continue;
            }
            int type = struct.getSport_type();
            // Integer division drops the remainder, e.g. a duration of 1830 shows as 30 with the
            // minutes unit.
            String time = StringUtils.format("%d %s", struct.getDuration() / 60,
                    getContext().getString(R.string.unit_minutes));
            // Calories are divided by 1000 with truncation, e.g. 85400 shows as 85.
            String detail = StringUtils.format("%d %s  %d %s", struct.getStep(),
                    getContext().getString(R.string.unit_steps), struct.getCalories() / 1000,
                    getContext().getString(R.string.unit_calorie));
            // Watch rows carry no heart rates, so selecting one clears the chart.
            lastRow = addRow(ExerciseUtility.S_exerciseIconRes(getContext(), type),
                    ExerciseUtility.S_exerciseName(getContext(), type), time, detail, null);
        }
        finish(lastRow);
    }

    private void clear() {
        mListLayout.removeAllViews();
        mSelectedRow = null;
        // Clearing the chart here means a load with no rows leaves no old curve behind.
        showHearts(null);
    }

    private void finish(View lastRow) {
        // Based on rows actually added, so a record made only of null items also counts as empty.
        boolean empty = mListLayout.getChildCount() == 0;
        mEmptyTextView.setVisibility(empty ? VISIBLE : GONE);
        mLineChart.setVisibility(empty ? GONE : VISIBLE);
        if (lastRow != null) {
            // performClick runs the row's listener: it selects the row and draws its chart.
            lastRow.performClick();
        }
    }

    private View addRow(int iconRes, CharSequence name, String time, String detail, final int[] hearts) {
        // Inflated without a parent; addView below attaches it.
        final View row = inflate(getContext(), R.layout.item_exercise_detail, null);
        ((ImageView) row.findViewById(R.id.exerciseDetailItem_imageView_icon)).setImageResource(iconRes);
        ((TextView) row.findViewById(R.id.exerciseDetailItem_textView_name)).setText(name);
        ((TextView) row.findViewById(R.id.exerciseDetailItem_textView_time)).setText(time);
        ((TextView) row.findViewById(R.id.exerciseDetailItem_textView_detail)).setText(detail);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one row stays highlighted: the previous one is deselected first.
                if (mSelectedRow != null) {
                    mSelectedRow.setSelected(false);
                }
                mSelectedRow = row;
                row.setSelected(true);
                // Each row's listener captures its own hearts array.
                showHearts(hearts);
            }
        });
        mListLayout.addView(row);
        return row;
    }

    /**
     * One point a minute; null or empty clears the chart, which then shows its no-data text.
     */
    private void showHearts(int[] hearts) {
        if (hearts == null || hearts.length == 0) {
            // Null data makes the chart fall back to the no-data text set up by ExerciseUtility.
            mLineChart.setData(null);
            mLineChart.invalidate();
            return;
        }
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < hearts.length; i++) {
            // x is the array index, so a 45-value array spans x 0 to 44.
            values.add(new Entry(i, hearts[i]));
        }
        mLineChart.setData(ExerciseUtility.generateExerciseLineData(values, null));
        // The gradient is applied again after each new data set, before the redraw.
        ExerciseUtility.setLineChartGradient(mLineChart);
        mLineChart.invalidate();
    }
}
