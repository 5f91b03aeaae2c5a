/*
 * Binds a TotalSportCellModel to the dashboard totals row. onFinishInflate looks up the progress
 * ring and the six number and unit text views once after inflation, and setModelInternal fills
 * them from the model each time one is set. Negative progress is raised to 0 before both the ring
 * and the percentage text get it. Numbers are formatted through StringUtils.format, and any unit
 * the model leaves null falls back to a string resource.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.app.widgets.UICircularProgressBar;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

/**
 * The day's totals on the dashboard: a ring with the step goal progress (progress is a ratio, 1 =
 * goal reached, shown as a percentage), then steps, calories and distance with their units.
 */
public class BHTotalSportCell extends UITableViewCell<TotalSportCellModel> {
    /**
     * The layout resource id serves as the view type constant of this cell.
     */
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_total;

    /**
     * The cast only succeeds when the root view of this layout is a BHTotalSportCell.
     */
    public static BHTotalSportCell newInstance(Context context) {
        return (BHTotalSportCell)instanceFromLayout(context, R.layout.tableviewcell_sport_total);
    }

    private UICircularProgressBar progressBar;
    private TextView progressTextView;
    private TextView stepsTextView;
    private TextView stepsUnitTextView;
    private TextView calorieTextView;
    private TextView calorieUnitTextView;
    private TextView distanceTextView;
    private TextView distanceUnitTextView;

    public BHTotalSportCell(Context context) {
        super(context);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BHTotalSportCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are filled only here, after inflation, so setModelInternal relies on
        // onFinishInflate having run first; a view id missing from the layout leaves its field
        // null.
        progressBar = findViewById(R.id.tableviewcell_total_progressbar);
        progressTextView = findViewById(R.id.tableviewcell_total_textview_progress);
        stepsTextView = findViewById(R.id.tableviewcell_total_textview_steps);
        stepsUnitTextView = findViewById(R.id.tableviewcell_total_textview_stepsunit);
        calorieTextView = findViewById(R.id.tableviewcell_total_textview_calorie);
        calorieUnitTextView = findViewById(R.id.tableviewcell_total_textview_calorieunit);
        distanceTextView = findViewById(R.id.tableviewcell_total_textview_distance);
        distanceUnitTextView = findViewById(R.id.tableviewcell_total_textview_distanceunit);
    }

    @Override
    protected void setModelInternal(TotalSportCellModel model) {
        super.setModelInternal(model);
        // A null model leaves whatever the previous model put on screen.
        if (model == null) {
            return;
        }
        // The ring stops at a full circle; the text goes on past 100%.
        float progress = Math.max(0, model.progress);
        progressBar.setProgress(progress);
        // The percentage is rounded from the ratio: 1.234 gives Math.round(123.4) = 123 and shows
        // "123%", while -0.2 is first raised to 0 and shows "0%".
        progressTextView.setText(StringUtils.format("%d%%", Math.round(progress * 100)));

        stepsTextView.setText(StringUtils.format("%d", model.stepsNum));
        calorieTextView.setText(StringUtils.format("%d", model.calorieNum));
        // Distance keeps two decimals (3.456 shows "3.46"), while steps and calories print as
        // whole numbers.
        distanceTextView.setText(StringUtils.format("%.2f", model.distanceNum));

        // Units left unset fall back to the default unit names.
        stepsUnitTextView.setText(model.stepUnit != null ? model.stepUnit : getResources().getString(R.string.unit_steps));
        calorieUnitTextView.setText(model.calorieUnit != null ? model.calorieUnit : getResources().getString(R.string.unit_calorie));
        distanceUnitTextView.setText(model.distanceUnit != null ? model.distanceUnit : getResources().getString(R.string.unit_km));
    }
}
