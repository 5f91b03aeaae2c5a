package com.zaltator.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps into the app's files folder.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Writes bitmap as JPEG to files/name, replacing an older file of that name. Returns the
     * file's absolute path, or null when it could not be written.
     */
    public static String saveFile(Activity activity, String name, Bitmap bitmap) {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveFile " + name, e);
            return null;
        }
    }
}
