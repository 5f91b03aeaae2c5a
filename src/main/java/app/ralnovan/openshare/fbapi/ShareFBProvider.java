/*
 * A shared single instance that turns a share result code into a toast through the application
 * context kept by OpenShareHelper, then drops the bitmap held in ShareBean.
 */
package app.ralnovan.openshare.fbapi;

import android.content.Context;

import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.openshare.OpenShareHelper;

import com.boAt.wearables.R;

/**
 * Receives the result of a Facebook share and tells the user.
 */
public class ShareFBProvider {
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = -1;

    private static final ShareFBProvider sInstance = new ShareFBProvider();

    public static ShareFBProvider getInstance() {
        return sInstance;
    }

    /**
     * 0 shared, 1 cancelled, anything else failed.
     */
    public void handleShareResult(int result) {
        // Null if OpenShareHelper.init has not run.
        Context context = OpenShareHelper.getInstance().getContext();
        if (result == RESULT_OK) {
            ToastUtils.toast(context, R.string.openshare_success);
        } else if (result == RESULT_CANCEL) {
            ToastUtils.toast(context, R.string.openshare_cancelled);
        } else {
            ToastUtils.toast(context, R.string.openshare_failed);
        }
        // Cleared for every outcome, so a later share must set the bitmap again.
        ShareBean.bitmap = null;
    }
}
