/*
 * Fragment whose view is a TabViewController built in code over the child FragmentManager, since
 * the layout id of 0 sends ASFragment to onCreateViewInProgram. Tabs are registered and committed
 * in onActivityCreated, after the view exists, and back presses reach the tab controller before
 * this fragment tries to finish itself.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TabFragment extends ASFragment {
    protected TabViewController mTabViewController;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View onCreateViewInProgram(ViewGroup container, Bundle savedInstanceState) {
        mTabViewController = new TabViewController(getContext(), getChildFragmentManager());
        return mTabViewController;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every onActivityCreated; with the default mDestroyView each run gets a freshly
        // built controller.
        onCreateTabs(mTabViewController);
        mTabViewController.commit();
    }

    /**
     * 注册Tab。
     *
     * @param tabViewController TabViewController
     */
    protected abstract void onCreateTabs(TabViewController tabViewController);

    @Override
    public boolean onBackPressed() {
        // Falls back to the ASFragment handling only when the tab controller did not consume the
        // press.
        return mTabViewController.performOnBackPressed() || super.onBackPressed();
    }
}
