/*
 * Binds a DefaultSportCellModel to a row of icon, number and unit text. onFinishInflate finds the
 * three views once, and setModelInternal then copies the model into them on each bind.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

/**
 * Dashboard row with a left icon, one number and its unit text (heart rate, exercise minutes).
 */
public class DefaultSportCell extends UITableViewCell<DefaultSportCellModel> {
    /**
     * The layout resource id doubles as the view type constant.
     */
    public static final int VIEW_TYPE = R.layout.tableviewcell_sport_default;

    public static DefaultSportCell newInstance(Context context) {
        // The cast only holds when the root view of this layout is a DefaultSportCell.
        return (DefaultSportCell)instanceFromLayout(context, R.layout.tableviewcell_sport_default);
    }

    private ImageView sportImageView;
    private TextView numberTextView;
    private TextView unitTextView;

    public DefaultSportCell(Context context) {
        super(context);
    }

    public DefaultSportCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultSportCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must happen before any model is bound, since setModelInternal writes into
        // these fields.
        sportImageView = findViewById(R.id.tableviewcell_default_imageview_left);
        numberTextView = findViewById(R.id.tableviewcell_default_textview_number);
        unitTextView = findViewById(R.id.tableviewcell_default_textview_unit);
    }

    @Override
    protected void setModelInternal(DefaultSportCellModel model) {
        super.setModelInternal(model);
        // A null model keeps the row as it was.
        if (model == null) {
            return;
        }
        // A null icon keeps the previous image.
        if (model.sportIcon != null) {
            sportImageView.setImageDrawable(model.sportIcon);
        }
        // The number is printed as a plain integer, e.g. 72 shows "72". A null unitText leaves the
        // unit view empty.
        numberTextView.setText(StringUtils.format("%d", model.number));
        unitTextView.setText(model.unitText);
    }
}
