package app.ralnovan.assistant.uitableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.ralnovan.assistant.uitableview.models.UITableViewCellModel;

/**
 * One row of a UITableView: a LinearLayout (horizontal unless the layout says otherwise; minimum
 * height 44dp and a white background that greys while pressed, unless the layout sets its own).
 * <p>
 * Built in code ({@code (Context)} / {@code (Context, viewType)}) it holds an image view, the
 * title / detail texts of the VIEW_TYPE_* style and an accessory view. Inflated from a layout whose
 * root tag is this class or a subclass, it holds the layout's children; subclasses point
 * mTitleTextView / mDetailTextView at their own views in onFinishInflate, and an accessory view is
 * appended at the end only when setAccessoryType asks for one.
 */
public class UITableViewCell<M extends UITableViewCellModel> extends LinearLayout {

    /**
     * Built-in view types. Negative, so they never meet the layout / id resources (0x7f......) the
     * app uses as view types.
     */
    public static final int VIEW_TYPE_DEFAULT = -1;
    /** Title on the left, detail text on the right. */
    public static final int VIEW_TYPE_VALUE1 = -2;
    /** Title with the detail text below it. */
    public static final int VIEW_TYPE_SUBTITLE = -3;
    /** Default row that shows a check mark while selected. */
    public static final int VIEW_TYPE_DEFAULT_SELECTABLE = -4;

    public static final int ACCESSORY_NONE = 0;
    public static final int ACCESSORY_DISCLOSURE_INDICATOR = 3;
    public static final int ACCESSORY_CHECKMARK = 4;

    private static final int SEPARATOR_COLOR = 0xFFDCDCDC;

    protected M mModel;
    protected int mViewType = VIEW_TYPE_DEFAULT;

    protected ImageView mImageView;
    protected TextView mTitleTextView;
    protected TextView mDetailTextView;
    protected ImageView mAccessoryView;
    private int mAccessoryType = ACCESSORY_NONE;

    private int mIndentationWidth;
    private boolean mSeparatorStartFromImageView = true;
    private boolean mTopSeparatorVisible;
    private boolean mBottomSeparatorVisible;
    private boolean mBottomSeparatorFullWidth;
    private final Paint mSeparatorPaint = new Paint();
    private Drawable mUserSelectionDrawable;
    private int mSelectionStyle = 1;
    private boolean mLayoutBackground;

    public UITableViewCell(Context context) {
        this(context, VIEW_TYPE_DEFAULT);
    }

    public UITableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCell();
    }

    public UITableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCell();
    }

    /**
     * A cell built in code for the given view type: VIEW_TYPE_VALUE1 and VIEW_TYPE_SUBTITLE get
     * their styles, any other type (VIEW_TYPE_DEFAULT, VIEW_TYPE_DEFAULT_SELECTABLE, or a custom
     * type) the default style.
     */
    public UITableViewCell(Context context, int viewType) {
        super(context);
        mViewType = viewType;
        initCell();
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(mIndentationWidth, 0, mIndentationWidth, 0);
        buildSubviews(viewType);
    }

    /**
     * Inflates a layout whose root is a UITableViewCell (or subclass); its view type is the layout
     * id.
     */
    public static UITableViewCell instanceFromLayout(Context context, @LayoutRes int layoutRes) {
        UITableViewCell cell = (UITableViewCell) LayoutInflater.from(context).inflate(layoutRes, null, false);
        cell.mViewType = layoutRes;
        return cell;
    }

    /**
     * Keeps what an inflating layout set (orientation, gravity, background, minimum height).
     */
    private void initCell() {
        setWillNotDraw(false);
        mIndentationWidth = dp(16);
        if (getMinimumHeight() == 0) {
            setMinimumHeight(dp(44));
        }
        mSeparatorPaint.setColor(SEPARATOR_COLOR);
        mSeparatorPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density / 2));
        mLayoutBackground = getBackground() != null;
        if (getBackground() == null) {
            updateBackground();
        }
    }

    private void buildSubviews(int viewType) {
        Context context = getContext();
        mImageView = new ImageView(context);
        mImageView.setVisibility(GONE);
        LayoutParams imageParams = new LayoutParams(dp(29), dp(29));
        imageParams.rightMargin = dp(12);
        addView(mImageView, imageParams);

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleTextView.setTextColor(0xFF000000);
        mDetailTextView = new TextView(context);

        if (viewType == VIEW_TYPE_SUBTITLE) {
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(VERTICAL);
            textLayout.setPadding(0, dp(6), 0, dp(6));
            textLayout.addView(mTitleTextView);
            mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mDetailTextView.setTextColor(0xFF8E8E93);
            textLayout.addView(mDetailTextView);
            addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        } else {
            addView(mTitleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mDetailTextView.setTextColor(0xFF8E8E93);
            mDetailTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            LayoutParams detailParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            detailParams.leftMargin = dp(8);
            addView(mDetailTextView, detailParams);
            if (viewType != VIEW_TYPE_VALUE1) {
                mDetailTextView.setVisibility(GONE);
            }
        }
    }

    public int getViewType() {
        return mViewType;
    }

    public M getModel() {
        return mModel;
    }

    /**
     * Binds the model (null accepted); subclasses extend {@link #setModelInternal}.
     */
    public void setModel(M model) {
        setModelInternal(model);
    }

    /**
     * Stores the model in mModel and shows its title, detail, accessory and selection style.
     * Subclasses call super first.
     */
    protected void setModelInternal(M model) {
        mModel = model;
        if (model == null) {
            return;
        }
        setTitleText(model.titleText);
        setDetailText(model.detailText);
        setAccessoryType(model.accessoryType);
        setSelectionStyle(model.selectionStyle);
    }

    public View getContentView() {
        return this;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    public void setTitleText(CharSequence text) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(text);
        }
    }

    public void setDetailText(CharSequence text) {
        if (mDetailTextView != null) {
            mDetailTextView.setText(text);
            if (mViewType == VIEW_TYPE_SUBTITLE) {
                mDetailTextView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
            }
        }
    }

    /**
     * Shows the drawable in the image view (hidden while null).
     */
    public void setImageDrawable(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    public void setImageResource(int resId) {
        setImageDrawable(resId != 0 ? getContext().getDrawable(resId) : null);
    }

    public int getAccessoryType() {
        return mAccessoryType;
    }

    /**
     * 3: disclosure arrow, 4: check mark, anything else (0, -7 ...): no accessory.
     */
    public void setAccessoryType(int accessoryType) {
        mAccessoryType = accessoryType;
        if (accessoryType == ACCESSORY_DISCLOSURE_INDICATOR || accessoryType == ACCESSORY_CHECKMARK) {
            if (mAccessoryView == null) {
                mAccessoryView = new ImageView(getContext());
                LayoutParams params = new LayoutParams(dp(14), dp(14));
                params.leftMargin = dp(8);
                addView(mAccessoryView, params);
            }
            mAccessoryView.setImageDrawable(new AccessoryDrawable(accessoryType, getResources().getDisplayMetrics().density));
            mAccessoryView.setVisibility(VISIBLE);
        } else if (mAccessoryView != null) {
            mAccessoryView.setImageDrawable(null);
            mAccessoryView.setVisibility(GONE);
        }
    }

    /**
     * Rows of VIEW_TYPE_DEFAULT_SELECTABLE show a check mark while selected.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mViewType == VIEW_TYPE_DEFAULT_SELECTABLE) {
            setAccessoryType(selected ? ACCESSORY_CHECKMARK : ACCESSORY_NONE);
        }
    }

    /**
     * Left inset of the content (and of the separator line) in px; built-in cells use it as their
     * horizontal padding.
     */
    public void setIndentationWidth(int indentationWidth) {
        mIndentationWidth = indentationWidth;
        setPadding(indentationWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public int getIndentationWidth() {
        return mIndentationWidth;
    }

    /**
     * true (default): the separator starts at the left inset, below the image; false: it starts
     * where the title text starts.
     */
    public void setSeparatorStartFromImageView(boolean separatorStartFromImageView) {
        mSeparatorStartFromImageView = separatorStartFromImageView;
        invalidate();
    }

    /**
     * Replaces the background used while the row is pressed or selected (null: the default grey).
     */
    public void setUserSelectionDrawable(Drawable drawable) {
        mUserSelectionDrawable = drawable;
        updateBackground();
    }

    /**
     * 0: no pressed highlight; otherwise the selection background.
     */
    public void setSelectionStyle(int selectionStyle) {
        if (mSelectionStyle != selectionStyle) {
            mSelectionStyle = selectionStyle;
            if (mUserSelectionDrawable != null || !mLayoutBackground) {
                updateBackground();
            }
        }
    }

    private void updateBackground() {
        if (mUserSelectionDrawable instanceof StateListDrawable && mSelectionStyle != 0) {
            setBackground(mUserSelectionDrawable);
            return;
        }
        StateListDrawable background = new StateListDrawable();
        if (mSelectionStyle != 0) {
            background.addState(new int[]{android.R.attr.state_pressed},
                    mUserSelectionDrawable != null ? mUserSelectionDrawable : new ColorDrawable(0xFFD9D9D9));
        }
        background.addState(new int[]{}, new ColorDrawable(0xFFFFFFFF));
        setBackground(background);
    }

    /**
     * Set by the table for the row's place in its section.
     */
    void setSeparators(boolean top, boolean bottom, boolean bottomFullWidth) {
        if (mTopSeparatorVisible != top || mBottomSeparatorVisible != bottom || mBottomSeparatorFullWidth != bottomFullWidth) {
            mTopSeparatorVisible = top;
            mBottomSeparatorVisible = bottom;
            mBottomSeparatorFullWidth = bottomFullWidth;
            invalidate();
        }
    }

    private int separatorStart() {
        if (!mSeparatorStartFromImageView && mTitleTextView != null && mTitleTextView.getParent() != null) {
            Rect rect = new Rect();
            mTitleTextView.getDrawingRect(rect);
            try {
                offsetDescendantRectToMyCoords(mTitleTextView, rect);
                return rect.left;
            } catch (IllegalArgumentException e) {
                return mIndentationWidth;
            }
        }
        return mIndentationWidth;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float half = mSeparatorPaint.getStrokeWidth() / 2;
        if (mTopSeparatorVisible) {
            canvas.drawLine(0, half, getWidth(), half, mSeparatorPaint);
        }
        if (mBottomSeparatorVisible) {
            float y = getHeight() - half;
            canvas.drawLine(mBottomSeparatorFullWidth ? 0 : separatorStart(), y, getWidth(), y, mSeparatorPaint);
        }
    }

    protected int dp(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Disclosure arrow (3) or check mark (4) drawn as a stroked path.
     */
    static class AccessoryDrawable extends Drawable {
        private final int mType;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final int mSize;

        AccessoryDrawable(int type, float density) {
            mType = type;
            mSize = Math.round(14 * density);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * density);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setColor(type == ACCESSORY_CHECKMARK ? 0xFF007AFF : 0xFFC7C7CC);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            mPath.reset();
            if (mType == ACCESSORY_CHECKMARK) {
                mPath.moveTo(b.left + w * 0.1f, b.top + h * 0.55f);
                mPath.lineTo(b.left + w * 0.4f, b.top + h * 0.85f);
                mPath.lineTo(b.left + w * 0.9f, b.top + h * 0.2f);
            } else {
                mPath.moveTo(b.left + w * 0.35f, b.top + h * 0.15f);
                mPath.lineTo(b.left + w * 0.7f, b.top + h * 0.5f);
                mPath.lineTo(b.left + w * 0.35f, b.top + h * 0.85f);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
