// Stand-in for androidx.fragment (FragmentTransaction): not the real library.
// Collects remove/replace operations; commitAllowingStateLoss() runs them later on the main looper
// (callers commit from worker threads). replace() puts the fragment's view into the container view
// and calls onCreate, onCreateView, onActivityCreated and onResume; remove() takes the view out.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private static final String TAG = "FragmentTransaction";
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                doRemove(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction replace(final int containerViewId, final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                doReplace(containerViewId, fragment);
            }
        });
        return this;
    }

    /** Runs the operations on the main looper; returns -1 (no back stack). */
    public int commitAllowingStateLoss() {
        final List<Runnable> ops = new ArrayList<>(mOps);
        mOps.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mManager.mActivity.isDestroyed()) {
                    Log.w(TAG, "activity destroyed, transaction dropped");
                    return;
                }
                for (Runnable op : ops) {
                    op.run();
                }
            }
        });
        return -1;
    }

    private void doRemove(Fragment fragment) {
        View view = fragment.mView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Removing calls no pause, stop or destroy callback on the fragment in this stub, unlike
        // AndroidX, which runs them before taking it out.
        fragment.mAdded = false;
        mManager.mAdded.remove(fragment);
    }

    private void doReplace(int containerViewId, Fragment fragment) {
        FragmentActivity activity = mManager.mActivity;
        for (Fragment old : new ArrayList<>(mManager.mAdded)) {
            if (old.mContainerId == containerViewId) {
                doRemove(old);
            }
        }
        ViewGroup container = (ViewGroup) activity.findViewById(containerViewId);
        fragment.mActivity = activity;
        fragment.mContainerId = containerViewId;
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.mView = view;
        // A container id with no view only leaves the fragment's view unattached here, unlike
        // AndroidX, which throws IllegalArgumentException.
        if (view != null && container != null) {
            container.addView(view);
        }
        fragment.mAdded = true;
        mManager.mAdded.add(fragment);
        fragment.onActivityCreated(null);
        fragment.onResume();
    }
}
