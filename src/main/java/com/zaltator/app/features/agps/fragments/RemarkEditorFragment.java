/*
 * A rename dialog for a saved run, built on EditorDialogFragment. create puts the start time and
 * the current name into the arguments. loadContentLayout reads them to set the title and add an
 * EditText to the content layout. onPositiveAction puts the trimmed text into mResultData before
 * the base class handles the positive action.
 */
package com.zaltator.app.features.agps.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.fragments.editor.EditorDialogFragment;
import com.boAt.wearables.R;

/**
 * Dialog to rename a saved run. The title shows when the run started; the text field starts with
 * the current name. Save returns the entered name under "ARGUMENT_MARK_NAME" (cancel returns no
 * payload).
 */
public class RemarkEditorFragment extends EditorDialogFragment {

    /**
     * This key is public so the receiver can read the new name from the result bundle; the same
     * key also carries the initial name in the arguments.
     */
    public static final String ARGUMENT_MARK_NAME = "ARGUMENT_MARK_NAME";
    private static final String ARGUMENT_START_TIME = "ARGUMENT_START_TIME";

    private EditText mEditText;

    public static RemarkEditorFragment create(long startTime, String name) {
        RemarkEditorFragment fragment = new RemarkEditorFragment();
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_START_TIME, startTime);
        args.putString(ARGUMENT_MARK_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadContentLayout() {
        super.loadContentLayout();
        Bundle args = getArguments();
        // Missing arguments give a start time of 0 and an empty field.
        long startTime = args != null ? args.getLong(ARGUMENT_START_TIME) : 0;
        String name = args != null ? args.getString(ARGUMENT_MARK_NAME) : null;

        getTitleTextView().setText(getString(R.string.agps_record_rename) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", startTime));

        int margin = DimensionUtils.dp2px(requireContext(), 16);
        mEditText = new EditText(getContext());
        mEditText.setSingleLine(true);
        mEditText.setHint(R.string.agps_record_name_hint);
        if (name != null) {
            mEditText.setText(name);
            // The cursor is placed after the last character, so typing appends to the current
            // name.
            mEditText.setSelection(name.length());
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field takes the full width and its
        // own height. It has 16 dp margins on the left, top and right, and none at the bottom.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(margin, margin, margin, 0);
        mContentLayout.addView(mEditText, lp);
    }

    @Override
    protected void onPositiveAction() {
        mResultData = new Bundle();
        // The text is trimmed, so "  Morning run " becomes "Morning run" and blank input returns
        // an empty string. mResultData is set before super so the base class finds it when
        // handling the positive action.
        mResultData.putString(ARGUMENT_MARK_NAME, mEditText.getText().toString().trim());
        super.onPositiveAction();
    }
}
