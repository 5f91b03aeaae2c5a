// Stand-in for the Facebook SDK's com.facebook.share.Sharer (not served here).
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        /** The id of the post; null when the sharing app did not report one. */
        public String getPostId() {
            return mPostId;
        }
    }
}
