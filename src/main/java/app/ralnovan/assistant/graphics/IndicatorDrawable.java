/*
 * Draws a loading indicator of up to twelve rounded bars ("petals") arranged around the centre of
 * the bounds, each painted at its own transparency. Setters and the two ValueAnimators only change
 * fields (mIndexOffset, mRotateDegrees, mPercent, the paint colour) and then call invalidateSelf,
 * while draw reads those fields to lay out the petals. The alpha style cycles which petal is
 * brightest, and the rotation style turns the whole figure. The Animatable start and stop methods
 * go through startAnimator and stopAnimator, which keep isAnimating in step.
 */
package app.ralnovan.assistant.graphics;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndicatorDrawable extends Drawable implements Animatable {

    @IntDef({START_LOCATION_TOP, START_LOCATION_RIGHT, START_LOCATION_BOTTOM, START_LOCATION_LEFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartLocation {
    }

    /**
     * Start locations are canvas rotation angles in degrees, added in draw; unrotated, the first
     * petal points right, so -90 moves it to the top.
     */
    public static final int START_LOCATION_TOP = -90;
    public static final int START_LOCATION_RIGHT = 0;
    public static final int START_LOCATION_BOTTOM = 90;
    public static final int START_LOCATION_LEFT = 180;

    private int mStartLocation = START_LOCATION_TOP;

    @IntDef({ANIM_STYLE_ROTATION, ANIM_STYLE_ALPHA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimatorStyle {
    }

    public static final int ANIM_STYLE_ROTATION = 1;
    public static final int ANIM_STYLE_ALPHA = 2;

    private int mAnimatorStyle = ANIM_STYLE_ALPHA;
    private boolean isAnimating = false;

    private Paint mPaint;
    private Path mPath;

    private final static int PETALS_NUMBER = 12; // 花瓣数量
    /**
     * Shifts each petal's alpha step in draw; the alpha animator keeps it in 0..11.
     */
    private int mIndexOffset = 0; // 花瓣索引偏移

    /**
     * Fraction of the twelve petals that draw paints, clamped to 0..1 by setPercent.
     */
    private float mPercent = 1F; // 百分比

    private RectF mRectF; // 花瓣矩形
    private float[] mRadii;

    private ValueAnimator mAlphaAnimator;
    private long mAlphaAnimatorDuration = 1000L; // 透明度动画时长

    @IntDef({StyleSmall, StyleNormal, StyleLarge})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IndicatorStyle {
    }

    @IndicatorStyle
    public static final int StyleSmall = 1;
    public static final int StyleNormal = 2;

    @IndicatorStyle
    public static final int StyleLarge = 3;

    public static final int SIZE_SMALL = 24;
    public static final int SIZE_NORMAL = 42;
    public static final int SIZE_LARGE = 60;

    private ValueAnimator mRotateAnimator;
    private long mRotateAnimatorDuration = 12000L; // 旋转动画时长
    private int mRotateDegrees = 0;

    /**
     * The intrinsic-size getters return -1 until a style constructor or setIntrinsicSize sets a
     * size.
     */
    private int mIntrinsicSize = -1;

    public IndicatorDrawable() {
        mIndexOffset = 0;

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL); // 填充
        mPaint.setAntiAlias(true); // 抗锯齿
        mPaint.setColor(0xFFAAAAAA); // 默认颜色

        mPath = new Path();
    }

    /**
     * A style that matches no case leaves the intrinsic size at -1.
     */
    public IndicatorDrawable(Context context, @IndicatorStyle int style) {
        this();

        switch (style) {
            case StyleSmall:
                mIntrinsicSize = dp2px(context, SIZE_SMALL);
                break;

            case StyleNormal:
                mIntrinsicSize = dp2px(context, SIZE_NORMAL);
                break;

            case StyleLarge:
                mIntrinsicSize = dp2px(context, SIZE_LARGE);
                break;
        }
    }

    public void setAnimatorStyle(@AnimatorStyle int style) {
        if (mAnimatorStyle != style) {
            mAnimatorStyle = style;
        }
    }

    public void setStartLocation(@StartLocation int loc) {
        if (mStartLocation != loc) {
            mStartLocation = loc;
        }
    }

    private void setRotateDegrees(int degrees) {
        mRotateDegrees = degrees;
    }

    /**
     * 获取花瓣亮度百分比
     */
    public float getPercent() {
        return mPercent;
    }

    /**
     * 设置花瓣亮度百分比，0-1F
     *
     * @param percent 百分比
     */
    public void setPercent(float percent) {
        if (percent > 1F) {
            percent = 1F;
        }
        if (percent < 0F) {
            percent = 0F;
        }
        mPercent = percent;
    }

    /**
     * 设置花瓣颜色
     *
     * @param color 花瓣颜色
     */
    public void setIndicatorColor(@ColorInt int color) {
        mPaint.setColor(color);
    }

    /**
     * 设置透明度动画时长
     *
     * @param duration 单位毫秒
     */
    public void setAlphaAnimatorDuration(long duration) {
        mAlphaAnimatorDuration = duration;
    }

    /**
     * 设置旋转动画时长
     *
     * @param duration 单位毫秒
     */
    public void setRotateAnimatorDuration(long duration) {
        mRotateAnimatorDuration = duration;
    }

    /**
     * The animator and its duration are fixed the first time this runs, so a later
     * setRotateAnimatorDuration does not reach an animator that already exists; only the value
     * range is set again on each call.
     */
    private void startAnimatorRotate(Path.Direction direction) {
        if (mRotateAnimator == null) {
            mRotateAnimator = new ValueAnimator();
            mRotateAnimator.setDuration(mRotateAnimatorDuration);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated integer becomes the canvas rotation; with the default 12000 ms,
                    // one cycle goes from 30 to 3600 degrees, just under ten turns, and then
                    // restarts.
                    int value = (Integer) animation.getAnimatedValue();
                    IndicatorDrawable.this.setRotateDegrees(value * 30 / 30);
                    IndicatorDrawable.this.invalidateSelf();
                }
            });
        }

        if (direction == Path.Direction.CW) {
            mRotateAnimator.setIntValues(30, 3600);
        } else {
            mRotateAnimator.setIntValues(3600, 30);
        }
        mRotateAnimator.start();
    }

    /**
     * Built lazily like the rotation animator, so its duration is also read only on first use.
     */
    private void startAnimatorAlpha(Path.Direction direction) {
        if (mAlphaAnimator == null) {
            mAlphaAnimator = new ValueAnimator();
            mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
            mAlphaAnimator.setInterpolator(new LinearInterpolator());
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // value % 12 maps 12 to 0, so a clockwise run steps the offset 0, 11, 10, ...
                    // 1 and then repeats.
                    IndicatorDrawable.this.mIndexOffset = value % PETALS_NUMBER;
                    IndicatorDrawable.this.invalidateSelf();
                }
            });
        }

        if (direction == Path.Direction.CW) {
            // As the offset falls, the brightest petal, the one where (offset + i) % 12 is 11,
            // moves to a higher index, one step further clockwise.
            mAlphaAnimator.setIntValues(PETALS_NUMBER, 1);
        } else {
            mAlphaAnimator.setIntValues(1, PETALS_NUMBER);
        }

        mAlphaAnimator.start();
    }

    /**
     * The isAnimating guard keeps a second start from restarting the animator partway through a
     * cycle.
     */
    public void startAnimator() {
        if (!isAnimating) {
            startAnimator(mAnimatorStyle, Path.Direction.CW);
            isAnimating = true;
        }
    }

    /**
     * Calling this directly starts an animator without setting isAnimating, and stopAnimator
     * cancels animators only when isAnimating is true.
     */
    public void startAnimator(int animStyle, Path.Direction direction) {
        if (animStyle == ANIM_STYLE_ROTATION) {
            startAnimatorRotate(direction);
        } else if (animStyle == ANIM_STYLE_ALPHA) {
            startAnimatorAlpha(direction);
        }
    }

    public void stopAnimator() {
        if (isAnimating) {
            if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
                mRotateAnimator.cancel();
            }
            if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
                mAlphaAnimator.cancel();
            }
        }

        // Reset even when nothing was running, so the next draw shows the petals at rest.
        mRotateDegrees = 0;

        mIndexOffset = 0;
        isAnimating = false;
        invalidateSelf();
    }

    @Override
    public void start() {
        startAnimator();
    }

    @Override
    public void stop() {
        stopAnimator();
    }

    @Override
    public boolean isRunning() {
        return isAnimating;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();

        // 花瓣宽度
        int petalsWidth = Math.max(2, width / 20);

        // 中心点坐标
        float centerX = rect.left + width / 2;
        float centerY = rect.top + height / 2;

        // For width 100: the half-thickness is 5 and the length is 27, so each petal spans x
        // 68..95 from the left edge, a 27 by 10 bar ending 5 px inside the right edge.
        int petalsHeight = (int) ((width / 2) * 0.54F);

        canvas.save();
        // Positive degrees turn the canvas clockwise about the centre, so the start location and
        // the animated rotation apply to every petal.
        canvas.rotate(mRotateDegrees + mStartLocation, centerX, centerY);

        // Truncated: percent 0.5 gives 6 petals and 0.99 gives 11, laid out from the start
        // location onward.
        int targetPercent = (int) (mPercent * PETALS_NUMBER);

        for (int i = 0; i < targetPercent; ++i) {
            // The same bar is rebuilt on each pass; only the accumulated canvas rotation moves it
            // to its place.
            mPath.reset();

            int left = rect.left + width - petalsHeight - petalsWidth;
            int top = (int) (centerY - petalsWidth);
            int right = rect.left + width - petalsWidth;
            int bottom = (int) (centerY + petalsWidth);

            // The float addRoundRect overload needs API 21; older versions use the cached RectF
            // and radii array so draw does not allocate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPath.addRoundRect(left, top, right, bottom, petalsWidth, petalsWidth, Path.Direction.CW);
            } else {
                RectF rectF = getRectF(left, top, right, bottom);
                float[] radii = getRadii(petalsWidth);
                mPath.addRoundRect(rectF, radii, Path.Direction.CW);
            }

            // Alpha rises from 0.3 in steps of 0.7/12: with offset 0, petal 0 gets 0.3 (paint
            // alpha 76) and petal 11 about 0.94 (240).
            float alpha = 0.3F + (mIndexOffset + i) % PETALS_NUMBER * 0.7F / PETALS_NUMBER;
            mPaint.setAlpha((int) (255 * alpha));

            // Rotations add up inside the save/restore pair, so petal i sits i * 30 degrees past
            // the start; the first petal is not turned.
            if (i != 0) {
                canvas.rotate(30, centerX, centerY);
            }

            canvas.drawPath(mPath, mPaint);
        }

        // Restores the canvas so these rotations do not carry over to whatever is drawn on it
        // next.
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the petals are painted with partial alpha.
        return PixelFormat.TRANSLUCENT;
    }

    private RectF getRectF(float left, float top, float right, float bottom) {
        if (mRectF == null) {
            mRectF = new RectF();
        }

        mRectF.left = left;
        mRectF.top = top;
        mRectF.right = right;
        mRectF.bottom = bottom;

        return mRectF;
    }

    /**
     * Eight values, an x and a y radius for each of the four corners, all set to the petal
     * half-thickness.
     */
    private float[] getRadii(float radius) {
        if (mRadii == null) {
            mRadii = new float[8];
        }

        for (int i = 0; i < mRadii.length; ++i) {
            mRadii[i] = radius;
        }

        return mRadii;
    }

    public void setIntrinsicSize(int size) {
        mIntrinsicSize = size;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicSize;
    }

    private int dp2px(Context context, int dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 42 dp at density 1.5 gives 63.5, which is cast
        // to 63.
        return (int) (dpValue * density + 0.5F);
    }

}
