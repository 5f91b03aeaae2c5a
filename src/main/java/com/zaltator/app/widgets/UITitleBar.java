/*
 * Builds a fixed-height bar of three single-line TextViews created in code and aligned to the
 * bottom edge, so extra top padding for the status bar pushes nothing out of the title row. XML
 * attributes are applied through the public setters only after the views exist. The style mask
 * decides which side titles are visible. The bar measures itself to its content height plus
 * vertical padding, and one shared click listener maps the tapped view to its title index for the
 * delegate.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.boAt.wearables.R;

/**
 * The title bar at the top of a BaseFragment layout (R.id.fragment_base_titleBar): a main title in
 * the middle, a left and a right title at the sides, each showing text and/or a drawable. Taps are
 * reported to the ITitleBarDelegate with 1 for the main title, 2 for the left and 4 for the right.
 */
public class UITitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * The view passed is the TextView that was tapped, so the delegate can read its text or
     * position.
     */
    public interface ITitleBarDelegate {
        /**
         * @param index TITLE_MAIN (1), TITLE_LEFT (2) or TITLE_RIGHT (4)
         */
        void didClickedTitle(View view, int index);
    }

    /**
     * Powers of two, so the indexes can be combined as bits by callers.
     */
    public static final int TITLE_MAIN = 1;
    public static final int TITLE_LEFT = 2;
    public static final int TITLE_RIGHT = 4;

    /**
     * Styles are masks of the side titles shown next to the main title: 0 main title only, 1 with
     * the left title, 2 with the right title, 3 with both.
     */
    public static final int STYLE_MAIN = 0;
    public static final int STYLE_LEFT = 1;
    public static final int STYLE_RIGHT = 2;
    /**
     * STYLE_LEFT | STYLE_RIGHT, tested bit by bit in updateStyle.
     */
    public static final int STYLE_LEFT_RIGHT = 3;

    /**
     * Applied only when no background exists yet; an XML background has already been set by the
     * super constructor and is kept.
     */
    private static final int DEFAULT_BACKGROUND = 0xFF1F2A44;

    private TextView mMainTitleView;
    private TextView mLeftTitleView;
    private TextView mRightTitleView;
    private ITitleBarDelegate mTitleBarDelegate;
    /**
     * Both side titles are visible until a style is set.
     */
    private int mTitleBarStyle = STYLE_LEFT_RIGHT;
    private boolean mFillStatusBar;
    /**
     * Height of the title row in pixels, without padding; every title view uses it as its fixed
     * height.
     */
    private int mBarHeight;

    public UITitleBar(Context context) {
        super(context);
        initialize();
    }

    public UITitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initialize must come first, because the attribute setters write into the title views it
        // creates.
        initialize();
        applyAttributes(attrs);
    }

    public UITitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        applyAttributes(attrs);
    }

    /**
     * Layout attributes: titleBarMainText / LeftText / RightText, titleBarLeftDrawable /
     * RightDrawable and titleBarStyle.
     */
    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UITitleBar);
        setMainTitleText(a.getText(R.styleable.UITitleBar_titleBarMainText));
        setLeftTitleText(a.getText(R.styleable.UITitleBar_titleBarLeftText));
        setRightTitleText(a.getText(R.styleable.UITitleBar_titleBarRightText));
        // A resource id of 0 (attribute absent) reaches the int overload, which turns it into null
        // and so removes the drawable.
        setLeftTitleDrawable(a.getResourceId(R.styleable.UITitleBar_titleBarLeftDrawable, 0));
        setRightTitleDrawable(a.getDrawable(R.styleable.UITitleBar_titleBarRightDrawable));
        // When the attribute is missing the current style is passed back, leaving it unchanged.
        setTitleBarStyle(a.getInt(R.styleable.UITitleBar_titleBarStyle, mTitleBarStyle));
        a.recycle();
    }

    private void initialize() {
        mBarHeight = dp(48);
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_BACKGROUND);
        }

        mMainTitleView = createTitleView(17);
        // Bottom alignment keeps each title in the lowest mBarHeight pixels when the top padding
        // grows.
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        mainParams.addRule(CENTER_HORIZONTAL);
        mainParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mMainTitleView, mainParams);

        mLeftTitleView = createTitleView(15);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mLeftTitleView, leftParams);

        mRightTitleView = createTitleView(15);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, mBarHeight);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mRightTitleView, rightParams);

        updateStyle();
    }

    private TextView createTitleView(int textSizeSp) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        // The horizontal padding widens the tap area around short texts and icons.
        textView.setPadding(dp(12), 0, dp(12), 0);
        textView.setCompoundDrawablePadding(dp(4));
        // All three views share this one listener; onClick tells them apart by identity.
        textView.setOnClickListener(this);
        return textView;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced regardless of layout_height: at density 3 with a 72 px status bar
        // padding, 144 + 72 = 216 px.
        int height = mBarHeight + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onClick(View view) {
        // Without a delegate, taps are consumed but nothing happens.
        if (mTitleBarDelegate == null) {
            return;
        }
        if (view == mMainTitleView) {
            mTitleBarDelegate.didClickedTitle(view, TITLE_MAIN);
        } else if (view == mLeftTitleView) {
            mTitleBarDelegate.didClickedTitle(view, TITLE_LEFT);
        } else if (view == mRightTitleView) {
            mTitleBarDelegate.didClickedTitle(view, TITLE_RIGHT);
        }
    }

    public void setTitleBarDelegate(ITitleBarDelegate delegate) {
        mTitleBarDelegate = delegate;
    }

    public int getTitleBarStyle() {
        return mTitleBarStyle;
    }

    public void setTitleBarStyle(int style) {
        mTitleBarStyle = style;
        updateStyle();
    }

    private void updateStyle() {
        // Style 2 has bit 1 clear and bit 2 set, so the left title is GONE and the right one
        // VISIBLE.
        mLeftTitleView.setVisibility((mTitleBarStyle & STYLE_LEFT) != 0 ? VISIBLE : GONE);
        mRightTitleView.setVisibility((mTitleBarStyle & STYLE_RIGHT) != 0 ? VISIBLE : GONE);
    }

    /**
     * When the activity draws under a translucent status bar, the bar grows by the status bar
     * height so that its titles stay below it.
     */
    public void setFillStatusBar(boolean fillStatusBar) {
        // Repeating the current value skips the resource lookup and the relayout.
        if (mFillStatusBar == fillStatusBar) {
            return;
        }
        mFillStatusBar = fillStatusBar;
        int statusBarHeight = 0;
        if (fillStatusBar) {
            // The system dimension is looked up by name; when it is missing the height stays 0.
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        }
        // Only the top padding changes; turning the fill off sets it to 0, replacing any top
        // padding set before.
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        requestLayout();
    }

    public void setMainTitleText(CharSequence text) {
        mMainTitleView.setText(text);
    }

    public CharSequence getMainTitleText() {
        return mMainTitleView.getText();
    }

    public void setLeftTitleText(CharSequence text) {
        mLeftTitleView.setText(text);
    }

    public void setRightTitleText(CharSequence text) {
        mRightTitleView.setText(text);
    }

    /**
     * The drawable sits before the left title's text; null removes it.
     */
    public void setLeftTitleDrawable(Drawable drawable) {
        mLeftTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setLeftTitleDrawable(int resId) {
        // 0 means no drawable and clears the icon.
        setLeftTitleDrawable(resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null);
    }

    /**
     * The drawable sits after the right title's text; null removes it.
     */
    public void setRightTitleDrawable(Drawable drawable) {
        mRightTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }
}
