/*
 * Holds share settings: a static WeChat app id, and a single shared instance that keeps the
 * application context once init has run. A static helper renders an activity's decor view into a
 * bitmap.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Share set-up: the WeChat app id, the application context, and screen capture.
 */
public class OpenShareHelper {

    private static String sAppIdForWeChat;
    private static final OpenShareHelper sInstance = new OpenShareHelper();

    /**
     * Null until init runs, so getContext returns null before then.
     */
    private Context mContext;

    public static OpenShareHelper getInstance() {
        return sInstance;
    }

    public static void setAppIdForWeChat(String appId) {
        sAppIdForWeChat = appId;
    }

    public static String getAppIdForWeChat() {
        return sAppIdForWeChat;
    }

    public void init(Application application) {
        mContext = application.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The activity's window content drawn into a bitmap (at least 1 x 1 px).
     */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a 0 x 0 decor view that has not been laid
        // out yields a 1 x 1 bitmap instead.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Renders the whole view tree synchronously into the new bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
