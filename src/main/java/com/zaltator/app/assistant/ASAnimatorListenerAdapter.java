package com.zaltator.app.assistant;

import android.animation.Animator;

/**
 * No-op Animator.AnimatorListener that remembers whether the current run was canceled, so
 * onAnimationEnd can tell a finished run from a canceled one.
 */
public class ASAnimatorListenerAdapter implements Animator.AnimatorListener {

    private boolean mCanceled;

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        mCanceled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCanceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
