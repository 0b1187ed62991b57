// Stand-in for Google Play services (com.google.android.gms): not the real library.
// A result that arrives later through a callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
