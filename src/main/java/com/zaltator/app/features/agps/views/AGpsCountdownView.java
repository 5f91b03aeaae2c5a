package com.zaltator.app.features.agps.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * The stop countdown of a run: a dialog showing the seconds left in large figures. When it reaches
 * zero the dialog closes and the listener is told; cancel() (the finger lifted) stops it without
 * telling.
 */
public class AGpsCountdownView extends Dialog {

    public interface OnCountingListener {
        void onCountingFinish();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mTextView;
    private OnCountingListener mListener;
    private int mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                OnCountingListener listener = mListener;
                mListener = null;
                dismiss();
                if (listener != null) {
                    listener.onCountingFinish();
                }
                return;
            }
            mTextView.setText(String.valueOf(mSecondsLeft));
            mHandler.postDelayed(this, 1000);
        }
    };

    public AGpsCountdownView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(96);
        mTextView.setGravity(Gravity.CENTER);
        setContentView(mTextView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
    }

    /**
     * Shows seconds, seconds - 1, ... 1, then finishes. anchor is the screen the countdown belongs
     * to: nothing is shown once it has left its window.
     */
    public void startCountdown(int seconds, OnCountingListener listener, View anchor) {
        if (anchor != null && anchor.getWindowToken() == null) {
            return;
        }
        mListener = listener;
        mSecondsLeft = seconds;
        mTextView.setText(String.valueOf(seconds));
        mHandler.removeCallbacks(mTick);
        show();
        mHandler.postDelayed(mTick, 1000);
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTick);
        super.dismiss();
    }

    @Override
    public void cancel() {
        mListener = null;
        mHandler.removeCallbacks(mTick);
        super.cancel();
    }
}
