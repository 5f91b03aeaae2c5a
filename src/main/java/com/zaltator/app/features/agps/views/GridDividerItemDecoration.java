/*
 * Adds grid dividers to a RecyclerView laid out by a GridLayoutManager. getItemOffsets reserves a
 * gap to the right of and below every item, and onDraw fills those gaps with one paint. A vertical
 * strip is drawn left of each item outside the first column, and a horizontal strip above each
 * item outside the first row. The column and row come from the adapter position and the span
 * count.
 */
package com.zaltator.app.features.agps.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mDividerColor = Color.RED;
    private int mDividerWidthH = 1;
    private int mDividerWidthV = 1;
    /**
     * Used for both the column and row strips, so setDividerColor changes both.
     */
    private Paint mPaintHorizontal = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rect that getDecoratedBoundsWithMargins overwrites for each child during drawing.
     */
    private Rect mBounds = new Rect();

    public GridDividerItemDecoration() {
        mPaintHorizontal.setColor(mDividerColor);
    }

    public void setDividerColor(int color){
        mDividerColor = color;
        mPaintHorizontal.setColor(color);
    }

    public void setDividerWidthH(int w){
        mDividerWidthH = w;
    }

    public void setDividerWidthV(int w){
        mDividerWidthV = w;
    }

    /**
     * Precondition: the layout manager must be a GridLayoutManager, or this cast throws
     * ClassCastException.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount;
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        spanCount = layoutManager.getSpanCount();

        return spanCount;
    }

    //设置间隔
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Negative widths reserve no space here, but the draw methods still use the raw values.
        outRect.set(0, 0, Math.max(0,mDividerWidthH), Math.max(0,mDividerWidthV));
    }

    //在itemDecoration中绘制divider
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    //绘制横向divider
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // With 3 spans, positions 0, 3, 6 are column 0 and get no strip on the left, while
            // position 4 (4 % 3 = 1) does.
            if (parent.getChildAdapterPosition(child) %  spanCount != 0)
            {
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                // The decorated bounds already include this item's own right gap, so the strip
                // ends at bounds.left and fills the right gap of the item in the previous column.
                int left = mBounds.left + Math.round(child.getTranslationX()) - mDividerWidthH;
                int right = left + mDividerWidthH ;
                c.drawRect(left, mBounds.top, right, mBounds.bottom, mPaintHorizontal);
            }
        }
    }

    //绘制纵向divider
    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // With 3 spans, positions 0 to 2 (row 0) get no strip above, while position 4 (4 / 3 =
            // 1) does.
            if (parent.getChildAdapterPosition(child)/spanCount != 0)
            {
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                int right = mBounds.right ;
                int left = mBounds.left ;
                // Ends at the item's top so the strip fills the bottom gap of the row above, and
                // spans the full decorated width.
                int top = mBounds.top + Math.round(child.getTranslationY()) - mDividerWidthV;
                int bottom = top + mDividerWidthV ;
                c.drawRect(left, top, right, bottom , mPaintHorizontal);
            }
        }
    }

}
