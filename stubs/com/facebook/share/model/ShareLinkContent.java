// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (not served here): a link with an optional quote.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private final String mQuote;

    private ShareLinkContent(Builder builder) {
        super(builder.mContentUrl);
        mQuote = builder.mQuote;
    }

    public String getQuote() {
        return mQuote;
    }

    public static final class Builder {
        private Uri mContentUrl;
        private String mQuote;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
