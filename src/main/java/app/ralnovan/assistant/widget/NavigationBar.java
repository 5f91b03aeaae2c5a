/*
 * Lays out a fixed-height top bar by hand: three TextViews are created in code in the constructor,
 * measured in onMeasure and placed in onLayout. Setters for the back button recompute its
 * visibility from its drawable, text and click listener, while the right button's visibility
 * follows only its drawable. setFillStatusBar adds the status bar height from StatusBarUtils above
 * the bar and requests a new layout, and measuring and layout offset the children by that same
 * inset. The title gets a centred width that leaves equal room on both sides for the wider visible
 * button.
 */
package app.ralnovan.assistant.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.utils.StatusBarUtils;

/**
 * Top bar of a screen: a back button at the left (hidden until it gets a drawable, a title or a
 * click listener), a centred title and a right "Share" button (hidden until it gets a drawable). Height:
 * 44dp, plus the status bar height when setFillStatusBar(true).
 */
public class NavigationBar extends ViewGroup {

    private final TextView mBackButton;
    private final TextView mTitleTextView;
    private final TextView mRightButton;
    private Drawable mBackButtonDrawable;
    private boolean mFillStatusBar;
    private final int mBarHeight;

    public NavigationBar(Context context) {
        this(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at construction from the current density; onMeasure uses it whenever the height is
        // not given exactly.
        mBarHeight = dp(44);
        // The default colour is applied only when the attributes gave no background.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.as_navigation_bar_background));
        }

        mBackButton = new TextView(context);
        mBackButton.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mBackButton.setTextColor(ContextCompat.getColor(context, R.color.as_navigation_bar_button));
        mBackButton.setPadding(dp(8), 0, dp(8), 0);
        mBackButton.setCompoundDrawablePadding(dp(2));
        mBackButton.setVisibility(GONE);
        addView(mBackButton);

        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.as_navigation_bar_title));
        mTitleTextView.getPaint().setFakeBoldText(true);
        mTitleTextView.setSingleLine();
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleTextView);

        mRightButton = new TextView(context);
        mRightButton.setGravity(Gravity.CENTER_VERTICAL);
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Shares the back button's colour list, so both buttons show the same colours.
        mRightButton.setTextColor(mBackButton.getTextColors());
        mRightButton.setPadding(dp(8), 0, dp(8), 0);
        mRightButton.setCompoundDrawablePadding(dp(2));
        // The button has text from the start, yet stays GONE until setRightButtonDrawable gets a
        // drawable.
        mRightButton.setText(R.string.lookgps_share);
        mRightButton.setVisibility(GONE);
        addView(mRightButton);
    }

    // region title

    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleTextView.setText(resId);
    }

    public void setCenterTitle(CharSequence title) {
        setTitle(title);
    }

    public void setCenterTitle(int resId) {
        setTitle(resId);
    }

    public CharSequence getTitle() {
        return mTitleTextView.getText();
    }

    /**
     * Size in sp.
     */
    public void setCenterTitleTextSize(float size) {
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setCenterTitleTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    // endregion

    // region back button

    public Drawable getBackButtonDrawable() {
        return mBackButtonDrawable;
    }

    public void setBackButtonDrawable(int resId) {
        setBackButtonDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    public void setBackButtonDrawable(Drawable drawable) {
        // Kept in a field so updateBackButtonVisibility can test for a drawable.
        mBackButtonDrawable = drawable;
        if (drawable != null) {
            int size = dp(24);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 24dp
            // square here; with empty bounds the icon would not show.
            drawable.setBounds(0, 0, size, size);
        }
        mBackButton.setCompoundDrawables(drawable, null, null, null);
        updateBackButtonVisibility();
    }

    public CharSequence getBackButtonTitle() {
        return mBackButton.getText();
    }

    public void setBackButtonTitle(CharSequence title) {
        mBackButton.setText(title);
        updateBackButtonVisibility();
    }

    public void setBackButtonOnClickListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
        updateBackButtonVisibility();
    }

    public View getBackButton() {
        return mBackButton;
    }

    public void setBackButtonHidden(boolean hidden) {
        // Overrides the computed visibility only until the next drawable, title or listener setter
        // recomputes it.
        mBackButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    private void updateBackButtonVisibility() {
        // Any one of the three shows the button; clearing all of them, for example a null title
        // with no drawable and no listener, hides it again.
        boolean configured = mBackButtonDrawable != null || !TextUtils.isEmpty(mBackButton.getText()) || mBackButton.hasOnClickListeners();
        mBackButton.setVisibility(configured ? VISIBLE : GONE);
    }

    // endregion

    // region right button

    public void setRightButtonDrawable(int resId) {
        setRightButtonDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, dp(24), dp(24));
        }
        mRightButton.setCompoundDrawables(drawable, null, null, null);
        // A null drawable hides the button even though it still has its text.
        mRightButton.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    // endregion

    /**
     * true: the bar grows by the status bar height and keeps its content below it (for screens
     * drawn under a transparent status bar).
     */
    public void setFillStatusBar(boolean fillStatusBar) {
        if (mFillStatusBar != fillStatusBar) {
            mFillStatusBar = fillStatusBar;
            requestLayout();
        }
    }

    public boolean isFillStatusBar() {
        return mFillStatusBar;
    }

    private int statusBarInset() {
        // Read on every measure and layout, so both use the same offset.
        return mFillStatusBar ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST
                ? MeasureSpec.getSize(widthMeasureSpec) : getResources().getDisplayMetrics().widthPixels;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : mBarHeight + statusBarInset();
        int barHeight = height - statusBarInset();
        // Children get the bar height without the inset; max(0) covers an exact height smaller
        // than the status bar.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, barHeight), MeasureSpec.EXACTLY);
        // Each button may take at most a third of the width.
        int wrapWidthSpec = MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.AT_MOST);
        mBackButton.measure(wrapWidthSpec, childHeightSpec);
        mRightButton.measure(wrapWidthSpec, childHeightSpec);
        int side = Math.max(visibleWidth(mBackButton), visibleWidth(mRightButton));
        // The title leaves the wider visible button's width free on both sides, at least 8dp each.
        // At width 1080 and density 3, a 150px back button and a hidden right button give side 150
        // and a title width of 780; with both hidden it is 1080 - 48 = 1032.
        int titleWidth = Math.max(0, width - 2 * Math.max(side, dp(8)));
        mTitleTextView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY), childHeightSpec);
        setMeasuredDimension(width, height);
    }

    private static int visibleWidth(View view) {
        return view.getVisibility() == GONE ? 0 : view.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children start below the status bar inset, which is 0 unless setFillStatusBar(true).
        int top = statusBarInset();
        int width = r - l;
        if (mBackButton.getVisibility() != GONE) {
            mBackButton.layout(0, top, mBackButton.getMeasuredWidth(), top + mBackButton.getMeasuredHeight());
        }
        // Centred across the whole bar, not between the buttons; with the numbers above, left is
        // (1080 - 780) / 2 = 150, exactly clear of the back button.
        int titleLeft = (width - mTitleTextView.getMeasuredWidth()) / 2;
        mTitleTextView.layout(titleLeft, top, titleLeft + mTitleTextView.getMeasuredWidth(), top + mTitleTextView.getMeasuredHeight());
        if (mRightButton.getVisibility() != GONE) {
            // Pinned to the right edge at its measured width.
            mRightButton.layout(width - mRightButton.getMeasuredWidth(), top, width, top + mRightButton.getMeasuredHeight());
        }
    }

    private int dp(float dp) {
        // Same rounding as DimensionUtils.dp2px, but using this view's resources.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
