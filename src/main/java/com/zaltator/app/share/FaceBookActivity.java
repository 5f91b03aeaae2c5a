/*
 * Shows the Facebook share dialog with the photo held in ShareBean.bitmap as soon as the activity
 * is created. It reports the outcome to the ShareFBProvider singleton and then finishes. Success,
 * cancel and error map to SHARE_OK, SHARE_CANCEL and -1. The dialog's outcome returns through
 * onActivityResult, which forwards it to callbackManager so the registered callback fires.
 */
package com.zaltator.app.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.ralnovan.openshare.fbapi.ShareBean;
import app.ralnovan.openshare.fbapi.ShareFBProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

public class FaceBookActivity extends Activity {

    private CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Result codes passed to handleShareResult; errors use -1, which has no named constant here.
     */
    public final static int SHARE_OK=0;
    public final static int SHARE_CANCEL=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager=CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    // Fetched once, when the anonymous callback is created during onCreate.
                    ShareFBProvider shareFBProvider=ShareFBProvider.getInstance();
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        shareFBProvider.handleShareResult(SHARE_OK);


                        finish();
                    }

                    @Override
                    public void onCancel() {

                        shareFBProvider.handleShareResult(SHARE_CANCEL);

                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {

                        shareFBProvider.handleShareResult(-1);

                        finish();
                    }
                });
        // If photo content cannot be shown, only a long toast appears. No result is reported and
        // the activity stays open.
        if(ShareDialog.canShow(SharePhotoContent.class)){
            SharePhoto photo = new SharePhoto.Builder().setBitmap(ShareBean.bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
            shareDialog.show(content);

        }else {
            Toast.makeText(this,"未安装facebook",Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the registered callback never runs, so no result is reported and
        // finish is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
