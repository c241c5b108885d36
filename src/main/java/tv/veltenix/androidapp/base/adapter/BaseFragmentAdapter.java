/*
 * FragmentPagerAdapter over a list of fragment instances supplied by the caller; a null list gives
 * zero pages.
 */
package tv.veltenix.androidapp.base.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments.
 */
public class BaseFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private final Context mContext;
    private final ArrayList<T> mFragments;

    public BaseFragmentAdapter(Context context, FragmentManager fm, ArrayList<T> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public T getItem(int position) {
        // Returns the stored instance. FragmentPagerAdapter asks for it only when its manager
        // holds no fragment for that position yet, so later list changes may not replace pages
        // already added.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }
}
