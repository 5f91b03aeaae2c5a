/*
 * Provides a reusable vertical view for editing an hour range with an on/off reminder switch. A
 * default title row sits above a padded frame that stacks the switch in the top-start corner and a
 * two-thumb circular slider in the centre. Callers read and write the range through the start/end
 * getters or the int-pair methods, and the switch through the reminder methods. The view does no
 * span checking of its own. A next button is created on first request and added to the same frame.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CircleSlider;

public class TimePeriodEditorView extends LinearLayout {

    private TextView mTitleTextView;
    private ImageButton mNextButton;
    private SwitchCompat mSwitchView;
    private CircleSlider mPeriodSlider;

    /**
     * Package-visible frame holding the switch, slider and next button. Its left padding sets the
     * button's offset.
     */
    FrameLayout frameLayout;

//region Constructors

    public TimePeriodEditorView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setOrientation(LinearLayout.VERTICAL);
        loadSubviews();
    }

    private void loadSubviews() {

        int dp16 = Dimens.dp16(getContext());

        mTitleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
        addView(mTitleTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(dp16, dp16, dp16, 0);
        frameLayout.setClickable(false);
        addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mSwitchView = new SwitchCompat(getContext());
        mSwitchView.setChecked(true);
        mSwitchView.setClickable(true);
        FrameLayout.LayoutParams switchLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLayoutParams.gravity = Gravity.TOP | Gravity.START;
        frameLayout.addView(mSwitchView, switchLayoutParams);

        mPeriodSlider = new CircleSlider(getContext());
        mPeriodSlider.setStyle(2);
        // Range defaults to 0 to 23 until setTimePeriod is called.
        mPeriodSlider.setSelectedValue(0);
        mPeriodSlider.setEndSelectedValue(23);
        mPeriodSlider.setGradientEnable(true);
        FrameLayout.LayoutParams sliderLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sliderLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(mPeriodSlider, sliderLayoutParams);
    }

//endregion

//region Properties

    public ImageButton getNextButton() {
        if( mNextButton == null ) {
            // Built only on the first call, offset by the negated left padding. Later calls return
            // the same button instead of adding another.
            mNextButton = EditorDialogFragment.nextButton(getContext(), -frameLayout.getPaddingLeft());
            frameLayout.addView(mNextButton);
        }
        return mNextButton;
    }

    public void setTitle(CharSequence title) {
        this.mTitleTextView.setText(title);
    }

    public void setReminderEnabled(boolean enabled) {
        mSwitchView.setChecked(enabled);
    }

    public boolean isReminderEnabled() {
        return mSwitchView.isChecked();
    }

    public int getStartValue() {
        return mPeriodSlider.getSelectedValue();
    }

    public int getEndValue() {
        return mPeriodSlider.getEndSelectedValue();
    }

    /**
     * Returns a new array of {start, end}, e.g. {22, 6} for an overnight range, read straight from
     * the slider.
     */
    public int[] getTimePeriod() {
        int startTime = mPeriodSlider.getSelectedValue();
        int endTime = mPeriodSlider.getEndSelectedValue();
        return new int[]{startTime,endTime};
    }

    /**
     * Sets both thumbs with no ordering or span check, so a start later than the end is kept as
     * given.
     */
    public void setTimePeriod(int start, int end) {
        mPeriodSlider.setSelectedValue(start);
        mPeriodSlider.setEndSelectedValue(end);
    }

//endregion
}
