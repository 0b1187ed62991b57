// Stand-in for the Facebook SDK (com.facebook): not the real library.
// The result of a share: the post id, if the share screen gave one.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
