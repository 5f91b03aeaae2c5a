package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CirclePicker;
import com.zaltator.protocol.manager.BHRingSet;
import com.boAt.wearables.R;

/**
 * Two-page heart-rate alarm editor. Page 0 holds the on/off switch and the bpm picker, and page 1
 * the vibration settings.
 */
public class HrAlarmEditorFragment extends PagerEditorFragment {

    public HrAlarmCellModel hrAlarmModel;

    private HrEditorView mHrEditorView;
    private VibrationEditorView mVibrationEditorView;
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built once and reused by the pager. Calling getNextButton here also places
        // the button on the page.
        mHrEditorView = new HrEditorView(getContext());
        mHrEditorView.getNextButton().setOnClickListener(mNextListener);
        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);

    }

    @Override
    protected View viewForItem(int position) {
        // Only positions 0 and 1 are requested, because numberOfViewsInPager returns 2.
        if(position == 0) {
            return mHrEditorView;
        } else {
            return mVibrationEditorView;
        }
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     * <p>
     * <p class="note">If you return a View from {@link #onCreateView}, you can
     * only rely on the view hierarchy to be constructed by the time this
     * method is called.  Other views in your activity may not be
     * initialized at this time.  For example, calling
     * {@link FragmentActivity#findViewById(int)} from this method will
     * succeed if the ID is part of the view hierarchy returned from
     * {@link #onCreateView} but will fail with it is declared in the
     * activity's main content view, as this is not created until activity
     * {@link Activity#onCreate(Bundle)} has returned.
     * <p>
     * <p>Derived classes should call through to the base class for it to
     * perform the default fragment initialization.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a model, the editors keep their defaults. setLower must come before setHeartRate
        // so the rate is selected within the right range.
        if(hrAlarmModel != null) {
            mHrEditorView.setTitle(hrAlarmModel.titleText);
            mHrEditorView.setLower(hrAlarmModel.isLower);
            mHrEditorView.setAlarmEnabled(hrAlarmModel.enabled);
            mHrEditorView.setHeartRate(hrAlarmModel.heartRate);
            mVibrationEditorView.setVibrationType( BHRingSet.getRingVibrateType(hrAlarmModel.ringSet));
            mVibrationEditorView.setRepetitionCount( BHRingSet.getRingRepeatCount(hrAlarmModel.ringSet));
        }
    }

    @Override
    protected void onPositiveAction() {
        // hrAlarmModel must be set before the dialog is confirmed.
        hrAlarmModel.setEnabled(mHrEditorView.isAlarmEnabled());
        hrAlarmModel.setHeartRate(mHrEditorView.getHeartRate());
        // Each call takes the ring set produced by the previous one, so both fields survive. The
        // (byte) cast keeps only the low 8 bits.
        hrAlarmModel.ringSet = BHRingSet.setRingRepeatCount(hrAlarmModel.ringSet, (byte)mVibrationEditorView.getRepetitionCount());
        hrAlarmModel.ringSet = BHRingSet.setRingVibrateType(hrAlarmModel.ringSet, (byte)mVibrationEditorView.getVibrationType());
        super.onPositiveAction();
    }

    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    /**
     * Heart-rate page: a title above a FrameLayout that holds the enable switch at the top-left
     * and a centred bpm picker.
     */
    private class HrEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener {

        private TextView mTitleTextView;
        FrameLayout frameLayout;
        private SwitchCompat mSwitchView;
        private CirclePicker mHrPicker;
        private ImageButton mNextButton;

        public HrEditorView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            loadSubviews();
        }

        private void loadSubviews() {
            final int dp = Dimens.dp16(getContext());
            mTitleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
            addView(mTitleTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            frameLayout = new FrameLayout(getContext());
            // The frame is padded by 16 dp on the left, top and right. getNextButton offsets its
            // button by minus this right padding.
            frameLayout.setPadding(dp, dp, dp, 0);
            frameLayout.setClickable(false);
            addView(frameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            mSwitchView = new SwitchCompat(getContext());
            // The switch starts on. onActivityCreated overwrites it when a model is present.
            mSwitchView.setChecked(true);
            mSwitchView.setClickable(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START|Gravity.TOP;
            frameLayout.addView(mSwitchView, params);

            mHrPicker = new CirclePicker(getContext());
            mHrPicker.drawThumbLineEnable = false;
            mHrPicker.bottomLabel = getResources().getText(R.string.unit_bpm);
            mHrPicker.setOnValueChangedListener(this);
            params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            frameLayout.addView(mHrPicker, params);
        }

        public ImageButton getNextButton() {
            if(mNextButton == null) {
                // The button is created and added on the first call only. Added last, it draws
                // above the switch and picker. The offset passed is minus Dimens.dp16.
                mNextButton = EditorDialogFragment.nextButton(getContext(), -frameLayout.getPaddingRight());
                frameLayout.addView(mNextButton);
            }
            return mNextButton;
        }

        /**
         * Lower-bound alarms pick 60 to 100 bpm and upper-bound alarms 100 to 200, both in steps
         * of 5. The label increments are 5 >> 2 = 1 and 10 >> 2 = 2.
         */
        public void setLower(boolean isLower) {
            if(isLower){
                mHrPicker.setIntOptions(60, 100, 5);
                mHrPicker.setLabelIncrement(5 >> 2);
            } else {
                mHrPicker.setIntOptions(100, 200, 5);
                mHrPicker.setLabelIncrement(10 >> 2);
            }
            mHrPicker.invalidate();
        }

        public void setTitle(CharSequence title) {
            mTitleTextView.setText(title);
        }

        public void setAlarmEnabled(boolean enabled) {
              mSwitchView.setChecked(enabled);
        }

        public boolean isAlarmEnabled() {
            return mSwitchView.isChecked();
        }

        public int getHeartRate() {
            // Integer.valueOf throws if the picker text is not a number.
            return Integer.valueOf(mHrPicker.getSelectedValue());
        }

        public void setHeartRate(int heartRate) {
            // The listener is called directly so the centre label follows the value set here.
            mHrPicker.setSelectedValue(Integer.toString(heartRate));
            this.onValueChanged(mHrPicker);
        }

        @Override
        public void onValueChanged(CirclePicker picker) {
            // The label is round-tripped through int so it shows the plain number, so "075" shows
            // as "75".
            picker.centerLabel = Integer.toString(Integer.valueOf(picker.getSelectedValue()));
            picker.invalidate();
        }
    }
}
