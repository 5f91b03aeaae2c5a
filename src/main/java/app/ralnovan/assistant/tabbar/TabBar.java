/*
 * A horizontal LinearLayout that keeps TabBarItem models in mItems and builds a matching list of
 * tab views in mItemViews. rebuild recreates every tab view from the models, and updateItemColors
 * marks the view at mSelectedPosition as selected and applies the active or inactive title colour.
 * Selection changes come from taps or selectTab and are reported to the listener. show and hide
 * set mHidden first, and onAnimationEnd uses that flag to turn the bar GONE once a hide animation
 * finishes.
 */
package app.ralnovan.assistant.tabbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: one equal-width button (icon over title) per TabBarItem. Items added before
 * {@link #initialise()} are shown by it; later ones at once. A tap, or selectTab, selects a tab and
 * tells the listener: onTabSelected(new) then onTabUnselected(old), or onTabReselected.
 */
public class TabBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    /**
     * mItemViews is index-aligned with mItems after each rebuild: view i belongs to item i. Before
     * initialise, mItemViews stays empty.
     */
    private final List<TabBarItem> mItems = new ArrayList<>();
    private final List<View> mItemViews = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mActiveColor;
    private int mInActiveColor;
    private int mFirstSelectedPosition = 0;
    /**
     * -1 means nothing is selected. Before initialise, selectTab can store any non-negative value,
     * and rebuild clamps it later.
     */
    private int mSelectedPosition = -1;
    private boolean mInitialised;
    private boolean mHidden;
    /**
     * Only stored; nothing in this class reads it.
     */
    private int mMode;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mActiveColor = ContextCompat.getColor(context, R.color.as_tabbar_active);
        mInActiveColor = ContextCompat.getColor(context, R.color.as_tabbar_inactive);
        // A background given in XML attributes is kept. The default colour is only a fallback.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.as_tabbar_background));
        }
        setMinimumHeight(dp(49));
        ViewCompat.setElevation(this, dp(4));
    }

    /**
     * Kept for callers; the bar always shows fixed, equal-width tabs.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Colour resource of the selected tab's title.
     */
    public void setActiveColor(int colorRes) {
        mActiveColor = ContextCompat.getColor(getContext(), colorRes);
        updateItemColors();
    }

    public void setInActiveColor(int colorRes) {
        mInActiveColor = ContextCompat.getColor(getContext(), colorRes);
        updateItemColors();
    }

    /**
     * Tab selected by initialise() (without telling the listener).
     */
    public void setFirstSelectedPosition(int position) {
        mFirstSelectedPosition = position;
    }

    public int getCurrentSelectedPosition() {
        return mSelectedPosition;
    }

    public void addItem(TabBarItem item) {
        mItems.add(item);
        // Each change after initialise recreates every tab view. The selection index is kept if it
        // is still in range.
        if (mInitialised) rebuild();
    }

    public void removeItem(TabBarItem item) {
        if (mItems.remove(item) && mInitialised) rebuild();
    }

    public int getItemCount() {
        return mItems.size();
    }

    public void initialise() {
        mInitialised = true;
        // A selection made by selectTab before initialise wins over the first position. The
        // listener is not called for this initial choice.
        if (mSelectedPosition < 0) mSelectedPosition = mFirstSelectedPosition;
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        mItemViews.clear();
        for (int i = 0; i < mItems.size(); i++) {
            View view = createItemView(mItems.get(i));
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Zero width with weight 1 splits the bar's width equally among the tabs.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mItemViews.add(view);
        }
        // A selection that is out of range falls back to the first tab, or to -1 when there are no
        // items. For example, selection 3 with two items left becomes 0. The listener is not told
        // about this change.
        if (mSelectedPosition >= mItems.size()) mSelectedPosition = mItems.isEmpty() ? -1 : 0;
        updateItemColors();
    }

    private View createItemView(TabBarItem item) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, dp(4), 0, dp(3));
        ImageView icon = new ImageView(getContext());
        if (item.getIconRes() != 0) icon.setImageResource(item.getIconRes());
        layout.addView(icon, new LayoutParams(dp(26), dp(26)));
        TextView title = new TextView(getContext());
        title.setText(item.getTitle(getContext()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine();
        layout.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void updateItemColors() {
        // Titles use the active colour in the selected state and the inactive colour otherwise.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{mActiveColor, mInActiveColor});
        for (int i = 0; i < mItemViews.size(); i++) {
            View view = mItemViews.get(i);
            // Selecting the container also passes the selected state to its icon and title, so a
            // state_selected icon selector follows it.
            view.setSelected(i == mSelectedPosition);
            ((TextView) ((LinearLayout) view).getChildAt(1)).setTextColor(colors);
        }
    }

    /**
     * Selects the tab and tells the listener (also when called by code).
     */
    public void selectTab(int position) {
        // Before initialise the upper bound is not checked, because items may still be added.
        // Negative positions are always ignored.
        if (position < 0 || (mInitialised && position >= mItems.size())) return;
        int old = mSelectedPosition;
        if (old == position) {
            if (mListener != null) mListener.onTabReselected(position);
            return;
        }
        mSelectedPosition = position;
        updateItemColors();
        if (mListener != null) {
            // The new tab is reported before the old one. No unselected call is made when there
            // was no previous selection (-1).
            mListener.onTabSelected(position);
            if (old >= 0) mListener.onTabUnselected(old);
        }
    }

    // region show / hide

    public boolean isHidden() {
        return mHidden;
    }

    public void show(boolean animated) {
        // Offsets are fractions of the bar's own height: 1 is fully below its place. show slides
        // from 1 to 0, and hide slides from 0 to 1.
        show(animated ? slide(1f, 0f) : null);
    }

    public void hide(boolean animated) {
        hide(animated ? slide(0f, 1f) : null);
    }

    /**
     * Shows the bar, running the animation if one is given.
     */
    public void show(Animation animation) {
        // mHidden is cleared before clearAnimation, so a hide animation cut short here cannot turn
        // the bar GONE when it ends.
        mHidden = false;
        clearAnimation();
        setVisibility(VISIBLE);
        if (animation != null) startAnimation(animation);
    }

    /**
     * Hides the bar: at once without an animation, else GONE when the animation ends.
     */
    public void hide(Animation animation) {
        mHidden = true;
        clearAnimation();
        if (animation != null) {
            startAnimation(animation);
        } else {
            // Without an animation the bar becomes GONE at once. With one, onAnimationEnd does
            // this instead.
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The check on mHidden means only a hide animation, and never a show animation, leaves the
        // bar GONE.
        if (mHidden) setVisibility(GONE);
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(250);
        return animation;
    }

    // endregion

    public float getElevationCompat() {
        return ViewCompat.getElevation(this);
    }

    public void setElevationCompat(float elevation) {
        ViewCompat.setElevation(this, elevation);
    }

    public void sendToBack() {
        ViewUtils.sendToBack(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(normalize(widthMeasureSpec), normalize(heightMeasureSpec));
    }

    /**
     * measure(-1, -2) style calls pass layout constants as specs: read them as "unspecified".
     */
    private static int normalize(int spec) {
        int mode = MeasureSpec.getMode(spec);
        // Layout constants such as -1 or -2 have both top bits set, which gives a mode value that
        // none of the three modes use. Such specs are replaced with an unspecified spec of size 0.
        if (mode != MeasureSpec.EXACTLY && mode != MeasureSpec.AT_MOST && mode != MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return spec;
    }

    private int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
