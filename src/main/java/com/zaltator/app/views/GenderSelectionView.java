/*
 * Shows a male/female choice as a tappable summary row whose option list slides open and shut.
 * init inflates the layout, wires the two buttons and the row click. Button clicks and checkMale
 * keep exactly one button checked and copy its label into mSelectedTextView through
 * onCheckedChanged. Tapping the row runs expand or collapse, which animate mRadioGroup's layout
 * height over 200 ms and flip isCollapsed only when the animation ends.
 */
package com.zaltator.app.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.boAt.wearables.R;

public class GenderSelectionView extends LinearLayout {

    /**
     * Starts true, so the first tap on the row expands. It changes only in the animators' end
     * callbacks, so a tap while an animation runs still sees the previous state.
     */
    private boolean isCollapsed = true;
    private LinearLayout mRadioGroup;
    private RadioButton mMaleRadioButton;
    private RadioButton mFemaleRadioButton;
    private TextView mSelectedTextView;
    private ImageView mArrowImageView;

    public GenderSelectionView(Context context) {
        super(context);
        init();
    }

    public GenderSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenderSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GenderSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.view_gender_selection, this);

        mRadioGroup = findViewById(R.id.genderSelectionView_radioGroup);
        mMaleRadioButton = findViewById(R.id.genderSelectionView_radioButton_male);
        mFemaleRadioButton = findViewById(R.id.genderSelectionView_radioButton_female);

        mSelectedTextView = findViewById(R.id.genderSelectionView_textView);
        mArrowImageView = findViewById(R.id.genderSelectionView_imageView_arrow);

        // Sets the default directly without calling onCheckedChanged, so mSelectedTextView keeps
        // the layout's text until a button click or a checkMale call that changes the choice.
        mMaleRadioButton.setChecked(true);

        // The buttons sit in a LinearLayout rather than a RadioGroup, so each listener clears the
        // other button by hand to keep the pair exclusive.
        mMaleRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaleRadioButton.setChecked(true);
                mFemaleRadioButton.setChecked(false);
                onCheckedChanged();
            }
        });

        mFemaleRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFemaleRadioButton.setChecked(true);
                mMaleRadioButton.setChecked(false);
                onCheckedChanged();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCollapsed) {
                    expand();
                } else {
                    collapse();
                }
            }
        });

    }

    /**
     * Copies the checked button's label into the summary. Whenever male is not checked the female
     * label is used, so the two buttons must never both be unchecked.
     */
    private void onCheckedChanged() {
        if (mMaleRadioButton.isChecked()) {
            mSelectedTextView.setText(mMaleRadioButton.getText());
        } else {
            mSelectedTextView.setText(mFemaleRadioButton.getText());
        }
    }

    /**
     * Shrinks mRadioGroup from its measured height down to 1 px, e.g. 300 to 1 with decelerating
     * steps, then hides it with GONE and records the collapsed state.
     */
    private void collapse() {


        ValueAnimator valueAnimator = ValueAnimator.ofInt(mRadioGroup.getMeasuredHeight(), 1);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
                // Each frame writes the animated integer into the layout params, and
                // setLayoutParams requests the relayout that makes the new height visible.
                layoutParams.height = (int) animation.getAnimatedValue();
                mRadioGroup.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRadioGroup.setVisibility(View.GONE);
                isCollapsed = true;
            }
        });
        valueAnimator.start();
    }

    /**
     * Measures mRadioGroup to get the target height, makes it visible, then grows it from 1 px up
     * to that height; isCollapsed becomes false only once the growth finishes.
     */
    private void expand() {

        ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
        mRadioGroup.measure(layoutParams.width, layoutParams.height);
        final int height = mRadioGroup.getMeasuredHeight();

        // Visibility must be restored before animating, since collapse left the group GONE and a
        // GONE view takes no space whatever its height.
        mRadioGroup.setVisibility(VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, height);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = mRadioGroup.getLayoutParams();
                layoutParams.height = (int) animation.getAnimatedValue();
                mRadioGroup.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed = false;
            }
        });
        valueAnimator.start();

    }

    /**
     * Does nothing when the requested choice already holds, so checkMale(true) on a new view
     * leaves the summary text untouched.
     */
    public void checkMale(boolean male) {
        if (male != mMaleRadioButton.isChecked()) {
            mMaleRadioButton.setChecked(male);
            mFemaleRadioButton.setChecked(!male);
            onCheckedChanged();
        }
    }

    public boolean isMaleChecked() {
        return mMaleRadioButton.isChecked();
    }
}
