// Stand-in for the Facebook SDK (com.facebook): not the real library.
// Routes activity results of the Facebook screens (login 64206, share 64207) to their callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
