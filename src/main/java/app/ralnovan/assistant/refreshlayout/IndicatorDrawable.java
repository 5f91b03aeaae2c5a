/*
 * Draws a spinner of twelve rounded bars ("petals") arranged around the centre, and can animate it
 * either by rotating the whole canvas or by shifting which petal is brightest. The style
 * constructor converts a dp size into the intrinsic pixel size, and setPercent sets how many
 * petals are drawn. startAnimator lazily creates one ValueAnimator per style. Its update listener
 * writes mRotateDegrees or mIndexOffset and invalidates the drawable, and draw reads those two
 * fields on every frame. stopAnimator cancels the animators and zeroes both fields, which returns
 * the drawable to its resting pattern.
 */
package app.ralnovan.assistant.refreshlayout;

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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 绘制刷新按钮
 */
public class IndicatorDrawable extends Drawable implements Animatable {

	/**
	 * Sizes in dp; the style constructor converts them to pixels through dp2px, with StyleSmall,
	 * StyleNormal and StyleLarge choosing 24, 42 and 60.
	 */
	public static final int SIZE_NORMAL = 42;
	public static final int SIZE_SMALL = 24;
	public static final int SIZE_LARGE = 60;

	public static final int StyleSmall = 1;
	public static final int StyleNormal = 2;
	public static final int StyleLarge = 3;

	/**
	 * These are canvas angles added to the rotation in draw; each petal is built to the right of
	 * centre (0°), and positive Canvas.rotate turns clockwise, so -90 puts the first petal at the
	 * top.
	 */
	public static final int START_LOCATION_TOP = -90;
	public static final int START_LOCATION_RIGHT = 0;
	public static final int START_LOCATION_BOTTOM = 90;
	public static final int START_LOCATION_LEFT = 180;

	public static final int ANIM_STYLE_ROTATION = 1;
	public static final int ANIM_STYLE_ALPHA = 2;

	@Retention(RetentionPolicy.SOURCE)
	public @interface StartLocation {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface AnimatorStyle {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface IndicatorStyle {}

	//起始位置（旋转角度）
	private int mStartLocation = START_LOCATION_TOP;
	//动画效果
	private int mAnimatorStyle = ANIM_STYLE_ALPHA;
	//是否正在执行动画
	private boolean isAnimating = false;
	//按钮百分比
	private float mPercent = 1.0f;
	//渐变动画与旋转动画
	private ValueAnimator mAlphaAnimator;
	private ValueAnimator mRotateAnimator;
	//渐变动画的花瓣偏移量
	private int mIndexOffset = 0;
	//花瓣数量
	private static final int PETALS_NUMBER = 12;
	private Paint mPaint;
	private Path mPath;
	private float[] mRadii;
	private RectF mRectF;

	private long mAlphaAnimatorDuration = 1000L;
	private long mRotateAnimatorDuration = 12000L;
	/**
	 * -1 is the Drawable convention for no intrinsic size; it stays -1 unless a known style or
	 * setIntrinsicSize sets it.
	 */
	private int mIntrinsicSize = -1;
	private int mRotateDegrees = 0;

	public IndicatorDrawable() {
		this.mIndexOffset = 0;
		this.mPaint = new Paint();    //画笔
		this.mPaint.setStyle(Paint.Style.FILL);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(0XFFAAAAAA);// 初始化为可见的颜色
		this.mPath = new Path();
	}

	/**
	 * An unknown indicatorStyle matches no case and leaves the size at -1. Example: StyleSmall at
	 * density 1.5 gives 24 × 1.5 + 0.5 = 36.5, truncated to 36 px.
	 */
	public IndicatorDrawable(Context context, @IndicatorStyle int indicatorStyle) {
		this();
		switch (indicatorStyle) {
			case StyleSmall:
				this.mIntrinsicSize = dp2px(context, SIZE_SMALL);
				break;
			case StyleNormal:
				this.mIntrinsicSize = dp2px(context, SIZE_NORMAL);
				break;
			case StyleLarge:
				this.mIntrinsicSize = dp2px(context, SIZE_LARGE);
				break;
		}
	}

	public void setAnimatorStyle(@AnimatorStyle int style) {
		if (this.mAnimatorStyle != style) {
			this.mAnimatorStyle = style;
		}
	}

	public void setStartLocation(@StartLocation int startLocation) {
		if (this.mStartLocation != startLocation) {
			this.mStartLocation = startLocation;
		}
	}

	private void setRotateDegrees(int rotateDegrees) {
		this.mRotateDegrees = rotateDegrees;
	}

	public float getPercent() {
		return this.mPercent;
	}

	/**
	 * Clamped to 0..1 because draw multiplies it by PETALS_NUMBER and truncates to count petals:
	 * 0.5 draws 6, while 0.99 still draws only 11.
	 */
	public void setPercent(float percent) {
		if (percent > 1f)
			percent = 1f;
		if (percent < 0f)
			percent = 0f;
		this.mPercent = percent;
	}

	public void setIndicatorColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * The animators are built only on their first start, so a duration set after that does not
	 * reach an animator that already exists.
	 */
	public void setAlphaAnimatorDuration(long duration) {
		mAlphaAnimatorDuration = duration;
	}

	public void setRotateAnimatorDuration(long duration) {
		mRotateAnimatorDuration = duration;
	}

	/**
	 * Created once and reused; later starts only reset the value range. Clockwise the value runs
	 * from 30 to 3600 degrees over one mRotateAnimatorDuration, and the infinite RESTART repeat
	 * jumps it back to 30.
	 */
	private void startAnimatorRotate(Path.Direction direction) {
		if (mRotateAnimator == null) {
			mRotateAnimator = new ValueAnimator();
			mRotateAnimator.setDuration(mRotateAnimatorDuration);
			mRotateAnimator.setInterpolator(new LinearInterpolator());
			mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
			mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					int currentValue = (int) animation.getAnimatedValue();
					currentValue = (currentValue * 30) / 30;
					setRotateDegrees(currentValue);
					invalidateSelf();
				}
			});
		}
		if (direction == Path.Direction.CW)
			mRotateAnimator.setIntValues(30, 3600);
		else
			mRotateAnimator.setIntValues(3600, 30);
		mRotateAnimator.start();
	}

	/**
	 * Clockwise values run 12 down to 1, and the listener reduces them mod 12 to offsets 0, 11, 10
	 * … 1; each step moves the brightest petal computed in draw by one position.
	 */
	private void startAnimatorAlpha(Path.Direction direction) {
		if (mAlphaAnimator == null) {
			mAlphaAnimator = new ValueAnimator();
			mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
			mAlphaAnimator.setInterpolator(new LinearInterpolator());
			mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
			mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					int currentValue = (int) animation.getAnimatedValue();
					mIndexOffset = currentValue % PETALS_NUMBER;
					invalidateSelf();
				}
			});
		}
		if (direction == Path.Direction.CW)
			mAlphaAnimator.setIntValues(PETALS_NUMBER, 1);
		else
			mAlphaAnimator.setIntValues(1, PETALS_NUMBER);
		mAlphaAnimator.start();
	}

	/**
	 * The isAnimating flag makes repeated calls do nothing. The two-argument overload never
	 * touches this flag, so isRunning reflects only starts made here.
	 */
	public void startAnimator() {
		if (!isAnimating) {
			startAnimator(mAnimatorStyle, Path.Direction.CW);
			isAnimating = true;
		}
	}

	public void startAnimator(int style, Path.Direction direction) {
		if (style == ANIM_STYLE_ROTATION)
			startAnimatorRotate(direction);
		else if (style == ANIM_STYLE_ALPHA)
			startAnimatorAlpha(direction);
	}

	/**
	 * The reset after the if runs even when nothing is animating: both offsets are zeroed and the
	 * drawable is invalidated, so the next draw shows the resting pattern at the start location.
	 */
	public void stopAnimator() {
		if (isAnimating) {
			if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
				mRotateAnimator.cancel();
			}
			if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
				mAlphaAnimator.cancel();
			}
		}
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
		Rect bounds = getBounds();
		int width = bounds.width();
		int height = bounds.height();
		// Example for a 120px-wide bound at the origin: size 6, wLeft 32, petal rect left 82,
		// right 114, top 54, bottom 66, corner radius 6. The minimum of 2 keeps tiny bounds visible.
		int size = Math.max(2, width / 20);
		float centerX = bounds.left + width / 2;
		float centerY = bounds.top + height / 2;
		int wLeft = (int) (0.54f * (width / 2));
		canvas.save();
		// The canvas is rotated rather than the path, so every petal can be built at the same spot
		// right of centre; the per-petal rotations below accumulate until restore.
		canvas.rotate(mRotateDegrees + mStartLocation, centerX, centerY);
		int number = (int) (PETALS_NUMBER * mPercent);
		for (int i = 0; i < number; i++) {
			mPath.reset();
			int top = (int) (centerY - size);
			int bottom = (int) (centerY + size);
			int left = bounds.left + width - wLeft - size;
			int right = bounds.left + width - size;
			// The float-coordinate addRoundRect exists only from API 21; older versions use a
			// reused RectF and radii array, so draw allocates nothing.
			if (Build.VERSION.SDK_INT >= 21) {
				mPath.addRoundRect(left, top, right, bottom, size, size, Path.Direction.CW);
			} else {
				mPath.addRoundRect(getRectF(left, top, right, bottom), getRadii(size), Path.Direction.CW);
			}
			// Alpha rises from 0.3 in steps of 0.7/12 according to the petal's shifted index. With
			// offset 0, petal 0 gets 0.3 (76 of 255) and petal 11 gets about 0.94 (240); with
			// offset 1, the faintest petal becomes index 11.
			float alpha = (0.3f + ((i + mIndexOffset) % PETALS_NUMBER) * 0.7f / PETALS_NUMBER);
			mPaint.setAlpha((int) (alpha * 0xFF));
			// Skipping the rotation for i = 0 keeps the first petal at the start location; each
			// later petal turns a further 30 degrees.
			if (i != 0) {
				canvas.rotate(360f / PETALS_NUMBER, centerX, centerY);
			}
			canvas.drawPath(mPath, mPaint);
		}
		canvas.restore();
	}

	private RectF getRectF(float left, float top, float right, float bottom) {
		if (mRectF == null)
			mRectF = new RectF();
		mRectF.left = left;
		mRectF.top = top;
		mRectF.right = right;
		mRectF.bottom = bottom;
		return mRectF;
	}

	/**
	 * The eight values are the x and y radii of the four corners, all set to the same size.
	 */
	private float[] getRadii(float size) {
		if (mRadii == null)
			mRadii = new float[8];
		for (int i = 0; i < 8; i++)
			mRadii[i] = size;
		return mRadii;
	}

	public void setIntrinsicSize(int size) {
		this.mIntrinsicSize = size;
	}

	@Override
	public int getIntrinsicWidth() {
		return mIntrinsicSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mIntrinsicSize;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Adding 0.5 before truncating rounds a positive result to the nearest pixel.
	 */
	private int dp2px(Context context, int size) {
		return (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
