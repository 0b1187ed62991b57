// Stand-in for Google Play services (com.google.android.gms): not the real library.
// Names an API added to a GoogleApiClient, with its options type O.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
