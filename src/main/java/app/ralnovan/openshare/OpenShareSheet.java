/*
 * Builds an ActionSheet with a cancel action and three share choices that use one handler and
 * differ only by an int tag; the handler passes the tag to share, which switches on it. In-app
 * broadcasts go through sendOwnBroadcast, which limits them to this package. WeChat and Twitter go
 * through startShareIntent, which returns false when the app is missing, and a Twitter failure
 * becomes an explicit broadcast to a receiver class in this package. mSheet is replaced on every
 * show and is what getSheet returns.
 */
package app.ralnovan.openshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import app.ralnovan.assistant.actionsheet.ActionHandler;
import app.ralnovan.assistant.actionsheet.ActionSheet;
import app.ralnovan.assistant.actionsheet.AlertAction;
import app.ralnovan.assistant.utils.ToastUtils;
import app.ralnovan.openshare.fbapi.ShareBean;
import app.ralnovan.openshare.wxapi.WxShareEntry;

import com.boAt.wearables.R;

/**
 * The share choices for a screenshot: WeChat, Facebook, Twitter, cancel. Picking one sends
 * "ENTER_INTO_SHARE"; Facebook hands the bitmap over through ShareBean and sends "share_facebook"
 * (MainActivity opens FaceBookActivity); WeChat and Twitter are outside apps reached by an intent.
 */
public class OpenShareSheet {

    public static final String ACTION_ENTER_INTO_SHARE = "ENTER_INTO_SHARE";
    public static final String ACTION_SHARE_FACEBOOK = "share_facebook";

    /**
     * These package names pin the ACTION_SEND intent to one app each.
     */
    static final String PACKAGE_WECHAT = "com.tencent.mm";
    static final String PACKAGE_TWITTER = "com.twitter.android";
    /**
     * Sent when Twitter cannot be opened, to the receiver class named below.
     */
    static final String TWITTER_UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    /**
     * A class name only; it is paired with this app's package name when the broadcast is built.
     */
    static final String TWITTER_RECEIVER = "com.zaltator.app.share.TwitterShareReceiver";

    /**
     * Stored on each choice by choice() and read back through the handler to pick the branch in
     * share.
     */
    private static final int TAG_WECHAT = 1;
    private static final int TAG_FACEBOOK = 2;
    private static final int TAG_TWITTER = 3;

    /**
     * Null until show runs.
     */
    private ActionSheet mSheet;

    public void show(final Activity activity, final WxShareEntry entry) {
        mSheet = new ActionSheet(activity);
        ActionHandler handler = new ActionHandler() {
            @Override
            public void onActionClicked(ActionSheet sheet, AlertAction action) {
                share(activity, entry, action.getTag());
            }
        };
        mSheet.addAlertAction(choice("WeChat", TAG_WECHAT, handler));
        mSheet.addAlertAction(choice("Facebook", TAG_FACEBOOK, handler));
        mSheet.addAlertAction(choice("Twitter", TAG_TWITTER, handler));
        mSheet.addAlertAction(AlertAction.cancelAction(R.string.openshare_btn_cancel, null));
        mSheet.show(true);
    }

    public ActionSheet getSheet() {
        return mSheet;
    }

    private static AlertAction choice(CharSequence title, int tag, ActionHandler handler) {
        AlertAction action = AlertAction.defaultAction(title, handler);
        action.setTag(tag);
        return action;
    }

    private void share(Activity activity, WxShareEntry entry, int tag) {
        // Sent for every pick before branching, even one whose target app turns out to be missing.
        sendOwnBroadcast(activity, new Intent(ACTION_ENTER_INTO_SHARE));
        switch (tag) {
            case TAG_FACEBOOK:
                // A static hand-off read by another screen; it stays referenced until
                // ShareFBProvider.handleShareResult clears it.
                ShareBean.bitmap = entry.sharedBitmap;
                sendOwnBroadcast(activity, new Intent(ACTION_SHARE_FACEBOOK));
                break;
            case TAG_WECHAT:
                if (!startShareIntent(activity, PACKAGE_WECHAT)) {
                    ToastUtils.toast(activity, R.string.openshare_failed);
                }
                break;
            case TAG_TWITTER:
                if (!startShareIntent(activity, PACKAGE_TWITTER)) {
                    // The tweet composer's answer when it cannot run.
                    Intent failure = new Intent(TWITTER_UPLOAD_FAILURE);
                    // An explicit component in this package, so only that receiver class gets the
                    // failure.
                    failure.setComponent(new ComponentName(activity.getPackageName(), TWITTER_RECEIVER));
                    activity.sendBroadcast(failure);
                }
                break;
        }
    }

    private static void sendOwnBroadcast(Activity activity, Intent intent) {
        // Limits delivery to receivers inside this app.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Opens the app's share screen with the app's name as text; false when the app is missing.
     */
    private static boolean startShareIntent(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app's label as loaded from PackageManager; the screenshot itself
        // is not attached.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
