/*
 * Abstract base for fragments that caches the host activity and fragment manager on attach, finds
 * an optional title bar once the view exists, and routes its clicks to overridable left, main and
 * right hooks. A single progress dialog is created lazily and reused by the show, change and
 * dismiss helpers. Subclasses put their setup in onFragmentCreated, which runs from
 * onActivityCreated. By default the left title leaves the page, either by popping the navigation
 * stack or by going back.
 */
package com.zaltator.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.app.widgets.UITitleBar;
import com.zaltator.protocol.core.BHDataManager;
import com.boAt.wearables.R;

public abstract class BaseFragment extends ASFragment implements UITitleBar.ITitleBarDelegate {

    protected Activity mActivity;
    protected UITitleBar titleBar;
    /**
     * Built on the first show call and then reused; it stays null until that call.
     */
    protected ProgressDialog progressDialog = null;
    protected FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        fragmentManager = getFragmentManager();
    }

    @Override
    protected boolean shouldCreateNavigationBar() {
       return false;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        titleBar = findViewById(R.id.fragment_base_titleBar);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The no-argument onViewCreated may already have found the title bar, so the lookup
        // repeats only if it did not; layouts without the bar leave it null and skip the setup
        // below.
        if (titleBar == null) {
            titleBar = findViewById(R.id.fragment_base_titleBar);
        }

        if (null != titleBar) {
            titleBar.setFillStatusBar(true);// 填充状态栏
            titleBar.setTitleBarDelegate(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentCreated();
    }

    public void showProgressWithMessage(int messageId) {
        showProgressWithMessage(messageId, true);
    }

    /**
     * Cancelability is fixed only when the dialog is first built, so autoCancel on later calls has
     * no effect: a first call with true and a later call with false leave it cancelable. A dialog
     * that is already showing keeps its old message.
     */
    public void showProgressWithMessage(int messageId, boolean autoCancel) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this.getContext());
            progressDialog.setCancelable(autoCancel);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageId));
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is hidden, so it never shows one.
     */
    public void changeProgressDialogMessage(int messageId) {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(messageId));
        }
    }

    public void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void onFragmentCreated() {

    }

    public BHDataManager getDataManager() {
        return BHDataManager.getInstance();
    }

    protected int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    protected Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    //////////////////////////////////////////////////////////////////////////
    // ITitleBarDelegate
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void didClickedTitle(View view, int index) {
        // 1 = main title, 2 = left title, 4 = right title
        switch (index) {
            // Any index other than 1, 2 or 4 falls through the switch and is ignored.
            case 2: {
                onLeftTitleClicked();
                break;
            }

            case 1: {
                onMainTitleClicked();
                break;
            }

            case 4: {
                onRightTitleClicked();
                break;
            }
        }
    }

    protected void onLeftTitleClicked() {
        popOut();
    }

    protected void onMainTitleClicked() {

    }

    protected void onRightTitleClicked() {

    }

    public void onPageSelected() {
    }

    public void onPageDeselected() {
    }

    /**
     * Inside a navigation fragment this pops itself from that stack, passing true; otherwise it
     * falls back to onBackPressed.
     */
    public void popOut() {
        if (isAttachedToNavigationFragment()) {
            requireNavigationFragment().popFragment(true);
        } else {
            onBackPressed();
        }
    }
}
