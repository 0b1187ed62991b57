// Stand-in for androidx.fragment (FragmentActivity): not the real library.
// A plain android.app.Activity that hands out one FragmentManager.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager mFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = new FragmentManager(this);
        }
        return mFragmentManager;
    }
}
