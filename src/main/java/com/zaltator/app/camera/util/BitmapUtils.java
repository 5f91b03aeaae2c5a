package com.zaltator.app.camera.util;

/**
 * Screen size in pixels, captured once by MyApplication at start.
 */
public class BitmapUtils {
    public static int mScreenWidth;
    public static int mScreenHeight;
}
