/*
 * Provides a vertical view for choosing a vibration pattern and a repeat count on two nested
 * circular pickers, under a default title. The inner picker's index selects one of eight named
 * effects and plays it through the Vibrator as soon as it changes. The outer ring holds a repeat
 * count from 0 to 31. Both pickers report to this view, which rewrites the inner picker's centre
 * label with the effect name and its bottom label with "x", the count and the unit. The names,
 * unit and Vibrator are fetched in initialize before the subviews are built.
 */
package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.assistant.VibrationEffectsHelper;
import com.zaltator.app.widgets.CirclePicker;
import com.boAt.wearables.R;

public class VibrationEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener {

//region StaticProperties

    private final static int[] VIBRATOR_EFFECTS = {0,1,2,3,4,5,6,7};

    /**
     * Each array position is the picker index and matches VIBRATOR_EFFECTS; for example, index 3
     * gets the Heartbeat string.
     */
    private static String[] createVibrationNames(Context context) {
        String[] vibNames = new String[VIBRATOR_EFFECTS.length];
        vibNames[0] = context.getResources().getString(R.string.vibration_non);
        vibNames[1] = context.getResources().getString(R.string.vibration_Staccato);
        vibNames[2] = context.getResources().getString(R.string.vibration_Wave);
        vibNames[3] = context.getResources().getString(R.string.vibration_Heartbeat);
        vibNames[4] = context.getResources().getString(R.string.vibration_Radiate);
        vibNames[5] = context.getResources().getString(R.string.vibration_Lighthouse);
        vibNames[6] = context.getResources().getString(R.string.vibration_Symphony);
        vibNames[7] = context.getResources().getString(R.string.vibration_Quick);
        return vibNames;
    }

//endregion

//region Properties

    public TextView titleTextView;

    public CirclePicker vibrationPicker;

    public CirclePicker repetitionPicker;

    public String[] vibrationNames;

    private String timesUnit;

//endregion

//region Constructors

    private ImageButton mPreButton;

    private FrameLayout frameLayout;

    private Vibrator mVibrator;

    public VibrationEditorView(@NonNull Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setOrientation(LinearLayout.VERTICAL);
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Must run before loadSubviews, which sizes the inner picker's range from
        // vibrationNames.length.
        this.vibrationNames = createVibrationNames(this.getContext());
        this.timesUnit = this.getResources().getString(R.string.unit_times);
        loadSubviews();
    }

    private void loadSubviews() {

        titleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
        titleTextView.setText(R.string.vibration_type);
        addView(titleTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int dp16 = Dimens.dp16(getContext());
        frameLayout = new FrameLayout(this.getContext());
        frameLayout.setPadding(dp16, dp16, dp16, 0);
        addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Adds the previous button first, so the frame draws it beneath both pickers.
        getPreButton();

        repetitionPicker = new CirclePicker(getContext());
        // Generated ids let onValueChanged tell the two pickers apart.
        repetitionPicker.setId(View.generateViewId());
        // Counts 0 to 31 in steps of 1 give 32 options, with a label on every second value.
        repetitionPicker.setIntOptions(0,31,1);
        repetitionPicker.setLabelIncrement(2);
        repetitionPicker.drawThumbLineEnable = false;
        repetitionPicker.setOnValueChangedListener(this);
        frameLayout.addView(repetitionPicker,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

        vibrationPicker = new CirclePicker(getContext());
        vibrationPicker.setId(View.generateViewId());
        // Range follows the name count, giving indices 0 to 7.
        vibrationPicker.setIntOptions(0,this.vibrationNames.length - 1, 1);
        vibrationPicker.drawThumbLineEnable = false;
        vibrationPicker.setCircleBackgroundColor(0xFFF4F6FB);
        vibrationPicker.setOnValueChangedListener(this);

        int dp130 = Dimens.dp2px(this.getContext(), 160);
        FrameLayout.LayoutParams centralParams = new FrameLayout.LayoutParams(dp130,dp130);
        centralParams.gravity = Gravity.CENTER;
        frameLayout.addView(vibrationPicker,centralParams);
    }

//endregion

//region Properties

    public ImageButton getPreButton() {
        if( mPreButton == null ) {
            mPreButton = EditorDialogFragment.preButton(getContext(),-frameLayout.getPaddingLeft());
            frameLayout.addView(mPreButton);
        }
        return mPreButton;
    }

    public int getVibrationType() {
        return this.vibrationPicker.getSelectedIndex();
    }

    public void setVibrationType(int type) {
        // Wraps the index by the name count, so 9 selects index 1.
        this.vibrationPicker.setSelectedIndex(type%this.vibrationNames.length);
        this.updateLabel();
    }

    public int getRepetitionCount() {
        // The index equals the count, since the options start at 0 and step by 1.
        return this.repetitionPicker.getSelectedIndex();
    }

    public void setRepetitionCount(int times) {
        // Wraps by 31, so 33 selects index 2.
        this.repetitionPicker.setSelectedIndex(times%31);
        this.updateLabel();
    }

//endregion

//region CirclePicker.OnValueChangedListener Implementation

    @Override
    public void onValueChanged(CirclePicker circlePicker) {
        // Only an inner-picker change plays the effect; a repeat change just relabels.
        if (circlePicker.getId() == vibrationPicker.getId()) {
            int index = vibrationPicker.getSelectedIndex();
            // The modulo keeps the lookup inside the effect table.
            int effect = VIBRATOR_EFFECTS[index % VIBRATOR_EFFECTS.length];
            VibrationEffectsHelper.vibrateWithEffect(mVibrator, effect);
        }
        this.updateLabel();
    }

    private void updateLabel() {
        // The effect name is looked up by index. The repeat picker's string value, e.g. "3",
        // becomes "x3" followed by the unit.
        String vibration = this.vibrationNames[vibrationPicker.getSelectedIndex()];
        String times = this.repetitionPicker.getSelectedValue();
        vibrationPicker.centerLabel = vibration;
        vibrationPicker.bottomLabel = String.format("x%s%s", times, timesUnit);
        vibrationPicker.invalidate();
    }

//endregion
}
