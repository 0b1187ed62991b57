// Stand-in for androidx.fragment (FragmentManager): not the real library.
// Keeps the fragments that are added to its activity and starts transactions on them.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mActivity;
    final List<Fragment> mAdded = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }
}
