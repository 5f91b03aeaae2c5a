package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.view.View;

import com.zaltator.protocol.manager.BHRingSet;

/**
 * Two-page reminder editor. Page 0 holds the time period and its on/off state, and page 1 the
 * vibration settings.
 */
public class ReminderEditorFragment extends PagerEditorFragment {

    public ReminderCellModel reminderModel;

    private TimePeriodEditorView mTimePeriodEditorView;
    private VibrationEditorView  mVibrationEditorView;
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built once and reused by the pager. The button calls also attach each
        // button to its page.
        mTimePeriodEditorView = new TimePeriodEditorView(getContext());
        mTimePeriodEditorView.getNextButton().setOnClickListener(mNextListener);
        mVibrationEditorView = new VibrationEditorView(getContext());
        mVibrationEditorView.getPreButton().setOnClickListener(mPreListener);
    }

    @Override
    protected View viewForItem(int position) {
        // Only positions 0 and 1 are requested, because numberOfViewsInPager returns 2.
        if(position == 0) {
            return mTimePeriodEditorView;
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
        // Without a model, the editors keep their defaults. Only the model's hours are passed to
        // the period editor.
        if(reminderModel != null) {
            mTimePeriodEditorView.setTitle(reminderModel.titleText);
            mTimePeriodEditorView.setReminderEnabled(reminderModel.enabled);
            mTimePeriodEditorView.setTimePeriod(reminderModel.startHour, reminderModel.endHour);
            mVibrationEditorView.setVibrationType( BHRingSet.getRingVibrateType(reminderModel.ringSet));
            mVibrationEditorView.setRepetitionCount( BHRingSet.getRingRepeatCount(reminderModel.ringSet));
        }
    }

    @Override
    protected void onPositiveAction() {
        // reminderModel must be set before the dialog is confirmed. setEnabled runs first so that
        // setTimePeriod, which always redraws, builds the text with the new state and the new
        // hours.
        reminderModel.setEnabled(mTimePeriodEditorView.isReminderEnabled());
        reminderModel.setTimePeriod(mTimePeriodEditorView.getStartValue(),mTimePeriodEditorView.getEndValue());
        // Each call takes the ring set produced by the previous one, so both fields survive. The
        // (byte) cast keeps only the low 8 bits.
        reminderModel.ringSet = BHRingSet.setRingRepeatCount(reminderModel.ringSet, (byte)mVibrationEditorView.getRepetitionCount());
        reminderModel.ringSet = BHRingSet.setRingVibrateType(reminderModel.ringSet, (byte)mVibrationEditorView.getVibrationType());

        super.onPositiveAction();
    }

    @Override
    protected int numberOfViewsInPager() {
        return 2;
    }
}
