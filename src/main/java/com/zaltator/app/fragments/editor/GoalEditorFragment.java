package com.zaltator.app.fragments.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.app.widgets.CirclePicker;
import com.zaltator.protocol.manager.BHRingSet;
import com.boAt.wearables.R;

/**
 * Two-page editor. Page 0 picks the goal value and page 1 the vibration settings. Both are written
 * back into goalModel on confirm.
 */
public class GoalEditorFragment extends PagerEditorFragment {

    public GoalCellModel goalModel;

    private GoalEditorView mGoalEditorView;
    private VibrationEditorView mVibrationEditorView;
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page views are built once here and reused by the pager. Asking for the buttons now
        // also adds each button to its page's layout.
        mGoalEditorView = new GoalEditorView(getContext());
        mGoalEditorView.getNextButton().setOnClickListener(mNextListener);
        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);
    }

    @Override
    protected View viewForItem(int position) {
        // Any position other than 0 gets the vibration page. The pager only asks for 0 and 1,
        // because numberOfViewsInPager returns 2.
        if(position == 0) {
            return mGoalEditorView;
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
        // Without a model, the editors keep their defaults. setGoalType must run before setGoal,
        // because it sets the picker range and the type that setGoal uses to scale the value.
        if(goalModel != null) {
            mGoalEditorView.setGoalType(goalModel.goalType);
            mGoalEditorView.setTitle(goalModel.titleText);
            mGoalEditorView.setGoal(goalModel.goalValue);
            mVibrationEditorView.setVibrationType( BHRingSet.getRingVibrateType(goalModel.goalRingSet));
            mVibrationEditorView.setRepetitionCount( BHRingSet.getRingRepeatCount(goalModel.goalRingSet));
        }
    }

    @Override
    protected void onPositiveAction() {
        // goalModel must be set before the dialog is confirmed.
        goalModel.setGoalValue(mGoalEditorView.getGoal());
        // Each setter's result feeds the next, so both the repeat count and the vibration type end
        // up in goalRingSet. The (byte) casts keep only the low 8 bits.
        goalModel.goalRingSet = BHRingSet.setRingRepeatCount(goalModel.goalRingSet, (byte)mVibrationEditorView.getRepetitionCount());
        goalModel.goalRingSet = BHRingSet.setRingVibrateType(goalModel.goalRingSet, (byte)mVibrationEditorView.getVibrationType());

        super.onPositiveAction();
    }

    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }

    /**
     * Goal page: a title above a FrameLayout that holds the circular picker and the next button.
     */
    private class GoalEditorView extends LinearLayout implements CirclePicker.OnValueChangedListener {

        private TextView mTitleTextView;
        private FrameLayout mFrameLayout;
        private CirclePicker mGoalPicker;
        private ImageButton mNextButton;
        private int mGoalType;

        public GoalEditorView(Context context) {
            super(context);
            initialize();
        }

        private void initialize() {
            setOrientation(LinearLayout.VERTICAL);
            loadSubviews();
        }

        private void loadSubviews() {
            mTitleTextView = EditorDialogFragment.createDefaultTitleTextView(getContext());
            addView(mTitleTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            mFrameLayout = new FrameLayout(getContext());
            addView(mFrameLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            mGoalPicker = new CirclePicker(getContext());
            mGoalPicker.setOnValueChangedListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = Dimens.dp16(getContext());
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mFrameLayout.addView(mGoalPicker, params);
        }

        /**
         * The button is created and added on the first call only. Because it is added after the
         * picker, it draws above it in the FrameLayout.
         */
        public ImageButton getNextButton() {
            if(mNextButton == null) {
                mNextButton = EditorDialogFragment.nextButton(getContext(), 0);
                mFrameLayout.addView(mNextButton);
            }
            return mNextButton;
        }

        // goal type 0: steps (shown in thousands), 1: calories
        public void setGoalType(int goalType) {
            mGoalType = goalType;
            // Any other goal type leaves the picker as it was.
            switch (goalType) {
                case 0:
                    // Step values are picked in thousands, so 3 to 30 covers 3000 to 30000 steps.
                    mGoalPicker.setIntOptions(3, 30, 1); //目标
                    mGoalPicker.setLabelIncrement(2);     //每个虚线代表2
                    mGoalPicker.drawThumbLineEnable = false;
                    mGoalPicker.topLabel = "x1000";
                    mGoalPicker.bottomLabel = getResources().getText(R.string.unit_steps);
                    break;
                case 1:
                    // Calories are picked directly, from 300 to 1700 in steps of 100.
                    mGoalPicker.setIntOptions(300, 1700, 100);//目标
                    mGoalPicker.setLabelIncrement(100/100);//每个虚线代表1
                    mGoalPicker.drawThumbLineEnable = false;
                    mGoalPicker.bottomLabel = getResources().getText(R.string.unit_calorie);
                    break;
            }
        }

        public void setTitle(CharSequence title) {
            mTitleTextView.setText(title);
        }

        /**
         * Step goals are scaled back up, so picker value 8 returns 8000. Any other type returns
         * the picker value unchanged. Integer.valueOf throws if the picker text is not a number.
         */
        public int getGoal() {
            switch (mGoalType) {
                case 0:
                    return Integer.valueOf(mGoalPicker.getSelectedValue()) * 1000;
                default:
                    return Integer.valueOf(mGoalPicker.getSelectedValue());
            }
        }

        /**
         * Step goals use integer division, so 8500 selects 8 and is saved back as 8000. The
         * listener is called directly so the centre label follows the value set here.
         */
        public void setGoal(int goal) {
            switch (mGoalType) {
                case 0:
                    mGoalPicker.setSelectedValue(Integer.toString(goal/1000));
                    break;
                default:
                    mGoalPicker.setSelectedValue(Integer.toString(goal));
                    break;
            }
            this.onValueChanged(mGoalPicker);
        }

        @Override
        public void onValueChanged(CirclePicker picker) {
            // The centre label shows the full goal, so a step picker value of 8 shows "8000".
            int value = Integer.valueOf(picker.getSelectedValue());
            switch (mGoalType) {
                case 0:
                    picker.centerLabel = Integer.toString(value*1000);
                    break;
                default:
                    picker.centerLabel = Integer.toString(value);
                    break;
            }
            picker.invalidate();
        }
    }
}
