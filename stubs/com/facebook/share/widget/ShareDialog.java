// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (not served here): shows
// the content through an ACTION_SEND to the Facebook app (photos are put into MediaStore first)
// and reports the outcome through the registered callback: RESULT_OK -> onSuccess, any other
// result -> onCancel, no Facebook app or no photo -> onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public final class ShareDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int DEFAULT_REQUEST_CODE = 0xface;

    private final Activity mActivity;
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }

    /** Link and photo content can be shown. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType)
                || SharePhotoContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
        callbackManager.registerCallback(DEFAULT_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(FACEBOOK_PACKAGE);
        if (content instanceof SharePhotoContent) {
            Uri image = null;
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                image = photo.getImageUrl();
                if (image == null && photo.getBitmap() != null) {
                    image = insertImage(photo.getBitmap());
                }
                if (image != null) break;
            }
            if (image == null) {
                fail("No photo to share");
                return;
            }
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            send.setType("text/plain");
            String text = link.getContentUrl() == null ? "" : link.getContentUrl().toString();
            if (link.getQuote() != null) {
                text = link.getQuote() + (text.isEmpty() ? "" : " " + text);
            }
            send.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            fail("Content not supported");
            return;
        }
        try {
            mActivity.startActivityForResult(send, DEFAULT_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("Facebook app not installed");
        }
    }

    private Uri insertImage(Bitmap bitmap) {
        try {
            String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, "share", null);
            return url == null ? null : Uri.parse(url);
        } catch (Exception e) {
            return null;
        }
    }

    private void fail(String message) {
        if (mCallback != null) {
            mCallback.onError(new FacebookException(message));
        }
    }
}
