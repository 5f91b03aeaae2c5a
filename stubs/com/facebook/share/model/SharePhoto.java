// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto (not served here): a bitmap or image URI with a caption.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    private final Bitmap mBitmap;
    private final Uri mImageUrl;
    private final String mCaption;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mImageUrl = builder.mImageUrl;
        mCaption = builder.mCaption;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Uri getImageUrl() {
        return mImageUrl;
    }

    public String getCaption() {
        return mCaption;
    }

    public static final class Builder {
        private Bitmap mBitmap;
        private Uri mImageUrl;
        private String mCaption;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
