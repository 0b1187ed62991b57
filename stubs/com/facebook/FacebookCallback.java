// Stand-in for the Facebook SDK (com.facebook): not the real library.
// Result callback of a Facebook screen.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
