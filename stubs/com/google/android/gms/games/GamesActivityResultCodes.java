// Stand-in for Google Play services (com.google.android.gms): not the real library.
// Activity result codes of the games screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
