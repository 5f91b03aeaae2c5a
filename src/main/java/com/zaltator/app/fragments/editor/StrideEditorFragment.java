/*
 * Runs a dialog editor for stride length built from two nested circular pickers. The outer ring
 * steps by tens from 30 to 130, the inner disc holds units 0 to 9, and their sum is the stride.
 * When the activity is created, the StrideCellModel's metric value is split into those two parts.
 * On confirm, the sum is written back through setStrideMetric. Both pickers report to one
 * listener, which recomputes the total and shows it in the inner picker's centre label.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.utils.NumberUtils;
import com.zaltator.app.widgets.CirclePicker;
import com.boAt.wearables.R;

public class StrideEditorFragment extends EditorDialogFragment implements CirclePicker.OnValueChangedListener {

    public StrideCellModel strideCellModel;

    private CirclePicker mOutCirclePicker;
    private CirclePicker mInnerCirclePicker;

    @Override
    protected void loadContentLayout() {

        // Default title, replaced by the model's titleText in onActivityCreated when a model is
        // set.
        this.getTitleTextView().setText("Stride Editor");

        int dp16 = Dimens.dp16(this.requireContext());
        FrameLayout frameLayout = new FrameLayout(this.requireContext());
        frameLayout.setForegroundGravity(Gravity.CENTER);
        frameLayout.setPadding(dp16, dp16, dp16, 0);
        this.mContentLayout.addView(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mOutCirclePicker = new CirclePicker(this.requireContext());
        // Tens part of the stride: 30 to 130 in steps of 10.
        mOutCirclePicker.setIntOptions(30, 130, 10);
        mOutCirclePicker.drawThumbLineEnable = false;
        mOutCirclePicker.setOnValueChangedListener(this);
        frameLayout.addView(mOutCirclePicker, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mInnerCirclePicker = new CirclePicker(this.requireContext());
        mInnerCirclePicker.setIntOptions(0, 9, 1);
        mInnerCirclePicker.drawThumbLineEnable = false;
        mInnerCirclePicker.setCircleBackgroundColor(0xFFF4F6FB);
        mInnerCirclePicker.bottomLabel = getText(R.string.unit_cm);
        mInnerCirclePicker.setOnValueChangedListener(this);
        // The inner picker is a fixed 160dp square centred over the outer picker.
        int dp130 = Dimens.dp2px(this.requireContext(), 160);
        FrameLayout.LayoutParams centralParams = new FrameLayout.LayoutParams(dp130, dp130);
        centralParams.gravity = Gravity.CENTER;
        frameLayout.addView(mInnerCirclePicker, centralParams);
    }

    /**
     * Picker values come back as strings and are parsed here. For example, outer "120" and inner
     * "5" give 125.
     */
    private int selectedStride() {
        int outValue = Integer.valueOf(mOutCirclePicker.getSelectedValue());
        int innerValue = Integer.valueOf(mInnerCirclePicker.getSelectedValue());
        return outValue + innerValue;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(strideCellModel!=null) {
            this.getTitleTextView().setText(strideCellModel.titleText);

            // Splits the stored metric by 10. The first part goes to the outer tens ring and the
            // second to the inner units disc.
            String[] splits = NumberUtils.splitNumberByUnit(strideCellModel.strideMetric, 10);
            mOutCirclePicker.setSelectedValue(splits[0]);
            mInnerCirclePicker.setSelectedValue(splits[1]);
            // Called directly to fill the centre label with the loaded total; the picker argument
            // is not used by onValueChanged.
            this.onValueChanged(mOutCirclePicker);
        }
    }

    @Override
    public void onValueChanged(CirclePicker circlePicker) {
        int stride = this.selectedStride();
        // Assigning the label field does not redraw by itself, so invalidate follows.
        mInnerCirclePicker.centerLabel = Integer.toString(stride);
        mInnerCirclePicker.invalidate();
    }

    @Override
    protected void onPositiveAction() {
        // Without a model nothing is saved, but the confirm still reaches the base class.
        if(this.strideCellModel != null) {
            strideCellModel.setStrideMetric(this.selectedStride());
        }
        super.onPositiveAction();
    }

}
