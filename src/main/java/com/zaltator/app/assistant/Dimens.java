/*
 * These helpers delegate to DimensionUtils' dp and sp conversions. dp8, dp16 and sp15 pass fixed
 * values, so their pixel results vary with the context's display density.
 */
package com.zaltator.app.assistant;

import android.content.Context;

import app.ralnovan.assistant.utils.DimensionUtils;

/**
 * The app's common dimensions in pixels, over the assistant library's DimensionUtils.
 */
public class Dimens {

    public static int dp2px(Context context, int dp) {
        return DimensionUtils.dp2px(context, dp);
    }

    public static int dp8(Context context) {
        return dp2px(context, 8);
    }

    public static int dp16(Context context) {
        return dp2px(context, 16);
    }

    public static int sp15(Context context) {
        return DimensionUtils.sp2px(context, 15);
    }
}
