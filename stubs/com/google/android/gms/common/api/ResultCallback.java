// Stand-in for Google Play services (com.google.android.gms): not the real library.
// Receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
