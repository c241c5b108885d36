/*
 * PagerAdapter for banners that builds a new page on each instantiateItem. It makes the item view
 * and its holder, injects the holder, binds it, then adds the view to the container. The page view
 * itself is the key object: isViewFromObject compares it by identity and destroyItem removes it.
 * Views are never recycled.
 */
package tv.veltenix.androidapp.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import library.mlibrary.util.inject.InjectUtil;

/**
 * Pager adapter for banners: each page is an item view with a holder whose @Inject fields are
 * filled from it, bound in onBindViewHolder.
 */
public abstract class BaseBannerAdapter<VH extends RecyclerView.ViewHolder, T> extends PagerAdapter {
    private final Context mContext;
    private final ArrayList<T> mDatas;

    public BaseBannerAdapter(Context context, ArrayList<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<T> getDatas() {
        return mDatas;
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view type is always 0, so subclasses get one page kind.
        View itemView = createItemView(container, 0);
        VH holder = createViewHolder(container, itemView, 0);
        InjectUtil.inject(holder, itemView);
        // Bound before addView, so the page is complete when it joins the pager.
        onBindViewHolder(holder, position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view as its key.
        return view == object;
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notify, at the cost of
        // recreating all views.
        return POSITION_NONE;
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract VH createViewHolder(ViewGroup parent, View itemView, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);
}
