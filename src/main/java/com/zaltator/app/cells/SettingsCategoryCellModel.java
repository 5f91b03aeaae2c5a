/*
 * Model for SettingsCategoryCell holding a drawable resource id. getCategoryDrawable resolves the
 * id through ContextCompat and treats 0 as no icon, returning null.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

public class SettingsCategoryCellModel extends UITableViewCellModel {
    public int categoryIcon;

    public SettingsCategoryCellModel() {
        this.viewType = SettingsCategoryCell.VIEW_TYPE;
    }

    public Drawable getCategoryDrawable(Context context) {
        return categoryIcon != 0 ? ContextCompat.getDrawable(context, categoryIcon) : null;
    }
}
