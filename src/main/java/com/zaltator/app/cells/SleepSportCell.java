/*
 * Shows a sleep duration as separate hour and minute numbers, each followed by its unit text, plus
 * an optional icon. onFinishInflate caches the five child views, and setModelInternal copies the
 * SleepSportCellModel fields into them. setModelInternal reads the model without a null check, so
 * binding needs a non-null model.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

public class SleepSportCell extends UITableViewCell<SleepSportCellModel> {
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_sleep;

    public static SleepSportCell newInstance(Context context) {
        return (SleepSportCell)instanceFromLayout(context, R.layout.tableviewcell_sport_sleep);
    }

    private ImageView sportImageView;

    private TextView sleepHourTextView;
    private TextView sleepHourUnitTextView;
    private TextView sleepMinuteTextView;
    private TextView sleepMinuteUnitTextView;

    public SleepSportCell(Context context) {
        super(context);
    }

    public SleepSportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepSportCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sportImageView = findViewById(R.id.tableviewcell_sleep_imageview_left);

        sleepHourTextView = findViewById(R.id.tableviewcell_sleep_textview_hour);
        sleepHourUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_hourunit);

        sleepMinuteTextView = findViewById(R.id.tableviewcell_sleep_textview_minute);
        sleepMinuteUnitTextView = findViewById(R.id.tableviewcell_sleep_textview_minuteunit);
    }

    @Override
    protected void setModelInternal(SleepSportCellModel model) {
        super.setModelInternal(model);

        // A null icon leaves the image view showing its current drawable.
        if (model.sportIcon != null) {
            sportImageView.setImageDrawable(model.sportIcon);
        }

        // Both numbers go through the %d pattern, while the unit labels come straight from the
        // model's strings.
        sleepHourTextView.setText(StringUtils.format("%d", model.sleepHour));
        sleepHourUnitTextView.setText(model.sleepHourUnitText);

        sleepMinuteTextView.setText(StringUtils.format("%d", model.sleepMinute));
        sleepMinuteUnitTextView.setText(model.sleepMinuteUnitText);
    }
}
