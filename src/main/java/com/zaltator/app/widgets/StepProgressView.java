/*
 * Draws a circular step-progress ring, with a step icon above centre and the step count plus a
 * percentage below it, inside a RelativeLayout. Progress is a fraction in which 1.0 sweeps the
 * whole circle. initWithAttrs sets pixel sizes from dp defaults, overrides them from XML
 * attributes and configures the paints. onSizeChanged then computes the circle, arc bounds and the
 * rotated sweep gradient that onDraw uses. onLayout places the child icon at the angle where the
 * arc ends. setProgress and setValue change state and request a redraw; the animated overload
 * drives the same setter through ObjectAnimator.
 */
package com.zaltator.app.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.boAt.wearables.R;

public class StepProgressView extends RelativeLayout {

    private static final String TAG = StepProgressView.class.getSimpleName();

    /**
     * Vertical gap used twice: between the centre and the bottom of the step icon, and between the
     * value text and the percentage baseline.
     */
    private int mVerticalSpaceInPx = 0;

    private int mLabelTextSizeInPx = -1; // default 15dp
    private int mLabelTextColor = Color.WHITE;
    private CharSequence mLabel;

    private CharSequence mValue = null;
    private int mValueTextSizeInPx = -1; // default 20dp
    /**
     * Field initialisers run after the RelativeLayout constructor and before initWithAttrs, so
     * resources are available here.
     */
    private int mValueTextColor = getResources().getColor(R.color.home_bottom_text);

    private Paint mTextPaint = new Paint();

    private Drawable mDrawable = null;

    public static final int ANGLE_90 = 90;
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so 90 starts the arc at the bottom;
     * the same angle rotates the gradient and places the icon.
     */
    private int mStartAngle = ANGLE_90;

    public static final int DEFAULT_BAR_WIDTH = 20;
    private int mBarWidth;

    private CircleF mCircleF = new CircleF();
    private RectF mRectF = new RectF();

    private Paint mTrackPaint = new Paint();
    private Paint mTintPaint = new Paint();

    /**
     * Gradient stops for the arc, spread evenly around the circle because no positions array is
     * passed; the last entry also serves as the solid tint colour when the shader is removed.
     */
    private static final int[] sARC_COLORS = new int[]{
            0xFF00FD47,
            0xFF256DFF,
            0xFFF8BE0D,
            0xFFFF0618,
    };

    /**
     * Rebuilt on every size change because it depends on the circle centre.
     */
    private SweepGradient mSweepGradient;

    private boolean mTrackEnable = false;
    private int mTrackColor = Color.RED;
    /**
     * Fraction of a full turn; 0.5 draws half the circle. Values above 1 are not capped.
     */
    private float mProgress = 0;

    private ImageView mIconImageView;
    private Drawable mStepDrawable;

    public StepProgressView(Context context) {
        super(context);
        initWithAttrs(null, 0);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs, 0);
    }

    public StepProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithAttrs(attrs, defStyle);
    }

    /**
     * Only defStyleAttr reaches obtainStyledAttributes; defStyleRes goes to the superclass alone.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StepProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs, defStyleAttr);
    }

    private void initWithAttrs(AttributeSet attrs, int defStyle) {

        // ViewGroups skip onDraw by default; without this the ring and text would never be drawn.
        setWillNotDraw(false);

        initSubviews();

        mBarWidth = DimensionUtils.dp2px(getContext(), DEFAULT_BAR_WIDTH);
        mVerticalSpaceInPx = DimensionUtils.dp2px(getContext(), 20);
        mLabelTextSizeInPx = DimensionUtils.dp2px(getContext(), 15);
        mValueTextSizeInPx = DimensionUtils.dp2px(getContext(), 20);


        // LightingColorFilter multiplies each RGB channel and then adds to it; adding the maximum
        // to every channel saturates them, so the step drawable renders in flat white with its own
        // alpha.
        ColorFilter cf = new LightingColorFilter(0xffffffff, 0xffffffff);
        mStepDrawable = ContextCompat.getDrawable(getContext(), R.drawable.new_steps);
        mStepDrawable.setColorFilter(cf);

        // Gives the layout editor preview a three-quarter ring.
        if (isInEditMode()) {
            mProgress = 0.75f;
        }

        if (attrs != null) {

            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.StepProgressView, defStyle, 0);

            // Walks only the attributes actually present, so each default set above survives
            // unless XML overrides it.
            final int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        mBarWidth = a.getDimensionPixelOffset(attr, mBarWidth);
                        break;

                    case 1:
                        mDrawable = a.getDrawable(attr);
                        break;

                    case 2:
                        mLabel = a.getText(attr);
                        break;

                    case 3:
                        mLabelTextColor = a.getColor(attr, mLabelTextColor);
                        break;

                    case 4:
                        mLabelTextSizeInPx = a.getDimensionPixelSize(attr, mLabelTextSizeInPx);
                        break;

                    case 6:
                        mStartAngle = a.getInt(attr, mStartAngle);
                        break;

                    case 7:
                        mTrackColor = a.getColor(attr, mTrackColor);
                        break;

                    case 8:
                        mTrackEnable = a.getBoolean(attr, mTrackEnable);
                        break;

                    case 9:
                        mValue = a.getText(attr);
                        break;

                    case 10:
                        mValueTextColor = a.getColor(attr, mValueTextColor);
                        break;

                    case 11:
                        mValueTextSizeInPx = a.getDimensionPixelSize(attr, mValueTextSizeInPx);
                        break;

                    case 12:
                        mVerticalSpaceInPx = a.getDimensionPixelOffset(attr, mVerticalSpaceInPx);
                        break;

                }
            }

            // Progress is read outside the loop and only when present, leaving the edit-mode value
            // otherwise.
            if (a.hasValue(5)) {
                mProgress = a.getFloat(5, 0);
            }

            a.recycle();
        }

        // Paints are configured after the attributes so the XML bar width and track colour take
        // effect.
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mBarWidth);
        mTrackPaint.setColor(mTrackColor);

        mTintPaint.setAntiAlias(true);
        mTintPaint.setStyle(Paint.Style.STROKE);
        mTintPaint.setStrokeWidth(mBarWidth);
        mTintPaint.setColor(sARC_COLORS[3]);

        mTextPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the horizontal middle of the text.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void initSubviews() {
        mIconImageView = new ImageView(getContext());
        mIconImageView.setBackgroundColor(Color.RED);
        addView(mIconImageView);
    }

    /**
     * Supplies wrap-content parameters for children added without their own, such as the icon
     * view.
     */
    @Override
    protected RelativeLayout.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Property
    // //////////////////////////////////////////////////////////////////////////////////////////////

    public synchronized float getProgress() {
        return mProgress;
    }

    /**
     * Negative input is stored as 0; postInvalidate lets this be called off the UI thread,
     * including from the animator.
     */
    public synchronized void setProgress(float progress) {
        mProgress = progress < 0 ? 0 : (progress);
        postInvalidate();
    }

    public synchronized void setProgress(float progress, boolean animate) {

        // ObjectAnimator reaches setProgress(float) through the "progress" property name and
        // always starts from 0: setProgress(0.6f, true) animates 0 to 0.6 over 800 ms.
        if (animate) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this,"progress", 0f, progress);
            anim.setDuration(800);
            anim.start();

        } else {
            setProgress(progress);
        }
    }

    /**
     * 1234 steps becomes the text "1234" drawn at the centre.
     */
    public void setSteps(int steps) {
        setValue(Integer.toString(steps));
    }

    /**
     * Sets the text to draw in the center of the circle.
     *
     * @param text The text.
     */
    public void setValue(CharSequence text) {

        // Compares references, so an equal but different CharSequence still causes a redraw;
        // invalidate belongs on the UI thread.
        if (mValue != text) {
            mValue = text;
            invalidate();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // Life Cycle
    // //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // The icon position is computed only during layout passes; setProgress invalidates but
        // does not request layout.
        if (mIconImageView != null && mIconImageView.getDrawable() != null) {

            int adjust = mBarWidth / 2;
            // Arc end angle: start 90 with progress 0.5 gives 270, the top of the circle.
            float angle90 = mStartAngle + mProgress * 360;
            // Advances the icon by the angle the half bar width subtends at the radius; a 40 px
            // bar and radius 200 give asin(20 / 200), about 5.7 degrees.
            float deltaAngle = (float) Math.toDegrees(Math.asin(adjust/mCircleF.radius));
            float angle = angle90 + deltaAngle;
            int y = (int)mCircleF.yWithAngle(angle);
            int x = (int)mCircleF.xWithAngle(angle);

            // A square one bar-width wide, centred on the computed point and rotated to follow the
            // arc.
            mIconImageView.layout(x - adjust, y - adjust, x + adjust, y + adjust);
            mIconImageView.setRotation(angle);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Forces a square: a 300 x 400 size is treated as 300 x 300 for the geometry below. The
        // view's actual bounds are unchanged.
        if(w != h) {
            w = h = (Math.min(w, h));
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Insets by half the stroke so the whole stroke stays inside the view: w 300 and bar 60
        // give bounds 30..270.
        mRectF.set(  mBarWidth/2,
                mBarWidth/2,
                w - mBarWidth/2,
                h - mBarWidth/2);

        mCircleF.centerX = mCircleF.centerY  = w / 2;
        // Matches the arc bounds: 150 - 30 = 120 in the same example.
        mCircleF.radius = w / 2 - mBarWidth/2;

        // Drops the old gradient, since its centre belongs to the previous size.
        if ( mSweepGradient != null) {
            mSweepGradient = null;
            mTintPaint.setShader(null);
        }

        // With zero width no gradient is built and onDraw draws the arc with the solid tint
        // colour.
        if( mSweepGradient == null && w > 0) {

            mSweepGradient = new SweepGradient(mCircleF.centerX, mCircleF.centerY, sARC_COLORS, null);
            Matrix matrix = new Matrix();
            mSweepGradient.getLocalMatrix(matrix);
            // A SweepGradient begins at 3 o'clock; rotating by the start angle lines its first
            // colour up with the start of the arc.
            matrix.setRotate(mStartAngle, mCircleF.centerX, mCircleF.centerY);
            mSweepGradient.setLocalMatrix(matrix);
            mTintPaint.setShader(mSweepGradient);
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mTrackEnable) {
            canvas.drawCircle(mCircleF.centerX, mCircleF.centerY, mCircleF.radius, mTrackPaint);
        }

        // Past a full turn the gradient is dropped and the arc is drawn in the solid tint colour;
        // 1.2 draws a plain ring, and at 1.0 or below the gradient returns.
        if (mProgress > 1.0f) {
            mTintPaint.setShader(null);
        } else {
            mTintPaint.setShader(mSweepGradient);
        }

        // Sweep grows linearly: 0.25 draws 90 degrees clockwise from the start angle.
        canvas.drawArc(mRectF, (float) mStartAngle, 360 * mProgress, false, mTintPaint);

        if (mStepDrawable != null) {

            // Centres the step icon horizontally at its intrinsic size, with its bottom edge
            // mVerticalSpaceInPx above the centre.
            int left = (int) (mCircleF.centerX - mStepDrawable.getIntrinsicWidth()/2);
            int top = (int) (mCircleF.centerY - mVerticalSpaceInPx - mStepDrawable.getIntrinsicHeight());
            int right = left + mStepDrawable.getIntrinsicWidth();
            int bottom = top + mStepDrawable.getIntrinsicHeight();

            mStepDrawable.setBounds(left, top, right, bottom);
            mStepDrawable.draw(canvas);
        }

        // Both the value and the percentage are drawn only when a value text is set.
        if (!TextUtils.isEmpty(mValue)) {

            mTextPaint.setColor(mValueTextColor);
            mTextPaint.setTextSize(mValueTextSizeInPx);

            // Shifting the baseline down by half the text size places the value roughly on the
            // vertical centre.
            canvas.drawText(
                    mValue, 0, mValue.length(),
                    mCircleF.centerX, mCircleF.centerY + mValueTextSizeInPx/2,
                    mTextPaint);

            // Progress percentage under the value
            mTextPaint.setColor(mLabelTextColor);
            mTextPaint.setTextSize(mLabelTextSizeInPx);
            // The percentage baseline sits the vertical gap plus one value-text height below the
            // centre.
            float yPos = mCircleF.centerY + mVerticalSpaceInPx + mValueTextSizeInPx;
            canvas.drawText(getProgressText(), mCircleF.centerX, yPos, mTextPaint);
        }
    }

    private String getProgressText() {
        // Rounds to a whole percent in the default locale: 0.756 gives "76%" and 1.2 gives "120%".
        return String.format("%.0f%%", mProgress * 100);
    }

    private void xWithAngle(double angle) {
        Math.cos(Math.toRadians(angle));
    }
}
