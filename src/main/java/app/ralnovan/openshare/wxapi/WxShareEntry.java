package app.ralnovan.openshare.wxapi;

import android.graphics.Bitmap;

/**
 * What to share to WeChat: the scene (SCENE_SESSION a chat, SCENE_TIMELINE Moments) and the image.
 */
public class WxShareEntry {
    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;

    public int scene;
    public Bitmap sharedBitmap;

    public WxShareEntry(int scene) {
        this.scene = scene;
    }
}
