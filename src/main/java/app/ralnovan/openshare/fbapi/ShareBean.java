package app.ralnovan.openshare.fbapi;

import android.graphics.Bitmap;

/**
 * The image FaceBookActivity shares, set by OpenShareSheet before it opens.
 */
public class ShareBean {
    public static Bitmap bitmap;
}
