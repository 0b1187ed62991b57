// Stand-in for Google Play services (com.google.android.gms): not the real library.
// A games player; the project only declares a field of this type.
package com.google.android.gms.games;

public interface Player {
}
