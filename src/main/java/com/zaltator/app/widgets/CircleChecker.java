/*
 * A square ViewGroup that places one icon button per item evenly around a circle and keeps an int
 * bit mask of which items are checked. addCheckerItem creates a CheckItem child, tags it with its
 * list position and recomputes the angle between items; onMeasure sizes the circle and onLayout
 * centers each child on its angle. A click toggles that item, updates mCheckMask bit by bit and
 * makes it the current item, whose name and state onDraw prints in the middle. setCheckMask goes
 * the other way, setting each item's checked state from a mask.
 */
package com.zaltator.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import app.ralnovan.assistant.graphics.CircleF;
import app.ralnovan.assistant.utils.DimensionUtils;

import com.zaltator.app.assistant.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.boAt.wearables.R;

import java.util.ArrayList;

public class CircleChecker extends ViewGroup {

    private final CircleF mCircleF = new CircleF();

    /**
     * Only a starting value; onMeasure replaces it with a width derived from the view size.
     */
    private int mRingWidthInPx = 240;

    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RadialGradient mRadialGradient;

    /**
     * Degrees between neighbouring items, 360 divided by the item count.
     */
    private float mSweepAngle = 0.f;

    private ArrayList<CheckItem> mCheckItems = new ArrayList<>();

    /**
     * Index of the item whose name is drawn in the center; clicks set it.
     */
    private int mCurrentIndex = 0;

    private double mRotatedAngle = 0;

    /**
     * 已选择状态的掩码
     */
    private int mCheckMask = 0;


    public CircleChecker(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        setWillNotDraw(false);
        setBackgroundResource(R.drawable.home_bg_circle_menu); 

        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidthInPx);
        mRingPaint.setColor(0xFFFFFFFD);

        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextSize(Dimens.sp15(getContext()));
        mCenterPaint.setColor(Color.LTGRAY);

    }
    
    public int getCheckMask() {
        return mCheckMask;
    }

    /**
     * An item counts as checked only when all bits of its flag are present in the mask. For
     * example, mask 48 (16|32) checks the items with flags 16 and 32 and unchecks the rest. The
     * mask is stored as given, including bits that no item has.
     */
    public void setCheckMask(int checkMask) {
        mCheckMask = checkMask;
        for (CheckItem item: mCheckItems) {
            int flag = item.mItemModel.flag;
            if ((flag & checkMask) == flag) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    public void addCheckerItem(CheckerItemModel model) {
        if (null == model) {
            return;
        }

        // The tag is the item's position before it is added, which the click listener uses to look
        // it back up. New items start checked no matter what mCheckMask holds.
        CheckItem checkItem = new CheckItem(getContext());
        checkItem.setModel(model);
        checkItem.setTag(mCheckItems.size());
        checkItem.setOnClickListener(mOnClickListener);
        addView(checkItem);

        mCheckItems.add(checkItem);
        // e.g. adding the third item makes the spacing 120 degrees, and the next layout pass
        // spreads all items again.
        mSweepAngle = 360.f / mCheckItems.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two default sizes, so the view is always square. For a
        // 500 px side the ring width is 100 px plus the px value of 1 dp. The circle's radius sits
        // half a ring width inside the edge, maxRadius is 250, and minRadius is 250 minus the ring
        // width.
        int minSpec = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(minSpec, minSpec);
        mRingWidthInPx = minSpec / 5 + DimensionUtils.dp2px(getContext(), 1);

        mRingPaint.setStrokeWidth(mRingWidthInPx);

        mCircleF.centerX = minSpec / 2;
        mCircleF.centerY = minSpec / 2;
        mCircleF.radius = minSpec / 2 - mRingWidthInPx / 2;
        mCircleF.maxRadius = minSpec / 2;
        mCircleF.minRadius = minSpec / 2 - mRingWidthInPx;


        for (int i = 0; i < mCheckItems.size(); ++i) {
            View view = mCheckItems.get(i);
            view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // The gradient is built only on the first measure, using that pass's center and radius;
        // later size changes keep it.
        if (null == mRadialGradient) {
            mRadialGradient = new RadialGradient(mCircleF.centerX, mCircleF.centerY, minSpec / 2, new int[] {
                    0xFFFFFFFF, 0xFFFF0000, 0xFFFF0000, 0xFFFFFFFF
            }, new float[]{
                    0.f, 0.05f, 0.95f, 1.f
            }, Shader.TileMode.CLAMP);

            mRingPaint.setShader(mRadialGradient);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mCheckItems.size(); ++i) {
            View view = mCheckItems.get(i);

            // Angles start at -90 and add the sweep per index, e.g. with four items: -90, 0, 90
            // and 180 degrees. Each child is centered on the point mCircleF returns for its angle,
            // using the size measured in onMeasure.
            float angle = angleForItem(i);
            int x = (int) mCircleF.xWithAngle(angle);

            int y = (int) mCircleF.yWithAngle(angle);

            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();

            view.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // Indexes mCheckItems with mCurrentIndex, so drawing needs at least one item to have been
        // added.
        canvas.drawText(mCheckItems.get(mCurrentIndex).getName(), mCircleF.centerX, mCircleF.centerY, mCenterPaint);
    }

    private float angleForItem(int index) {
        return (float) (-90.f + mSweepAngle * index + mRotatedAngle);
    }



    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view's tag holds its list index, set in addCheckerItem. invalidate redraws the
            // center text, and the mask then gains or loses this item's flag bits to match its new
            // checked state.
            int index = (int) v.getTag();
            mCurrentIndex = index;
            CheckItem checkItem = mCheckItems.get(index);
            checkItem.toggle();
            invalidate();
            CheckItem item = (CheckItem) v;
            if (item.mChecked) {
                mCheckMask |= item.mItemModel.flag;
            } else {
                mCheckMask &= ~item.mItemModel.flag;
            }
        }
    };

    /**
     * An icon button whose unchecked look is a grayscale version of its icon, made with a
     * zero-saturation color matrix.
     */
    private class CheckItem extends AppCompatImageButton {

        public CheckerItemModel mItemModel;
        boolean mChecked = true;
        ColorFilter mColorFilter;

        public CheckItem(Context context) {
            super(context);

            setBackground(null);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            mColorFilter = new ColorMatrixColorFilter(matrix);
        }

        /**
         * Returns the item name followed by the enable or disable string in parentheses, chosen by
         * the checked state.
         */
        public String getName() {
            if (mChecked) {
                return StringUtils.format("%s(%s)", mItemModel.name, getContext().getString(R.string.settings_device_notification_enable));
            } else {
                return StringUtils.format("%s(%s)", mItemModel.name, getContext().getString(R.string.settings_device_notification_disable));
            }

        }

        public void setModel(CheckerItemModel checkerItemModel) {
            mItemModel = checkerItemModel;
            setImageResource(mItemModel.iconRes);
        }

        public boolean isChecked() {
            return mChecked;
        }

        /**
         * Acts only on a real change: checked clears the filter, and unchecked applies the
         * grayscale one.
         */
        void setChecked(boolean checked) {
            if (mChecked != checked) {
                mChecked = checked;

                if (mChecked) {
                    setColorFilter(null);
                } else {
                    setColorFilter(mColorFilter);
                }

            }
        }

        void toggle() {
            setChecked(!mChecked);
        }
    }



    public static class CheckerItemModel {
        public CheckerItemModel(String name, int iconRes, int flag) {
            this.name = name;
            this.iconRes = iconRes;
            this.flag = flag;
        }

        public final int flag;

        public String name;
        public int iconRes;

        /**
         * Maps a single-bit flag to its display name and logo. Each case is a different power of
         * two, so flags combine into masks without overlap. Any other value returns null, which
         * addCheckerItem ignores.
         */
        public static CheckerItemModel getItemModel(Context context, int flag) {
            switch (flag) {
                case 1: {
                    return new CheckerItemModel(context.getString(R.string.third_app_other), R.drawable.app_logo_default, flag);
                }
                case 16: {
                    return new CheckerItemModel(context.getString(R.string.third_app_alipay), R.drawable.app_logo_alipay, flag);
                }
                case 32: {
                    return new CheckerItemModel(context.getString(R.string.third_app_dingding), R.drawable.app_logo_dingding, flag);
                }
                case 64: {
                    return new CheckerItemModel(context.getString(R.string.third_app_facebook), R.drawable.app_logo_facebook, flag);
                }
                case 4096: {
                    return new CheckerItemModel("Instagram", R.drawable.app_logo_instagram, flag);
                }
                case 512: {
                    return new CheckerItemModel(context.getString(R.string.third_app_line), R.drawable.app_logo_line, flag);
                }
                case 1024: {
                    return new CheckerItemModel(context.getString(R.string.third_app_linkedin), R.drawable.app_logo_linkedin, flag);
                }
                case 2048: {
                    return new CheckerItemModel("Skype", R.drawable.app_logo_skype, flag);
                }
                case 128: {
                    return new CheckerItemModel(context.getString(R.string.third_app_twitter), R.drawable.app_logo_twitter, flag);
                }
                case 256: {
                    return new CheckerItemModel(context.getString(R.string.third_app_whatsapp), R.drawable.app_logo_whatsapp, flag);
                }
                default:
                    return null;
            }
        }
    }
}
