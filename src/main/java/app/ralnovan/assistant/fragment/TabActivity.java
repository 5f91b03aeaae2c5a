/*
 * Activity whose root view is a TabViewController built over the support FragmentManager. In
 * onCreate, the subclass registers its tabs and the controller is then committed. A back press
 * goes to the controller first, and the default handling runs only if the controller did not
 * consume it and shouldOnBack allows it.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class TabActivity extends AppCompatActivity {

    protected TabViewController mTabViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
        // Null when an override of onCreateView leaves the field unset; tab setup is then skipped.
        if (mTabViewController != null) {
            onCreateTabs(mTabViewController);
            mTabViewController.commit();
        }
    }

    protected View onCreateView() {
        mTabViewController = new TabViewController(this, getSupportFragmentManager());
        return mTabViewController;
    }

    /**
     * 注册Tab。
     *
     * @param tabViewController TabViewController
     */
    protected abstract void onCreateTabs(TabViewController tabViewController);

    @Override
    public void onBackPressed() {
        if ((mTabViewController == null || !mTabViewController.performOnBackPressed()) && shouldOnBack()) {
            super.onBackPressed();
        }
    }

    protected boolean shouldOnBack() {
        return true;
    }
}
