// Stand-in for androidx.fragment (Fragment): not the real library.
// Holds the activity it is attached to, its view and whether it is added; FragmentTransaction
// drives the lifecycle calls. Only the members the project uses are here.
package androidx.fragment.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class Fragment {
    FragmentActivity mActivity;
    View mView;
    int mContainerId;
    boolean mAdded;

    public Fragment() {
    }

    @Nullable
    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final boolean isAdded() {
        return mAdded;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mActivity.getResources();
    }

    @Nullable
    public View getView() {
        return mView;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    }

    public void onResume() {
    }
}
