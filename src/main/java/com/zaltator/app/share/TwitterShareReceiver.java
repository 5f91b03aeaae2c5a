/*
 * Turns the tweet composer's upload-success, upload-failure and compose-cancel broadcasts into
 * short toasts and ignores any other action.
 */
package com.zaltator.app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.boAt.wearables.R;

public class TwitterShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing. The branches are
        // exclusive, so one broadcast shows at most one toast.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_success, Toast.LENGTH_SHORT).show();

        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_failed, Toast.LENGTH_SHORT).show();

        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            Toast.makeText(context, R.string.openshare_cancelled, Toast.LENGTH_SHORT).show();

        }
    }
}
