/*
 * Lets the user tick a set of items on a circle checker and stores the result as one integer mask.
 * loadContentLayout builds the title and the checker, onActivityCreated shows the model's title
 * and mask, and onPositiveAction reads the mask back into the model and hands it to
 * AncsHelper.setAncsMask before the base confirmation runs.
 */
package com.zaltator.app.fragments.editor;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ralnovan.ancs.AncsHelper;

import com.zaltator.app.widgets.CircleChecker;

public class NtfCheckerFragment extends EditorDialogFragment {

    private TextView mTitleTV;
    private CircleChecker mCircleChecker;

    public NtfCheckerCellModel ntfCheckerCellModel;

    @Override
    protected void loadContentLayout() {

        mTitleTV = EditorDialogFragment.createDefaultTitleTextView(getContext());
        mContentLayout.addView(mTitleTV, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mCircleChecker = new CircleChecker(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, because LayoutParams margins are not scaled by screen
        // density.
        params.topMargin = 16;
        params.rightMargin = params.leftMargin = 16;
        mContentLayout.addView(mCircleChecker, params);

        // Six items are added in this order, each keyed by the single-bit value passed to
        // getItemModel.
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 1));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 0x1000));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 0x40));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 0x80));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 0x100));
        mCircleChecker.addCheckerItem(CircleChecker.CheckerItemModel.getItemModel(getContext(), 0x800));
        mCircleChecker.requestLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The model has to be assigned before the activity is created for the dialog to show its
        // state; without it the title and checks are left untouched.
        if(ntfCheckerCellModel != null) {
            mTitleTV.setText(ntfCheckerCellModel.getTitleText());
            mCircleChecker.setCheckMask(ntfCheckerCellModel.ancsMask);
        }
    }

    @Override
    protected void onPositiveAction() {
        // The model is dereferenced unconditionally here, so it has to be set before the user
        // confirms.
        ntfCheckerCellModel.ancsMask = mCircleChecker.getCheckMask();
        AncsHelper.setAncsMask(getContext(), ntfCheckerCellModel.ancsMask);
        super.onPositiveAction();
    }
}
