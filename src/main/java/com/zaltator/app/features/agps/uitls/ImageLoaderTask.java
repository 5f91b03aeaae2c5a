/*
 * Downloads one image from a URL on a background thread and shows it in an ImageView on the UI
 * thread, through ImageLoaderTask.get(view).load(url). The view is held through a weak reference
 * so a pending download does not keep it alive. If the view has been collected, or the download or
 * decode fails, the result is dropped and the view keeps its current image.
 */
package com.zaltator.app.features.agps.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Cleared once the view is garbage collected; onPostExecute checks it before use.
     */
    private WeakReference<ImageView> mImageViewWeakReference;

    /****************************************************************************************
     *                                                                                      *
     *                                    Life Cycle                                        *
     *                                                                                      *
     ****************************************************************************************/

    public static ImageLoaderTask get(ImageView imageView) {
        // Builds a new task on each call. An AsyncTask instance runs only once, so calling load
        // twice on one task throws IllegalStateException.
        return new ImageLoaderTask(imageView);
    }

    private ImageLoaderTask(ImageView imageView) {
        super();

        mImageViewWeakReference = new WeakReference<>(imageView);
    }

    /****************************************************************************************
     *                                                                                      *
     *                                       Loading                                        *
     *                                                                                      *
     ****************************************************************************************/

    public ImageLoaderTask load(String url) {

        // execute must be called on the UI thread. It returns this same task, so the cast always
        // holds.
        return (ImageLoaderTask) this.execute(url);

    }

    /****************************************************************************************
     *                                                                                      *
     *                                        父类                                          *
     *                                                                                      *
     ****************************************************************************************/

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first argument is used; any extra URLs are ignored.
        String urldisplay = strings[0];
        Bitmap mIcon11 = null;
        try {
            // Firebase Performance wraps the URL stream to record the network request.
            // Try-with-resources closes the stream even when decoding fails.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay))) {
                // decodeStream returns null for data it cannot decode, and onPostExecute then
                // skips that result.
                mIcon11 = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // A bad URL or an I/O error is logged and yields null instead of propagating.
            Log.e("ImageLoaderTask", e.getMessage());
            e.printStackTrace();
        }
        return mIcon11;

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. A null result or a collected view leaves the ImageView untouched.
        if (result != null && mImageViewWeakReference.get() != null) {
            mImageViewWeakReference.get().setImageBitmap(result);
        }
    }

}
