package app.ralnovan.assistant.tabbar;

import android.content.Context;

/**
 * One tab: an icon (usually a selector with a state_selected image) and a title given as text or as
 * a string resource.
 */
public class TabBarItem {
    private final int mIconRes;
    private final CharSequence mTitle;
    private final int mTitleRes;

    public TabBarItem(int iconRes, CharSequence title) {
        mIconRes = iconRes;
        mTitle = title;
        mTitleRes = 0;
    }

    public TabBarItem(int iconRes, int titleRes) {
        mIconRes = iconRes;
        mTitle = null;
        mTitleRes = titleRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public CharSequence getTitle(Context context) {
        if (mTitle != null) return mTitle;
        return mTitleRes != 0 ? context.getText(mTitleRes) : null;
    }
}
