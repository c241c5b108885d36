package library.mlibrary.util.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * Shows one fragment at a time in a container: a fragment is added the first time it is shown and
 * afterwards only shown again, while the others shown through this manager are hidden.
 */
public class FragmentManager {
    private final android.support.v4.app.FragmentManager mManager;
    private final int mContainerId;
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public FragmentManager(FragmentActivity activity, int containerId) {
        this(activity.getSupportFragmentManager(), containerId);
    }

    public FragmentManager(android.support.v4.app.FragmentManager manager, int containerId) {
        mManager = manager;
        mContainerId = containerId;
    }

    public void showFragment(Fragment fragment) {
        // Transactions run in order, so a fragment whose add is still pending can be hidden or shown.
        FragmentTransaction transaction = mManager.beginTransaction();
        for (Fragment other : mFragments) {
            if (other != fragment) {
                transaction.hide(other);
            }
        }
        if (mFragments.contains(fragment) || fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(mContainerId, fragment);
        }
        if (!mFragments.contains(fragment)) {
            mFragments.add(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The same as showFragment, for a manager made from a fragment's child fragment manager.
     */
    public void showChildFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Hides fragment; nothing happens for null or a fragment never shown.
     */
    public void hideFragment(Fragment fragment) {
        if (fragment != null && (mFragments.contains(fragment) || fragment.isAdded())) {
            mManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }
}
