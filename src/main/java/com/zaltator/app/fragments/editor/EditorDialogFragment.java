/*
 * A dialog fragment that builds its view tree in code: a relative root holds a vertical content
 * column, subclasses add to it through loadContentLayout, and a Cancel and Save row follows.
 * showForResult keeps a weak reference to the calling fragment along with a request code, then
 * shows the dialog. Save and Cancel each set resultCode, dismiss the dialog and call
 * onFragmentResult on the caller if it is still reachable. Static helpers build the accent-tinted
 * previous and next image buttons and a title bar for editor pages.
 */
package com.zaltator.app.fragments.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ralnovan.assistant.fragment.ASFragment;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.ColorUtils;
import com.boAt.wearables.R;

import java.lang.ref.WeakReference;

public class EditorDialogFragment extends DialogFragment {

    /**
     * The button carries FrameLayout params at the top-start corner, so it lays out as intended
     * only inside a FrameLayout parent; margin is applied to the top and left.
     */
    public static ImageButton preButton(Context context, int margin) {
        ImageButton preButton = new ImageButton(context);
        preButton.setBackground(null);

        // SRC_IN replaces the icon's colors with the accent tint while keeping its shape.
        preButton.setImageTintMode(PorterDuff.Mode.SRC_IN);
        preButton.setImageTintList(ColorUtils.colors(R.color.colorAccent));
        preButton.setImageResource(R.drawable.btn_action_pre);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.topMargin = margin;
        lp.leftMargin = margin;
        preButton.setLayoutParams(lp);

        return preButton;
    }

    /**
     * Mirrors preButton at the top-end corner, with margin on the top and right.
     */
    public static ImageButton nextButton(Context context, int margin) {
        ImageButton nextButton = new ImageButton(context);
        nextButton.setBackground(null);

        nextButton.setImageTintMode(PorterDuff.Mode.SRC_IN);
        nextButton.setImageTintList(ColorUtils.colors(R.color.colorAccent));
        nextButton.setImageResource(R.drawable.btn_action_next);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.TOP | Gravity.END;
        lp.topMargin = margin;
        lp.rightMargin = margin;
        nextButton.setLayoutParams(lp);

        return nextButton;
    }

    public static TextView createDefaultTitleTextView(Context context) {
        TextView titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFFFFFFFF);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setBackgroundResource(R.color.colorAccent);
        titleTextView.setMinimumHeight(DimensionUtils.dp2px(context, 44));
        return titleTextView;
    }

    /**
     * Held weakly so the dialog does not keep the caller alive; if the caller has been collected,
     * no result is delivered.
     */
    private WeakReference<ASFragment> attachedFragment;
    public int requestCode = 0;
    protected int resultCode = 0;
    /**
     * Passed to the caller as is; it stays null unless a subclass assigns it.
     */
    protected Bundle mResultData;

    protected RelativeLayout mRootLayout;
    protected LinearLayout mContentLayout;

    protected LinearLayout mActionLayout;
    protected TextView mTitleTextView;
    protected Button mNegativeButton;
    protected Button mPositiveButton;

    /**
     * Created on the first call and inserted at index 0 so it sits above the content; needs
     * mContentLayout, so it works only once onCreateView has run.
     */
    protected TextView getTitleTextView() {
        if (mTitleTextView == null) {
            mTitleTextView = createDefaultTitleTextView(getContext());
            mContentLayout.addView(mTitleTextView, 0, new LinearLayout.LayoutParams(-1, -2));
        }
        return mTitleTextView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootLayout = new RelativeLayout(getContext());

        mContentLayout = new LinearLayout(requireContext());
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.addView(mContentLayout, new RelativeLayout.LayoutParams(-1, -2));

        // Content first, actions second, so the button row is appended below whatever the subclass
        // added.
        loadContentLayout();
        loadActionLayout();

        return mRootLayout;
    }

    protected void loadContentLayout() {
    }

    /**
     * Both minimum heights are zeroed so the 8 dp vertical padding set by loadActionLayout decides
     * the button height.
     */
    protected Button defaultActionButton() {
        Button button = new Button(getContext());
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setTextColor(0xFFFFFFFF);
        return button;
    }

    protected void loadActionLayout() {
        int margin = DimensionUtils.dp2px(requireContext(), 16);
        int padding = DimensionUtils.dp2px(requireContext(), 8);

        mActionLayout = new LinearLayout(getContext());
        mActionLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(margin, margin, margin, margin);
        mContentLayout.addView(mActionLayout, lp);

        this.mNegativeButton = defaultActionButton();
        this.mNegativeButton.setPadding(0, padding, 0, padding);
        this.mNegativeButton.setText(R.string.openshare_btn_cancel);
        mNegativeButton.setBackgroundResource(R.drawable.btn_dialog_cancle);
        this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorDialogFragment.this.onNegativeAction();
            }
        });
        // Zero width with weight 1 on both buttons splits the row evenly; the right margin on
        // Cancel leaves the gap between them.
        lp = new LinearLayout.LayoutParams(0, -2);
        lp.weight = 1;
        lp.rightMargin = margin;
        mActionLayout.addView(mNegativeButton, lp);

        this.mPositiveButton = defaultActionButton();
        this.mPositiveButton.setText(R.string.btn_save);
        this.mPositiveButton.setPadding(0, padding, 0, padding);
        mPositiveButton.setBackgroundResource(R.drawable.btn_dialog_save);
        this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditorDialogFragment.this.onPositiveAction();
            }
        });
        lp = new LinearLayout.LayoutParams(0, -2);
        lp.weight = 1;
        mActionLayout.addView(mPositiveButton, lp);
    }

    /**
     * requireFragmentManager throws if the caller is not attached; the simple class name serves as
     * the fragment tag.
     */
    public void showForResult(int requestCode, ASFragment fragment) {
        this.attachedFragment = new WeakReference<>(fragment);
        this.requestCode = requestCode;
        this.show(fragment.requireFragmentManager(), getClass().getSimpleName());
    }

    protected void onPositiveAction() {
        // The result goes out after dismiss; subclasses update their data first and then call
        // this.
        this.resultCode = Activity.RESULT_OK;
        this.dismiss();

        if (attachedFragment != null && attachedFragment.get() != null) {
            attachedFragment.get().onFragmentResult(requestCode, resultCode, mResultData);
        }
    }

    protected void onNegativeAction() {
        this.resultCode = Activity.RESULT_CANCELED;
        this.dismiss();

        if (attachedFragment != null && attachedFragment.get() != null) {
            attachedFragment.get().onFragmentResult(requestCode, resultCode, mResultData);
        }
    }
}
