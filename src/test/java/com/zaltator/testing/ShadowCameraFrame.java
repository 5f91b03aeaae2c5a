/*
 * The host's camera as a phone's: takePicture hands the JPEG callback a small JPEG frame, where
 * Robolectric's ShadowCamera hands an empty picture. Registered for all runs in
 * robolectric.properties. Test / start-command code only.
 */
package com.zaltator.testing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowCameraFrame extends ShadowCamera {

    @RealObject private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) jpeg.onPictureTaken(frame(), camera);
    }

    /** A 64x48 grey JPEG. */
    private static byte[] frame() {
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
