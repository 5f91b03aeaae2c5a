/*
 * Provides back-press and keyboard helpers for an activity. Back presses go first to the top
 * back-stack fragment when it is an ASFragment, and a two-second window decides a double press to
 * exit. lastBackPressTime is the only state, kept per helper instance.
 */
package app.ralnovan.assistant.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ralnovan.assistant.fragment.ASFragment;

public class ActivityHelper {

    private long lastBackPressTime = 0;

    /**
     * Returns true only when the top fragment is an ASFragment whose onBackPressed consumed the
     * press; otherwise the caller handles it.
     */
    public boolean dispatchBackPressed(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment fragment = getTopFragment(fragmentManager);
            if (fragment instanceof ASFragment) {
                boolean consume = ((ASFragment) fragment).onBackPressed();
                if (consume) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否按两次退出
     */
    public boolean onTwicePressedToFinish() {
        // The first press, or any press more than 2000 ms after the last, records the time and
        // returns false; a second press within 2000 ms returns true and clears the time, so a
        // third press starts over.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) > 2000) {
            lastBackPressTime = currentTime;
            return false;
        }
        lastBackPressTime = 0;
        return true;
    }

    /**
     * 获取顶部的 Fragment
     */
    public static Fragment getTopFragment(FragmentManager fragmentManager) {
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        if (fragmentCount > 0) {
            int index = fragmentManager.getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(index);
            // The back-stack entry name is used as a fragment tag, so a fragment is found only if
            // it was added with the same tag as its back-stack name; otherwise the result is null.
            String tag = backEntry.getName();
            return fragmentManager.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * 隐藏指定的软键盘
     */
    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
