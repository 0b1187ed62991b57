// Stand-in for the Facebook SDK (com.facebook): not the real library.
// show() starts the share screen for a result (Intent action "com.facebook.SHARE", extra "url" =
// the link, request code 64207). Its answer: RESULT_OK is a share (post id from extra "postId"),
// RESULT_CANCELED a cancel, anything else an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onError(new FacebookException("Share failed, result code " + resultCode));
                        }
                        return true;
                    }
                });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        if (content.getContentUrl() != null) {
            intent.putExtra("url", content.getContentUrl().toString());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
