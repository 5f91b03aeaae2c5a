/*
 * A settings row with an icon, a title and a detail text. After inflation it points the inherited
 * title and detail fields at this layout's views and looks up its own icon view. setModelInternal
 * lets the base class bind first and then calls onCellModelSet, which loads the model's icon.
 * Subclasses can override onCellModelSet to bind more views.
 */
package com.zaltator.app.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ralnovan.assistant.uitableview.UITableViewCell;

import com.boAt.wearables.R;

public class SettingsCategoryCell extends UITableViewCell<SettingsCategoryCellModel> {
    public static final int VIEW_TYPE = R.layout.cell_settings_category;

    public static SettingsCategoryCell newInstance(Context context) {
        return (SettingsCategoryCell)instanceFromLayout(context, R.layout.cell_settings_category);
    }

    private ImageView mCategoryImageView;

    public SettingsCategoryCell(Context context, int resourceId) {
        super(context, resourceId);
    }

    public SettingsCategoryCell(Context context) {
        super(context);
    }

    public SettingsCategoryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCategoryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCategoryImageView = findViewById(R.id.settingsCategoryCell_imageView_icon);
        // mTitleTextView and mDetailTextView are inherited fields, and here they are set to this
        // layout's own views.
        mTitleTextView = findViewById(R.id.settingsCategoryCell_textView_title);
        mDetailTextView = findViewById(R.id.settingsCategoryCell_textView_detail);
        setSeparatorStartFromImageView(false);
    }

    @Override
    protected void setModelInternal(SettingsCategoryCellModel model) {
        super.setModelInternal(model);
        onCellModelSet(model);
    }

    /**
     * A null model is ignored. A model whose icon id is 0 gives a null drawable, so the image view
     * keeps whatever image it already shows.
     */
    protected void onCellModelSet(SettingsCategoryCellModel model) {
        if (model == null) {
            return;
        }

        Drawable categoryDrawable = model.getCategoryDrawable(getContext());
        if (categoryDrawable != null) {
            mCategoryImageView.setImageDrawable(categoryDrawable);
        }
    }
}
