/*
 * Runs a dialog editor for a sleep window on a two-thumb circular hour slider. Start and end hours
 * are copied from the attached SleepPeriodCellModel when the activity is created, and written back
 * on confirm. Each slider move is checked against an 8 to 16 hour span, measured forward around a
 * 24-hour clock. A move outside that span snaps the dragged thumb back to the last accepted hour
 * and shows a toast at most once every two seconds. The last accepted hours live in fields, so the
 * centre label and the confirm both use that pair.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ralnovan.assistant.utils.ToastUtils;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CircleSlider;
import com.boAt.wearables.R;

public class SleepPeriodEditorFragment extends EditorDialogFragment implements CircleSlider.OnValueChangedListener {

    /**
     * Inclusive span limits in hours: a span of exactly 8 or 16 is accepted. Both limits are also
     * passed into the warning strings.
     */
    private static final int HOURS_MIN = 8;
    private static final int HOURS_MAX = 16;

    public SleepPeriodCellModel sleepPeriodCellModel;

    private CircleSlider mPeriodSlider;
    private TextView mTitleTV, mPeriodTV;
    /**
     * Hours that last passed the span check. They are used to undo a rejected drag and are saved
     * by onPositiveAction.
     */
    private int mLastStartHour, mLastEndHour;
    /**
     * Time of the last warning toast in milliseconds. It limits repeated warnings while a thumb
     * keeps being dragged out of range.
     */
    private long mLastToastStamp = 0;

    @Override
    protected void loadContentLayout() {

        mTitleTV = createDefaultTitleTextView(getContext());
        mContentLayout.addView(mTitleTV);

        FrameLayout frameLayout = new FrameLayout(getContext());
        int dp16 = Dimens.dp16(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp16;
        params.rightMargin = dp16;
        params.leftMargin = dp16;
        mContentLayout.addView(frameLayout, params);

        mPeriodSlider = new CircleSlider(getContext());
        mPeriodSlider.setStyle(1);
        // Default 20 to 12 gives a span of 16 hours (12 - 20 = -8, plus 24), the largest allowed.
        // onActivityCreated replaces it when a model is set.
        mPeriodSlider.setSelectedValue(20);
        mPeriodSlider.setEndSelectedValue(12);
        mPeriodSlider.setGradientEnable(true);
        mPeriodSlider.setOnValueChangedListener(this);
        frameLayout.addView(mPeriodSlider, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPeriodTV = new TextView(getContext());
        mPeriodTV.setTextSize(13);

        FrameLayout.LayoutParams params_2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_2.gravity = Gravity.CENTER;
        frameLayout.addView(mPeriodTV, params_2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(sleepPeriodCellModel!=null) {
            mLastStartHour = sleepPeriodCellModel.startHour;
            mLastEndHour = sleepPeriodCellModel.endHour;

            mTitleTV.setText(sleepPeriodCellModel.getTitleText());
            mPeriodSlider.setSelectedValue(mLastStartHour);
            mPeriodSlider.setEndSelectedValue(mLastEndHour);
            // Fills the centre label from the slider values just set.
            this.updatePeriodText();
        }
    }

    @Override
    protected void onPositiveAction() {
        // Saves the last accepted hours rather than reading the slider. It then refreshes the
        // model's detail text before the base class handles the confirm.
        this.sleepPeriodCellModel.startHour = mLastStartHour;
        this.sleepPeriodCellModel.endHour = mLastEndHour;
        this.sleepPeriodCellModel.updateDetailText();
        super.onPositiveAction();
    }

    @Override
    public void onValueChanged(CircleSlider circleSlider, int thumbIndex) {
        int start = circleSlider.getSelectedValue();
        int end = circleSlider.getEndSelectedValue();
        // The span wraps past midnight. For example, start 22 and end 6 give -16, plus 24 is 8
        // hours, which is accepted.
        int period = end - start;
        if(period < 0) period += 24;

        // Only the dragged thumb is restored (index 0 is start, 1 is end). Any other index leaves
        // the slider as it is but still warns.
        if(period < HOURS_MIN) {
            if(thumbIndex == 0) circleSlider.setSelectedValue(mLastStartHour);
            else if(thumbIndex == 1) circleSlider.setEndSelectedValue(mLastEndHour);

            // Toasts are throttled to one per 2000 ms so a continuous drag does not stack
            // messages.
            if(System.currentTimeMillis() - mLastToastStamp > 2000) {
                mLastToastStamp = System.currentTimeMillis();
                ToastUtils.toast(getContext(), getString(R.string.settings_smp_msg_less, HOURS_MIN));
            }
        }
        else if(period > HOURS_MAX) {
            if(thumbIndex == 0) circleSlider.setSelectedValue(mLastStartHour);
            else if(thumbIndex == 1) circleSlider.setEndSelectedValue(mLastEndHour);

            if(System.currentTimeMillis() - mLastToastStamp > 2000) {
                mLastToastStamp = System.currentTimeMillis();
                ToastUtils.toast(getContext(), getString(R.string.settings_smp_msg_exceed, HOURS_MAX));
            }
        }
        else {
            // An accepted move becomes the new fallback for later rejections and updates the
            // label.
            mLastStartHour = start;
            mLastEndHour = end;
            this.updatePeriodText();
        }
    }


    /**
     * Picks format1 when end is later than start on the same day. It picks format2 otherwise, as
     * for 22 to 6 across midnight; equal hours also use format2.
     */
    private void updatePeriodText() {
        int start = mPeriodSlider.getSelectedValue();
        int end = mPeriodSlider.getEndSelectedValue();

        if(end > start) {
            String periodText = getString(R.string.settings_smp_format1, start, end);
            mPeriodTV.setText(periodText);
        }
        else {
            String periodText = getString(R.string.settings_smp_format2, start, end);
            mPeriodTV.setText(periodText);
        }
    }

}
